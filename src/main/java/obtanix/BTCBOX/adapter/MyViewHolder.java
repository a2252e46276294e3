/*
 * Holds one market item's text, layout and image views, each looked up by id once per holder so
 * binding code can reuse them without searching the view tree on every bind.
 */
package obtanix.BTCBOX.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;

/**
 * Package-private, so only code in this package can create it or read its fields.
 */
class MyViewHolder extends RecyclerView.ViewHolder {
    TextView market_name;
    RelativeLayout market_price_rl;
    RelativeLayout market_rl;
    TextView text_switcher;
    TextView decline;
    ImageView market_ic;
    ImageView top_ic;
    ImageView left_ic;
    ImageView right_ic;
    ImageView marke_point;

    /**
     * findViewById yields null for any id the inflated item layout lacks, so a field is usable
     * only when the view passed in contains that id.
     */
    public MyViewHolder(View view) {
        super(view);
        //分类
        market_name = (TextView) view.findViewById(R.id.market_name);
        market_price_rl = (RelativeLayout) view.findViewById(R.id.market_price_rl);
        market_rl = (RelativeLayout) view.findViewById(R.id.market_rl);
        text_switcher = (TextView) view.findViewById(R.id.text_switcher);
        decline = (TextView) view.findViewById(R.id.decline);

        /******************** 图标区域 *****************************************/
        market_ic = (ImageView) view.findViewById(R.id.market_ic);
        top_ic = (ImageView) view.findViewById(R.id.top_ic);
        left_ic = (ImageView) view.findViewById(R.id.left_ic);
        right_ic = (ImageView) view.findViewById(R.id.right_ic);
        /******************** 小圆点 *****************************************/
        marke_point = (ImageView) view.findViewById(R.id.marke_point);
    }
}
