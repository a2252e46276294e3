/*
 * Shows a non-cancelable confirmation dialog for a batch order, filling its rows from values set
 * through setText before the dialog is shown. On creation it starts a two-step request: it fetches
 * the server time, then the batch list, and overwrites the money row with the integer part of the
 * returned total. A green underlined span in the warning text reveals a hidden note. The clickHere
 * text opens a BatchListOrderRemindDialog with the same coin and param, so the individual orders
 * can be inspected. The confirm and cancel buttons report through DialogListener, while the close
 * icon dismisses the dialog directly.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import obtanix.BTCBOX.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchOrderDiveRemindDialog extends DialogFragment implements View.OnClickListener {
    Button          negativeButton;
    Button          positiveButton;
    ImageView       tradeDialogClose;
    TextView        tradeDialogType;
    TextView        tradeDialogPrice;
    TextView        tradeDialogNum;
    TextView        tradeDialogMoney;
    TextView        tradeDialogFee;
    CheckBox        isDisplay;
    /**
     * Stays hidden until the clickable span in clickText is tapped.
     */
    TextView        hiddenText;
    TextView        clickText;
    TextView        clickHere;
    TextView        batchAccount;

    /**
     * Display strings built by setText and copied into the text views in onViewCreated; coinName
     * and param also feed the batch list request and the list dialog.
     */
    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;
    private String amout;
    private float  size;
    private String coinName;
    private String param;

    /**
     * Must be set before either button is tapped, because onClick calls it directly.
     */
    private DialogListener dialogListener;

    public DialogListener getDialogListener() {
        return dialogListener;
    }
    public void setDialogListener(DialogListener l){
        dialogListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // The request starts before the view exists. Its reply writes tradeDialogMoney, so when it
        // arrives after onViewCreated it replaces the money value set there.
        getServerTime();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.batch_dive_dialog_fragment_trade, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Same sizing as the list dialog: 91.5% of the screen width, so a 720 px screen gives
            // 658.8, truncated to 658 px.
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
        hiddenText = (TextView) view.findViewById(R.id.hidden_text);
        clickText = (TextView) view.findViewById(R.id.clickText);
        clickHere = (TextView) view.findViewById(R.id.clickHere);
        batchAccount = (TextView) view.findViewById(R.id.batch_account);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        tradeDialogClose.setOnClickListener(this);

        //避免用户出现空指针
        if (TextUtils.isEmpty(type)){
            type = "";
        }
        // After setText, only type and fee can still be null or empty here; without setText, every
        // field is replaced by an empty string before display.
        if (TextUtils.isEmpty(price)){
            price = "";
        }
        if (TextUtils.isEmpty(num)){
            num = "";
        }
        if (TextUtils.isEmpty(money)){
            money = "";
        }
        if (TextUtils.isEmpty(fee)){
            fee = "";
        }
        if (TextUtils.isEmpty(amout)){
            amout = "";
        }
        tradeDialogType.setText(type);
        tradeDialogPrice.setText(price);
        tradeDialogNum.setText(num);
        tradeDialogMoney.setText(money);
        tradeDialogFee.setText(fee);
        // The batch account row shows amout unchanged, or "0" when setText received it empty.
        batchAccount.setText(amout);

        // Tapping the span only reveals hiddenText; the span receives taps only because
        // setGreenLink installs LinkMovementMethod.
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                hiddenText.setVisibility(View.VISIBLE);
            }
        };
        // Characters 55 to 62 (end exclusive) become the green underlined link. The indexes are
        // fixed, so editing the message text shifts which characters are linked.
        setGreenLink(clickText,55,62,"指示した数量と件数によっては、\n" +
                        "発注数量や発注件数がお客様の意図しないものとなっている\n可能性がありますので、ご確認ください。",
                 clickSpan,R.color.green);
        clickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list dialog gets "3" as its quantity and empty price, money and amout, which
                // its setText turns into "0" values; for example, price becomes "0 JPY/" plus the
                // upper-cased coin. The coinName and param match this dialog, so the list dialog
                // requests the same batch list.
                BatchListOrderRemindDialog dialog = new BatchListOrderRemindDialog();
                dialog.setText("一括買い","",coinName,"3","","","",param);
                // Both callbacks dismiss only the list dialog; this code leaves the confirmation
                // dialog underneath open.
                dialog.setDialogListener(new BatchListOrderRemindDialog.DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog, boolean isSelected) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
                // Uses this fragment's manager, so the list dialog appears over the current one.
                dialog.show(getFragmentManager(), "OrderRemindDialog");
            }
        });


    }

    /**
     * Applies the underline, the given color resource and the click handler to the same
     * [firststart, firstend) range; both indexes must lie within str, or setSpan throws.
     */
    public void setGreenLink(TextView view, int firststart, int firstend,String str,ClickableSpan clickSpan,int color){
        //创建一个 SpannableStringBuilder对象
        SpannableStringBuilder sp = new SpannableStringBuilder(str);
        //设置下划线文字
        sp.setSpan(new UnderlineSpan(),firststart, firstend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(color)), firststart, firstend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置点击事件
        sp.setSpan(clickSpan, firststart, firstend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //setMovementMethod()必须调用，否则点击不生效
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(sp);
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
     * Same contract as the list dialog's setText: coinName must be non-null because it is
     * upper-cased. An empty price, num, money or amout becomes "0" before the units are added, so
     * money "" gives "0 JPY".
     */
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

    public void setTextSize(float size) {
        this.size = size;
    }

    @Override
    public void onClick(View v) {
        // The close icon dismisses directly, while both buttons leave dismissal to the listener:
        // positiveButton reports onCancel, and negativeButton reports onConfirm with the checkbox
        // state.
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
        // The server time from the data field is forwarded to initData; parse failures are
        // printed, and no total is fetched.
        HttpUtil.AsyncPostRequest((BaseActivity) getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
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

        // Posts the same path and body as the list dialog, but reads only data.total from the
        // reply.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/batchList/coin/" + coinName,
                param + "&form_time=" + time, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String httpResult) {
                        if (httpResult != null) {
                            try {
                                JSONObject obj = new JSONObject(httpResult);
                                JSONObject object = obj.getJSONObject("data");
                                String prices = object.getString("total");
                                // Keeps only the part before the first dot, with no rounding: a
                                // total of "12345.67" shows as "12345 JPY", and "12345" stays as
                                // it is.
                                String prece = prices.split("\\.")[0];
                                tradeDialogMoney.setText(prece + " JPY");
                            } catch (JSONException e) {
                                // A malformed reply leaves the money row showing the value that
                                // came from setText.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * onConfirm carries the checkbox state; onCancel is sent for the positive button.
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isSelected);
        void onCancel(DialogFragment dialog);
    }
}
