/*
 * The host calls setText before showing, so the values are already in fields when onViewCreated
 * fills the views; onStart then sizes the window to most of the screen width. Neither button
 * dismisses the dialog, so the listener decides when it goes away.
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
import android.widget.TextView;

import obtanix.BTCBOX.R;

/**
 * かんたん売買的下单确认框。显示 setText 传入的类型、价格、数量、金额和手续费，
 * 确认或取消由 DialogListener 处理(关闭也交给它)。
 */
public class EBSOrderRemindDialog extends DialogFragment implements View.OnClickListener {
    Button positiveButton;
    Button negativeButton;
    TextView tradeDialogType;
    TextView tradeDialogPrice;
    TextView tradeDialogNum;
    TextView tradeDialogMoney;
    TextView tradeDialogFee;

    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;

    /**
     * Must be set before a button is pressed, because onClick calls it without a null check.
     */
    private DialogListener dialogListener;

    public void setDialogListener(DialogListener l) {
        dialogListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close it; only the host's dismiss does.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar before the dialog's content is set, which requestWindowFeature
        // needs in order to take effect.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.ebs_dialog_fragment_trade, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is used without a dialog, and sizing is then
        // skipped.
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 91.5% of the screen width: on a 1080 px wide screen, 1080 × 0.915 = 988.2, cast to
            // 988 px.
            int width = (int) (metrics.widthPixels * 0.915);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tradeDialogType = (TextView) view.findViewById(R.id.trade_dialog_type);
        tradeDialogPrice = (TextView) view.findViewById(R.id.trade_dialog_price);
        tradeDialogNum = (TextView) view.findViewById(R.id.trade_dialog_num);
        tradeDialogMoney = (TextView) view.findViewById(R.id.trade_dialog_money);
        tradeDialogFee = (TextView) view.findViewById(R.id.trade_dialog_fee);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        negativeButton = (Button) view.findViewById(R.id.negativeButton);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // The values come from setText; if it was not called first they are null and the fields
        // stay empty.
        tradeDialogType.setText(type);
        tradeDialogPrice.setText(price);
        tradeDialogNum.setText(num);
        tradeDialogMoney.setText(money);
        // 没有手续费时不显示这一行
        if (TextUtils.isEmpty(fee)) {
            ((View) tradeDialogFee.getParent()).setVisibility(View.GONE);
        } else {
            tradeDialogFee.setText(fee);
        }
    }

    /**
     * money 已带 " JPY"，原样显示；price 与 num 加上单位。
     */
    public void setText(String type, String price, String coinName, String num, String money, String fee) {
        this.type = type;
        // Unlike OrderRemindDialog, empty values are not replaced with "0", so price "" with
        // coinName "eth" shows " JPY/ETH"; coinName must not be null.
        this.price = price + " JPY/" + coinName.toUpperCase();
        this.num = num + " " + coinName.toUpperCase();
        this.money = money;
        this.fee = fee;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                // 下单
                dialogListener.onConfirm(this, false);
                break;
            case R.id.negativeButton:
                dialogListener.onCancel(this);
                break;
        }
    }

    /**
     * Host callbacks. 两个按钮都不自行关闭，由宿主 dismiss。
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isSelected);
        void onCancel(DialogFragment dialog);
    }
}
