/*
 * Shows a dialog that cannot be cancelled by back press or outside touch. It fills its text rows
 * from strings stored earlier by setText, and reports button taps to a caller-supplied
 * DialogListener. The caller must call setText before the view is created and setDialogListener
 * before any tap, because onViewCreated copies the stored strings into the views only once and
 * onClick calls the listener directly. A green clickable line posts the user's choice to the
 * server. It dismisses the dialog only after the reply parses with a numeric status.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import obtanix.BTCBOX.activities.GABindActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GAConfigDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Views looked up in onViewCreated; they stay null until that callback has run.
     */
    ImageView tradeDialogClose;
    TextView tradeDialogType;
    TextView tradeDialogPrice;
    TextView tradeDialogNum;
    TextView tradeDialogMoney;
    TextView tradeDialogFee;
    Button positiveButton;
    Button negativeButton;
    CheckBox isDisplay;

    CheckBox checked;
    TextView notice;
    TextView linkText;

    /**
     * Display strings prepared by setText; onViewCreated turns any null or empty one into ""
     * before showing it.
     */
    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;
    private float size;

    /**
     * onClick dereferences this without a check, so it must be set before the user can tap either
     * button or the link view.
     */
    private DialogListener dialogListener;

    /**
     * onConfirm carries whether the checkbox was ticked at tap time. onClick does not dismiss the
     * dialog around either callback, so closing it is left to the listener.
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isClose);
        void onCancel(DialogFragment dialog);
    }

    public GAConfigDialog() {
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this off, the dialog ends only through the close icon, a server reply in
        // confirmStopView, or code that calls dismiss.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.ga_config_view_dialog_fragment_trade, container, false);
    }



    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is 91.5% of the screen width, truncated to an int: a 1080-pixel-wide
            // display gives (int) 988.2 = 988 pixels, while the height follows the content.
            DisplayMetrics dm = new DisplayMetrics();
            //获取屏幕宽、高用
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //获取dialog的window属性
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.915), WindowManager.LayoutParams.WRAP_CONTENT);//宽度为占屏幕的0.915，高度自适应变化
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // R.id.cancle is the close icon; its click only dismisses and does not notify the
        // listener.
        tradeDialogClose = (ImageView) view.findViewById(R.id.cancle);
        tradeDialogType = (TextView) view.findViewById(R.id.trade_dialog_type);
        tradeDialogPrice = (TextView) view.findViewById(R.id.trade_dialog_price);
        tradeDialogNum = (TextView) view.findViewById(R.id.trade_dialog_num);
        tradeDialogMoney = (TextView) view.findViewById(R.id.trade_dialog_money);
        tradeDialogFee = (TextView) view.findViewById(R.id.trade_dialog_fee);

        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        negativeButton = (Button) view.findViewById(R.id.negativeButton);

        isDisplay = (CheckBox) view.findViewById(R.id.is_display);
        checked = (CheckBox) view.findViewById(R.id.checkbox);

        notice = (TextView) view.findViewById(R.id.notice);
        linkText = (TextView)view.findViewById(R.id.closeId);

        // All four views share this class's onClick, which dispatches on the view id.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        tradeDialogClose.setOnClickListener(this);
        linkText.setOnClickListener(this);

        // Covers setText never having been called, and a null type or fee, which setText stores
        // unchanged.
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        if (TextUtils.isEmpty(price)) {
            price = "";
        }
        if (TextUtils.isEmpty(num)) {
            num = "";
        }
        if (TextUtils.isEmpty(money)) {
            money = "";
        }
        if (TextUtils.isEmpty(fee)) {
            fee = "";
        }

        tradeDialogType.setText(type);
        tradeDialogPrice.setText(price);
        tradeDialogNum.setText(num);
        tradeDialogMoney.setText(money);
        tradeDialogFee.setText(fee);

        // The span range 0 to 15 covers the whole 15-character text, so the entire line is green
        // and clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder("リスクを理解した上で設定しない");

        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
        builder.setSpan(blackSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // setGaPop("0") runs before the request, so it takes effect even if the request
                // fails. The server then gets "3" when the checkbox is ticked and "2" when it is
                // not.
                UserHelper.setGaPop("0");
                confirmStopView(checked.isChecked() ? "3" : "2");

            }
        };

        builder.setSpan(clickableSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps reach the ClickableSpan; without it the span only
        // styles the text.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setText(builder);

    }

    /**
     * Posts gasta=<value> and dismisses once the reply parses as JSON with a numeric status. The
     * status value itself is not examined. A reply that is not JSON, or lacks a numeric status,
     * throws JSONException and leaves the dialog open with only a logged stack trace.
     */
    private void confirmStopView(String value) {
            String url = "https://appapi.exchange.example/ajax/user/gaConfirm";
            String param = "gasta=" + value;
            HttpUtil.AsyncPostRequest(getActivity(), url, param, new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {
                    try {
                        JSONObject responseJson = new JSONObject(result);
                        responseJson.getInt("status");

                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Empty price, num and money become "0", and unit is upper-cased into the suffixes. For
     * example, setText(t, "", "btc", "0.5", "", f) stores "0 JPY/BTC", "0.5 BTC" and "0 JPY". unit
     * must not be null. type and fee are stored as given.
     */
    public void setText(String type, String price, String unit, String num, String money, String fee) {

        if (TextUtils.isEmpty(price)) {
            price = "0";
        }

        if (TextUtils.isEmpty(num)) {
            num = "0";
        }

        if (TextUtils.isEmpty(money)) {
            money = "0";
        }

        this.type = type;
        this.price = price + " JPY/" + unit.toUpperCase();
        this.num = num + " " + unit.toUpperCase();
        this.money = money + " JPY";
        this.fee = fee;

    }

    @Override
    public void onClick(View view) {
        // positiveButton and the link view both report onCancel. negativeButton opens
        // GABindActivity first and then reports onConfirm with the checkbox state.
        switch (view.getId()) {
            case R.id.positiveButton:
                dialogListener.onCancel(this);
                break;

            case R.id.closeId:
                dialogListener.onCancel(this);
                break;

            case R.id.negativeButton:
                startActivity(new Intent(getContext(), GABindActivity.class));
                dialogListener.onConfirm(this, checked.isChecked());
                break;

            case R.id.cancle:
                dismiss();
                break;

            default:
                break;
        }
    }

    public void setTextSize(float size) {
        this.size = size;
    }


}
