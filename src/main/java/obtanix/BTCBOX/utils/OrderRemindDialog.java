/*
 * Follows the same lifecycle as EBSOrderRemindDialog: setText fills fields before showing,
 * onViewCreated copies them into the views, and onStart widens the window. Three controls are
 * wired. The close image dismisses directly without telling the listener, while the two buttons
 * only call the listener and leave dismissal to it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.R;

/**
 * 指値注文的确认框：显示 setText 传入的类型、价格、数量、金额和手续费。
 * 与 BatchOrderDiveRemindDialog 一样，negativeButton 为下单(带复选框状态)，positiveButton 为取消，
 * 关闭由 DialogListener 处理。
 */
public class OrderRemindDialog extends DialogFragment implements View.OnClickListener {
    Button          negativeButton;
    Button          positiveButton;
    ImageView       tradeDialogClose;
    TextView        tradeDialogType;
    TextView        tradeDialogPrice;
    TextView        tradeDialogNum;
    TextView        tradeDialogMoney;
    TextView        tradeDialogFee;
    CheckBox        isDisplay;

    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;

    /**
     * Must be set before either button is pressed, because onClick calls it without a null check.
     */
    private DialogListener dialogListener;

    public void setDialogListener(DialogListener l){
        dialogListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close the dialog; only the close image or the host
        // can.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removing the title has to happen before the dialog's content is set, so it is done here
        // and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_fragment_trade, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Skipped when the fragment runs without a dialog window.
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // On a 720 px wide screen, 720 × 0.915 = 658.8, truncated to 658 px.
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

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        tradeDialogClose.setOnClickListener(this);

        tradeDialogType.setText(type);
        tradeDialogPrice.setText(price);
        tradeDialogNum.setText(num);
        tradeDialogMoney.setText(money);
        // setText gives fee no default, so a null fee leaves this field empty, unlike price, num
        // and money.
        tradeDialogFee.setText(fee);
    }

    /**
     * 须在 show 之前调用。空的价格、数量、金额显示为 "0"，如 price "5000000"、coinName "btc"
     * 显示 "5000000 JPY/BTC"。
     */
    public void setText(String type, String price, String coinName, String num, String money, String fee) {
        // The defaults apply before units are added: num "" with coinName "btc" becomes "0 BTC",
        // and money "" becomes "0 JPY".
        if (TextUtils.isEmpty(price)){
            price = "0";
        }
        if (TextUtils.isEmpty(num)){
            num = "0";
        }
        if (TextUtils.isEmpty(money)){
            money = "0";
        }
        this.type = type;
        // coinName must not be null here, because toUpperCase is called on it.
        this.price = price + " JPY/" + coinName.toUpperCase();
        this.num = num + " " + coinName.toUpperCase();
        // Unlike EBSOrderRemindDialog, which expects money to carry its unit already, this method
        // appends " JPY" itself.
        this.money = money + " JPY";
        this.fee = fee;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                // Dismisses directly and never calls the listener, so the host gets no cancel
                // event from this control.
                dismiss();
                break;
            case R.id.positiveButton:
                // positiveButton reports cancel and negativeButton reports confirm; neither one
                // dismisses the dialog itself.
                dialogListener.onCancel(this);
                break;
            case R.id.negativeButton:
                // 交易
                dialogListener.onConfirm(this, isDisplay.isChecked());
                break;
        }
    }

    /**
     * Host callbacks. onConfirm also reports whether the checkbox is ticked.
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isLoginDisplay);
        void onCancel(DialogFragment dialog);
    }
}
