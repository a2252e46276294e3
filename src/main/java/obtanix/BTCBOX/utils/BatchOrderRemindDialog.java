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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一括注文的确认框：与 BatchOrderDiveRemindDialog 相同，只是没有数量不能整除的提示。
 * 金额先显示 setText 的值，取到服务器的批量订单总额后替换。
 */
public class BatchOrderRemindDialog extends DialogFragment implements View.OnClickListener {
    Button          negativeButton;
    Button          positiveButton;
    ImageView       tradeDialogClose;
    TextView        tradeDialogType;
    TextView        tradeDialogPrice;
    TextView        tradeDialogNum;
    TextView        tradeDialogMoney;
    TextView        tradeDialogFee;
    CheckBox        isDisplay;
    TextView        batchAccount;

    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;
    private String amout;
    private String coinName;
    private String param;

    private DialogListener dialogListener;

    public void setDialogListener(DialogListener l){
        dialogListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.batch_dialog_fragment_trade, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int) (metrics.widthPixels * 0.915);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tradeDialogClose = (ImageView) view.findViewById(R.id.cancle);
        tradeDialogType = (TextView)  view.findViewById(R.id.trade_dialog_type);
        tradeDialogPrice = (TextView) view.findViewById(R.id.trade_dialog_price);
        tradeDialogNum = (TextView)   view.findViewById(R.id.trade_dialog_num);
        tradeDialogMoney = (TextView) view.findViewById(R.id.trade_dialog_money);
        tradeDialogFee = (TextView)   view.findViewById(R.id.trade_dialog_fee);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        negativeButton = (Button) view.findViewById(R.id.negativeButton);
        isDisplay = (CheckBox) view.findViewById(R.id.is_display);
        batchAccount = (TextView) view.findViewById(R.id.batch_account);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        tradeDialogClose.setOnClickListener(this);

        tradeDialogType.setText(type);
        tradeDialogPrice.setText(price);
        tradeDialogNum.setText(num);
        tradeDialogMoney.setText(money);
        tradeDialogFee.setText(fee);
        batchAccount.setText(amout);
        // 视图建好后再请求，回调写 tradeDialogMoney 时它已存在
        getServerTime();
    }

    public void setText(String type, String price, String coinName,String num, String money, String fee, String amout,String param) {
        if (TextUtils.isEmpty(price)){
            price = "0";
        }
        if (TextUtils.isEmpty(num)){
            num = "0";
        }
        if (TextUtils.isEmpty(money)){
            money = "0";
        }
        if (TextUtils.isEmpty(amout)){
            amout = "0";
        }
        this.type = type;
        this.price = price + " JPY/" + coinName.toUpperCase();
        this.coinName = coinName;
        this.num = num + " " + coinName.toUpperCase();
        this.money = money + " JPY";
        this.fee = fee;
        this.amout = amout;
        this.param = param;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                dismiss();
                break;
            case R.id.positiveButton:
                dialogListener.onCancel(this);
                break;
            case R.id.negativeButton:
                // 交易
                dialogListener.onConfirm(this,isDisplay.isChecked());
                break;
        }
    }

    /**
     * 取回服务器时间，用其获取批量订单总额
     */
    private void getServerTime() {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String httpResult) {
                try {
                    JSONObject object = new JSONObject(httpResult);
                    String time = object.getString("data");
                    initData(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData(String time) {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/batchList/coin/" + coinName,
                param + "&form_time=" + time, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String httpResult) {
                        if (httpResult != null) {
                            try {
                                JSONObject obj = new JSONObject(httpResult);
                                JSONObject object = obj.getJSONObject("data");
                                String prices = object.getString("total");
                                tradeDialogMoney.setText(prices.split("\\.")[0] + " JPY");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Host callbacks. onConfirm also reports whether the checkbox is ticked.
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isLoginDisplay);
        void onCancel(DialogFragment dialog);
    }
}
