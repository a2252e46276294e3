/*
 * Shows a rule tip from a RuleTipBean in a dialog 80% of the screen width, with its message in a
 * scroll area capped at half the screen width and one confirm button. A caller first passes the
 * bean and callback through setRuleTipBean, then shows the fragment. onViewCreated reads the bean
 * to fill the title, message and button, and makes the dialog non-cancelable when the bean needs
 * confirmation. For show type "2" a tickable row appears. When that row is ticked, the confirm
 * click records the message ID with ShareUtil before calling onConfirm and dismissing.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.RuleTipBean;
import obtanix.BTCBOX.R;

/**
 * Dialog fragment that shows one RuleTipBean's message with a single confirm button.
 * setRuleTipBean must be called before it is shown; one that the system recreates without its bean
 * closes itself.
 */
public class RuleTipDialog extends DialogFragment {

    /**
     * Set only through setRuleTipBean and not written to the instance state, so a fragment rebuilt
     * by the system has it null.
     */
    private RuleTipBean ruleTipBean;
    private ScrollView scrollView;
    private TextView title;

    private RuleTipCallBack ruleTipCallBack;
    private Button positiveButton;
    private TextView scrollMessage;
    /**
     * Filled with the current display metrics in onStart and again in onViewCreated; each use
     * reads only widthPixels.
     */
    DisplayMetrics dm;
    private View ll_rule;
    private ImageView iv_rule_check;
    private TextView tv_showType;
    /**
     * Tick state of the show-type "2" row; reset to false each time that row is set up and read by
     * the confirm click.
     */
    boolean isSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Stores both and returns this, so the call can be chained into show(). The callback may be
     * null; the confirm click then only records the ID and dismisses.
     */
    public RuleTipDialog setRuleTipBean(RuleTipBean ruleTipBean, RuleTipCallBack ruleTipCallBack) {
        this.ruleTipBean = ruleTipBean;
        this.ruleTipCallBack = ruleTipCallBack;
        return this;
    }

    /**
     * Wraps a plain message in a new bean and passes isConfirm to setNeedConfirm unchanged; title,
     * show type and message ID are not set here.
     */
    public RuleTipDialog setRuleTipBean(String tips, String isConfirm, RuleTipCallBack ruleTipCallBack) {
        RuleTipBean bean = new RuleTipBean();
        bean.setMsg(tips);
        bean.setNeedConfirm(isConfirm);
        return setRuleTipBean(bean, ruleTipCallBack);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the platform title bar and makes the window background transparent, so only the
        // inflated layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.alertdialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dm = new DisplayMetrics();
            // Width is 80% of the display width, e.g. 1080 px gives 864 px; height wraps the
            // content. This is applied on every start, once the dialog's window exists.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //设置 dialog的宽度/高度
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (rotation, process restore) without its bean and callback.
        if (ruleTipBean == null) {
            dismissAllowingStateLoss();
            return;
        }
        title = (TextView) view.findViewById(R.id.title);
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        scrollMessage = (TextView) view.findViewById(R.id.scroll_message);

        // The layout's plain message view and its negative button are hidden; the text goes into
        // the scroll view and only the positive button is used.
        view.findViewById(R.id.message).setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        ll_rule = view.findViewById(R.id.ll_rule);
        iv_rule_check = (ImageView) view.findViewById(R.id.iv_rule_check);
        tv_showType = (TextView) view.findViewById(R.id.tv_showType);

        // 滚动区域最高为屏幕宽度的一半
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cap is half the display width, not the height: a display 1080 px wide gives 540 px.
        final int maxHeight = (int) (dm.widthPixels * 0.5);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass so the check runs once, after the measured
                // height is known. A taller scroll view is clamped to the cap and scrolls; a
                // shorter one keeps its wrapped height.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (scrollView.getMeasuredHeight() > maxHeight) {
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = maxHeight;
                    scrollView.setLayoutParams(layoutParams);
                }
            }
        });
        // A tip that needs confirmation cannot be closed with back or an outside touch, only with
        // the button.
        setCancelable(!ruleTipBean.isNeedConfirm());

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is stored only when the show type is "2", the box is ticked and the ID is
                // non-empty; RuleTipUtil.showRuleTip then skips that ID.
                if (TextUtils.equals(ruleTipBean.getShowType(), RuleTipUtil.SHOW_TYPE_UNSHOW_THIS_LOGIN)
                        && isSelected && !TextUtils.isEmpty(ruleTipBean.getMsgID())) {
                    ShareUtil.addUnshowThisLoginID(ruleTipBean.getMsgID());
                }
                if (ruleTipCallBack != null) {
                    ruleTipCallBack.onConfirm();
                }
                dismiss();
            }
        });
        if (TextUtils.isEmpty(ruleTipBean.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(ruleTipBean.getTitle());
        }
        scrollMessage.setText(ruleTipBean.getMsg());
        // The button label always comes from this string resource, whatever the bean holds.
        positiveButton.setText(getString(R.string.finger_authentication_commit));
        if (TextUtils.equals(ruleTipBean.getShowType(), RuleTipUtil.SHOW_TYPE_UNSHOW_THIS_LOGIN)) {
            ll_rule.setVisibility(View.VISIBLE);
            tv_showType.setText("本次登录不再提示");
            iv_rule_check.setImageResource(R.drawable.icon_regist_rule_uncheck);
            isSelected = false;
            // Each tap flips isSelected and swaps the check icon to match.
            ll_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSelected = !isSelected;
                    iv_rule_check.setImageResource(isSelected ? R.drawable.icon_regist_rule_checked : R.drawable.icon_regist_rule_uncheck);
                }

            });

        }


    }

    public interface RuleTipCallBack {
        void onConfirm();
    }
}
