/*
 * Dialog listing deposit records in a ListView through an inner adapter that puts a column-heading
 * row before the data. The constructor builds everything: the layout is inflated and the buttons
 * wired first, then the list is filled. Each of the three buttons sends the same confirmation post
 * asynchronously; the two close controls also dismiss the dialog, while the apply button hands
 * control to the caller's OnDialogClickListener.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinTradeRecordBean;
import obtanix.BTCBOX.R;

import java.util.ArrayList;
import java.util.List;

//入金申込
public class intoCoinApplyDialog extends Dialog {
    /**
     * Records supplied by the caller; the adapter copies them, so later changes to this list
     * appear only after updateList runs again.
     */
    List<CoinTradeRecordBean> Listdata;
    private final Context mContext;
    private ListView mListView;
    private intoCoinApplyAdapter intoCoinApplyAdapter;
    private OnDialogClickListener onDialogClickListener;

    public intoCoinApplyDialog(Context context, List<CoinTradeRecordBean> listdata) {
        super(context);
        this.Listdata = listdata;
        this.mContext = context;
        intoCoinApplyAdapter = new intoCoinApplyAdapter();
        // initView must run first because it assigns mListView, which initListView needs.
        initView();
        initListView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.into_coin_dialog, null);
        mListView = view.findViewById(R.id.lv);
        ImageView close_img = view.findViewById(R.id.closeImg);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the image still sends the confirmation post and logs whatever the
                // callback receives.
                String url = "https://api.coinapp.example/" + "ajax/transfer/sygnaConfirm";
                final String params = "sygsta=2";
                HttpUtil.AsyncPostRequest(mContext, url, params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String response) {
                        Log.d("coinname-",response);
                    }
                });
                dismiss();
            }
        });
        Button into_Apply = view.findViewById(R.id.intoApply);
        into_Apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.coinapp.example/" + "ajax/transfer/sygnaConfirm";
                final String params = "sygsta=2";
                HttpUtil.AsyncPostRequest(mContext, url, params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String response) {
                    }
                });
                // setOnDialogClickListener must be called before this button is tapped, since the
                // listener is used without a null check; the dialog stays open unless the listener
                // dismisses it.
                onDialogClickListener.onSureClickListener();
            }
        });
        Button close_pop = view.findViewById(R.id.closePop);
        close_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.coinapp.example/" + "ajax/transfer/sygnaConfirm";
                final String params = "sygsta=2";
                HttpUtil.AsyncPostRequest(mContext, url, params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String response) {
                    }
                });
                dismiss();
            }
        });
        setContentView(view);
    }

    private void initListView() {
        mListView.setAdapter(intoCoinApplyAdapter);
        // updateList inserts the heading row, so the adapter reports one more item than Listdata
        // holds; notifyDataSetChanged then redraws the list.
        intoCoinApplyAdapter.updateList(Listdata);
        intoCoinApplyAdapter.notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onSureClickListener();
    }


    public class intoCoinApplyAdapter extends BaseAdapter {
        private List<CoinTradeRecordBean> listAll = new ArrayList<>();

        /**
         * Replaces the contents with a copy of event plus a blank bean at index 0; an empty list
         * still yields the single heading row.
         */
        public void updateList(List<CoinTradeRecordBean> event) {
            listAll.clear();
            listAll.addAll(event);
            Log.d("listAll.size()-update1-", listAll.size() + "");
            // 先頭行は見出し用の空データ
            CoinTradeRecordBean bean = new CoinTradeRecordBean();
            listAll.add(0, bean);
            Log.d("listAll.size()-update-", listAll.size() + "");
        }

        @Override
        public int getCount() {
            Log.d("listAll.size()", listAll.size() + "");
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return listAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so the heading row has id 0.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and all three texts are reset below, so no text from an
            // earlier position remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.intocoin_apply_dialog_item, parent, false);
            }

            final CoinTradeRecordBean bean = listAll.get(position);
            TextView coin_name = convertView.findViewById(R.id.coin_name);
            TextView coin_count = convertView.findViewById(R.id.coin_count);
            TextView into_time = convertView.findViewById(R.id.into_time);

            // Position 0 ignores its blank bean and shows fixed column titles.
            if (position == 0) {
                coin_name.setText("暗号資産");
                coin_count.setText("数量");
                into_time.setText("入金日時");
            } else {
                // Data rows need a non-null type; the coin symbol is shown upper-cased, while
                // amount and time appear as stored.
                coin_name.setText(bean.getType().toUpperCase());
                coin_count.setText(bean.getAmount());
                into_time.setText(bean.getTime());
            }

            return convertView;
        }

    }
}
