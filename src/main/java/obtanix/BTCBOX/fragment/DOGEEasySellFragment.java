/*
 * Shows a DOGE sell screen with a count field, an amount field, the balance, the sell price and
 * the trade limit, and places sell orders. Every resume starts a one-second timer that chains
 * requests: finance, then switch, then price when logged in, or switch and then price when logged
 * out. The price callback stores vendPrice, which the two text watchers read to convert count and
 * amount into each other and to fill numError. An order goes from a button click through
 * tradeClick's dialog to clickTradeButton, getServerTime and trade, with canTrade blocking a
 * second order until the chain ends.
 */
package obtanix.BTCBOX.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.KycFormActivity;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.utils.EBSOrderRemindDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DOGEEasySellFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DOGEEasySellFragment extends Fragment  {
    /**
     * Key under which newInstance stores the tab string in the arguments bundle.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private View inflate;
    private TextView authText;
    private EditText numEditView;
    private EditText moneyEditView;
    private Button tradeBtn,colorTradeBtn;
    /**
     * Last finance response whose status was "1"; data.doge_balance is read from it. onResume sets
     * it to null when logged out, so the watchers then treat the balance as 0.
     */
    private JSONObject balanceObject;
    private TextView tradeLimit,price;
    private TextView numError,moneyError;
    private TextView ydMoney;
    PullToRefreshListView toRefreshListView;
    /**
     * The "doge" entry of the first element of the switch response; its is_trade_sell value
     * decides in getVendPrice whether selling is enabled.
     */
    JSONObject btcSwitch;
    private TextView balance;
    /**
     * First element of the price response's data array, holding sellPrice, mincoin, maxcoin,
     * surTime and totTime. It stays null until the first successful price response, and the
     * watchers depend on it.
     */
    private JSONObject vendPrice;
    /**
     * The sell price that was shown in the confirmation dialog when the user confirmed; trade
     * sends it as vprice, so a timer refresh of vendPrice afterwards does not change the order.
     */
    private String confirmedPrice;
    /**
     * 0 before either field gets focus, 1 while the count field has focus, 2 while the amount
     * field has focus. Each watcher returns early unless its own field is the one being edited, so
     * a value written into the other field does not convert back.
     */
    private int currentFocusIndex;
    /**
     * True while an order is in flight. It is set when the order is confirmed and cleared when
     * the flow stops early or in the order's callback, and tradeClick returns early while it is set.
     */
    boolean canTrade;
    public DOGEEasySellFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tab tabName.
     * @return A new instance of fragment DOGEEasySellFragment.
     */
    public static DOGEEasySellFragment newInstance (String tab){
         DOGEEasySellFragment fragment = new DOGEEasySellFragment ();
        Bundle args = new Bundle();
        // The arguments bundle is kept by the framework when it recreates the fragment, which is
        // why the value goes there and not into a field.
        args.putString(TABLAYOUT_FRAGMENT,tab);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        inflate  = inflater.inflate (R.layout.activity_ebs_doge_sell,null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // Gate before an order: the user must be logged in (otherwise the login screen opens),
        // certified as "1" (otherwise authText is shown), with no numError or moneyError text,
        // both fields filled and a non-zero duration rate.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1"))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return ;
                }

                if (UserHelper.getCertification().equals("1")){
                    authText.setVisibility(View.GONE);
                    if(moneyError.getText().length()>0 || numError.getText().length()>0)
                    {
                        return;
                    }
                    if (numEditView.getText().length()==0||moneyEditView.getText().length()==0)
                    {
                        return ;
                    }
                    // The duration rate is surTime / totTime as written by getVendPrice, so it is
                    // 0 when surTime is 0; a click in that state does nothing.
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0)
                        return;
                    tradeClick();
                }else {
                    authText.setVisibility(View.VISIBLE);
                }

            }
        });
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        // Applies the same gate as colorTradeBtn before calling tradeClick.
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1"))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return ;
                }

                if (UserHelper.getCertification().equals("1")){
                    authText.setVisibility(View.GONE);
                    if(moneyError.getText().length()>0 || numError.getText().length()>0)
                    {
                        return;
                    }
                    if (numEditView.getText().length()==0||moneyEditView.getText().length()==0)
                    {
                        return ;
                    }
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0)
                        return;
                    tradeClick();
                }else {
                    authText.setVisibility(View.VISIBLE);
                }

                if (!UserHelper.getInstance().getLogin().equals("1"))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return ;
                }
            }
        });


        TextView charge = ( TextView )inflate.findViewById( R.id.charge);
        // Opens VirtualCoinMoneyActivity under the same login and certification checks as the
        // order buttons, but without checking the input fields.
        charge.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        if (!UserHelper.getInstance().getLogin().equals("1"))
        {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return ;
        }

        if (UserHelper.getCertification().equals("1")){
        authText.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(),VirtualCoinMoneyActivity.class);
        startActivity(intent);
        }else {
        authText.setVisibility(View.VISIBLE);
        }
            }
        });


        return inflate;

    }


    /**
     * Validates again, since this is public, and then shows the confirmation dialog; the order
     * itself starts only from the dialog's confirm callback.
     */
    public void tradeClick(){
        if (canTrade)
            return;

        if ((numEditView.getText().toString().length()== 0 || moneyEditView.getText().toString().length() == 0))
        {

            return ;
        }


        //取引所或数量不准确,则跳出函数
        if ( !numError.getText().equals(""))
        {
            return ;
        }

        // The dialog shows the current sellPrice, the typed count and the ydMoney text, so the
        // user confirms the amount derived by the watchers, not the raw amount field.
        EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
        String vendPriceD = "";
        // If vendPrice is still null or has no sellPrice, the exception is swallowed and the price
        // stays empty. That empty string is then shown and becomes confirmedPrice.
        try{
            vendPriceD = vendPrice.get("sellPrice").toString();
        }catch (Exception e){

        }
        dialog.setText("売り注文", vendPriceD, "DOGE", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Captured now so that the confirm callback uses the price the user saw, even if the timer
        // replaces vendPrice while the dialog is open.
        final String dialogPrice = vendPriceD;
        dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();

            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean isSave) {
                dialog.dismiss();
                // Two dialogs can be opened before either is confirmed, because tradeClick checks
                // canTrade only when it opens one. This check lets only the first confirmation
                // start an order.
                if (canTrade)
                    return;
                confirmedPrice = dialogPrice;
                canTrade = true;
                clickTradeButton();
            }
        });
        dialog.show(getFragmentManager(), "EBSOrderRemindDialog");



    }


    /**
     * First request of the order chain. Only status "1" moves on to getServerTime; any other
     * status or an unparsable body clears canTrade so the user can order again.
     */
    public void clickTradeButton(){
        //发送check_add
        HttpUtil.AsyncGetRequest(getActivity(),"https://appapi.coinshop.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                String statusCall = "";
                try {
                    JSONObject object = new JSONObject(cBack);
                    statusCall = object.getString("status");
                    if(statusCall.equals("1"))
                    {
                        getServerTime();
                    } else {
                        canTrade = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }

            }
        });

    }


    /**
     * Posts an empty body and passes the response's data string unchanged to trade as form_time. A
     * parse failure, including one thrown inside trade, clears canTrade.
     */
    public void getServerTime() {
        String params = "";
        HttpUtil.AsyncPostRequest(getActivity(),"https://appapi.coinshop.example/ajax/trade/servertime", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                String status_data;
                try {
                    JSONObject object = new JSONObject(cBack);
                    status_data = object.getString("data");
                    trade(status_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }

            }
        });

    }


    /**
     * Sends the typed count and amount together with the sell price confirmed in the dialog as
     * vprice, with type 2. The values are joined into the body as typed.
     */
    public void trade( final String form_time) throws JSONException{
        // For example, count "100", amount "5000" and a confirmed price "50" give
        // "num=100&price=5000&vprice=50&type=2&form_time=" followed by the server's data string.
        String params = "num=" + numEditView.getText().toString()
                + "&price=" + moneyEditView.getText().toString()
                + "&vprice=" + confirmedPrice
                + "&type=" + 2
                + "&form_time=" + form_time;
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(),"https://appapi.coinshop.example/ajax/vend/add/coin/doge", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                // Once the fragment is detached, getActivity and getString cannot be used for the
                // dialog, so the callback only releases the order lock.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject object = new JSONObject(cBack);
                    //判断status跳转
                    if(object.getString("status").equals("1")){

                        BoxAlertDialog.getAlertDialog(getActivity(),object.getString("msg"),getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    }else if (object.getString("status").equals("0")){
                        BoxAlertDialog.getAlertDialog(getActivity(),object.getString("msg"),getString(R.string.ok));
                    }


                } catch (JSONException e){
                    e.printStackTrace();
                }
                // Reached after a successful parse and after a caught JSONException alike, so
                // every response that arrives ends the order.
                canTrade = false;
            }
        });

    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because it looks up the views that editViewInput attaches
        // listeners to.
        initView();
        initCtrl();
        editViewInput();}

    @Override
    public void onResume() {
        super.onResume();
        // Logged in: certification is refreshed and the timer fetches balance and price. Logged
        // out: balance shows "0", balanceObject is dropped and the price is fetched once at once.
        if(UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        }
        else{
            balance.setText("0");


            balanceObject = null;
            getVendPrice();
        }
        // The timer is created on resume and cancelled on pause. A resume while it still runs
        // only refreshes auth or price and returns here.
        if(mTimer!=null) {
            return;
        }
        mTimer=new Timer();

        // Fires immediately and then every 1000 ms on the Timer's own thread. Each tick starts the
        // request chain that ends in getVendPrice, which redraws the price bar and the enabled
        // state.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(UserHelper.getInstance().getLogin().equals("1")) {
                    initData();
                }
                else{
                    getSwitch();
                }


            }
        }, 0,1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and nulling lets the next onResume create a fresh timer; requests already
        // sent still reach their callbacks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * On status "1" it stores the response and shows doge_balance with up to 8 decimals; for
     * example 0.123456789 shows as "0.12345679" and 12.5 as "12.5".
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(),"https://appapi.coinshop.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                try {
                    JSONObject object = new JSONObject(cBack);
                    if(object.getString("status").equals("1")) {
                        balanceObject = object;
                        double balanceCoin = 0;
                        if (balanceObject != null) {
                            balanceCoin = Double.valueOf(balanceObject.getJSONObject("data").get("doge_balance").toString());
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("#.########");
                        balance.setText(decimalFormat.format(balanceCoin));
                        // getJSONObject throws unless msg is a JSON object, and the catch then
                        // skips getSwitch. A tick continues to the switch and price requests only
                        // when msg parses as an object.
                        object.getJSONObject("msg");
                        String msg = object.getString("msg");
                        new JSONObject(msg);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reads data[0].doge into btcSwitch and shows the stopAll view unless is_trade is the string
     * "1", then fetches the price. A non-"1" status leaves btcSwitch and the screen unchanged.
     */
    public void getSwitch(){
        HttpUtil.AsyncGetRequest(getActivity(),"https://appapi.coinshop.example/ajax/vend/getSwitch" , new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                try {
                    JSONObject object = new JSONObject(cBack);
                    if(object.getString("status").equals("1")) {
                        Log.d("doge-data",object.toString());
                        JSONArray array = object.getJSONArray("data");
                        JSONObject btcs = (JSONObject) array.get(0);
                        btcSwitch = (JSONObject)btcs.get("doge");
                        inflate.findViewById(R.id.stopAll).setVisibility(btcSwitch.get("is_trade").equals("1") ? View.GONE : View.VISIBLE);
                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }



    /**
     * Stores the current price entry and redraws from it: trade limit, price text, and either the
     * enabled sell state with the remaining-time bar or the disabled state with cleared inputs.
     */
    public void getVendPrice(){
        String type = "curr";
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinshop.example/ajax/vend/getVendPrice/type/" + type+"/coin/doge", new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                try {
                    JSONObject object = new JSONObject(cBack);
                    Log.d("venprice-", object.toString());
                    if(object.getString("status").equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        vendPrice = (JSONObject) array.get(0);
                        final double  vendPriceInteger= Double.valueOf(vendPrice.get("sellPrice").toString());
                        boolean isMaxCoin = false;
                        // The limit shown is the smaller of the displayed balance and maxcoin.
                        // With balance "120.5" and maxcoin "1000" it shows 120.5 with up to 4
                        // decimals; with balance "5000" it shows "1000".
                        if (vendPrice != null && vendPrice.get("maxcoin") != null) {
                            if (Double.parseDouble(balance.getText().toString()) < Double.parseDouble(vendPrice.get("maxcoin").toString()))
                                isMaxCoin = true;
                        }

                        if (isMaxCoin) {
                        double balanceCoin = 0;
                        if (balanceObject != null) {
                            balanceCoin = Double.valueOf(balanceObject.getJSONObject("data").get("doge_balance").toString());
                        }

                        DecimalFormat  decimalFormat=new DecimalFormat("#.####");
                            tradeLimit.setText(decimalFormat.format(balanceCoin));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }

                        // The decimal count that StringHelper gives for doge/vend sets how many
                        // fraction digits the price shows.
                        int bit = Integer.parseInt(StringHelper.getCoinDecimalCount("doge", "vend"));

                        DecimalFormat decimalFormat = new DecimalFormat();  //格式化对象

                        decimalFormat.setMaximumFractionDigits(bit); //小数位,通过传入的bit位数进行着位



                        decimalFormat.setGroupingSize(3); //分组大小

                        String sn = StringHelper.getPoint(String.valueOf(vendPriceInteger), bit);

                        price.setText(decimalFormat.format(Double.valueOf(sn)));

                        // Replaces the formatted price text with what StringHelper.buling returns
                        // for it.
                        price.setText(StringHelper.buling(price.getText().toString(),"doge"));


                        // Selling is enabled only when a switch response has arrived and its
                        // is_trade_sell is the string "1". On the logged-out resume path
                        // getVendPrice can run before btcSwitch is set, and the screen then shows
                        // the disabled state.
                        if(btcSwitch!=null&&btcSwitch.get("is_trade_sell").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));

                            tradeBtn.setText("売る");
                            float sEbsRate = 1;
                            float surTime = Float.valueOf(vendPrice.get("surTime").toString());
                            float totTime = Float.valueOf(vendPrice.get("totTime").toString());
                            // The share of the period that remains. With surTime 30 and totTime
                            // 60, durRate is 0.5 and is stored as "0.5" for the click gate.
                            float durRate = surTime / totTime;
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(durRate));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // One second's share of the period, 1/60 ≈ 0.0167 in that example, so
                            // the bar animates from 0.5167 to 0.5 of its width.
                            sEbsRate = 1 / Float.valueOf(vendPrice.get("totTime").toString());
                            // Scales only horizontally, pivoting on the parent's right edge
                            // (RELATIVE_TO_PARENT 1f). Fill-after keeps the shrunk width until the
                            // next one-second tick starts a new animation.
                            Animation animation = new ScaleAnimation(durRate + sEbsRate, durRate, 1, 1, Animation.RELATIVE_TO_PARENT, 1f, Animation.ABSOLUTE, 1);
                            animation.setDuration(1000);//设置动画持续时间
                            animation.setFillAfter(true);//设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
                            if (isAdded()) {
                                AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }
                            colorTradeBtn.startAnimation(animation);

                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);

                        }else {
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
                            // Clearing the fields runs their watchers, which also clear the
                            // partner field and reset ydMoney.
                            if (numEditView.getText().length() > 0 || moneyEditView.getText().length() > 0) {
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }


    // 将金额转为用逗号分割
    public static String formatNumberWithCommaSplit(double money) {
        String sign = "";
        String empty = "";
        if (money < 0) {
            sign = "-";
        } else if (money != 0 && money < 0.1) {
            return "" + money;
        }
        // setScale with DOWN truncates, and the appended zeros make sure two characters always
        // follow the point. For example 1234567.891 gives "1234567.89…", so the decimals are "89".
        String money1_str = BigDecimal.valueOf(money).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";  //长度不够时补0
        int loc = money1_str.lastIndexOf(".");//定位小数点，因为不想四舍五入
        //截取小数部分
        String money1_decmal = money1_str.substring(loc+1,loc+3);
        //截取整数部分
        String str = "" + Math.abs((long) money);
        // Leading digits that do not fill a group of three form the first group. For "1234567", m
        // = 1 and bn1 = 2, so sss becomes "1," then "1,234," and then "1,234,567,".
        int m = str.length()%3;//分割后剩余
        int bn1 = str.length()/3;// 分割个数
        String sss = m > 0 ? str.substring(0, m)+"," : empty;

        for(int i=0; i<bn1 ; i++){
            int start = i*3 + m;
            sss = sss + str.substring(start, start+3) +",";
        }

        // Drops the trailing comma. 1234567.891 gives "1,234,567.89", -1234.5 gives "-1,234.50",
        // 999 gives "999.00" and 0 gives "0.00".
        return sign + (sss.length()>1 ? sss.substring(0,sss.length()-1) : sss) + "." + money1_decmal;
    }


    public void editViewInput() {

        //设置输入控件监听
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        numEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("", s.toString());
                try {
                    //金额输入框获得焦点或尚未选择输入框时,跳出方法
                    if (currentFocusIndex == 2) return;
                    if (currentFocusIndex == 0) return;
                    numError.setText("");
                    // A leading point empties the field. That setText runs this watcher again with
                    // "", which then clears the amount field.
                    if (s.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    } else if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }
                    //小数位超过四位时截断
                    if (s.toString().contains(".") && s.toString().split("\\.").length > 1 && s.toString().split("\\.")[1].length() > 4) {
                        numEditView.setText(s.toString()
                                .substring(0, s.toString().indexOf(".") + 5));
                        numEditView.setSelection(numEditView.getText().length());
                    }

                    if (s.toString().equals("")) {
                        //设置时候清空的时候[text_amount]的数据也清空,并且设置输入错误边框
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().length() > 0) numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        else numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        return;
                    }

                    // Until the first price response vendPrice is null; the NullPointerException
                    // is caught below, so no limit message is set.
                    double limitCount = Double.valueOf(vendPrice.get("mincoin").toString());
                    double limitMaxCount = Double.valueOf(vendPrice.get("maxcoin").toString());
                    String limitCountStr = vendPrice.get("mincoin").toString();
                    double balanceCoin = 0;
                    if (balanceObject != null && balanceObject.getJSONObject("data") != null) {
                        balanceCoin = Double.valueOf(balanceObject.getJSONObject("data").get("doge_balance").toString());
                    }
                    double textNum = Double.valueOf(numEditView.getText().toString());
                    double price = Double.valueOf(vendPrice.get("sellPrice").toString());
                    // The first matching rule sets the message. With mincoin 10, maxcoin 1000 and
                    // balance 5, typing 20 gives the shortage message and 3 the minimum message.
                    // With balance 500, 2000 exceeds maxcoin, 5 is under the minimum, 600 exceeds
                    // the balance and 100 passes.
                    if (balanceCoin < limitCount && textNum > limitCount) {
                        numError.setText("残高不足です");
                    } else if (balanceCoin < limitCount && textNum < limitCount) {
                        numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                    } else if (Double.parseDouble(s.toString()) > limitMaxCount) {
                        numError.setText("取引可能数量を超えています");
                    } else if (Double.valueOf(s.toString()) < limitCount) {
                        numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                    } else if (textNum > balanceCoin) {
                        numError.setText("取引可能数量を超えています");
                    } else if (textNum < limitCount) {
                        numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // "00" resets both fields to "0". Because the amount field does not have focus,
                // its watcher returns and does not convert back.
                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else{
                    try {
                        //卖出价格*数量得出金额,赋给金额输入框
                        int priceNum = (int) (Double.valueOf(vendPrice.get("sellPrice").toString()) * Double.valueOf(numEditView.getText().toString()));
                        moneyEditView.setText(Integer.toString(priceNum));
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Set after all the writes above, so the border matches the final message.
                if (numError.getText().length() > 0) numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                else numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
            }
        });



        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener()

        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        moneyEditView.addTextChangedListener(new TextWatcher()

        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d("", s.toString());
                //数量输入框获得焦点时,跳出方法
                if (currentFocusIndex == 1) return;
                numError.setText("");
                if (s.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }
                //将输入框清空的时候,将[text_num]数字置空,并且设置输入错误边框
                if (s.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0) moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    else moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    return;
                } else if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                } else {
                    // Before the first price response the amount cannot be converted, so input is
                    // left as typed.
                    if (vendPrice == null) return;
                    try {

                        double limitCount = Double.valueOf(vendPrice.get("mincoin").toString());
                        double limitMaxCount = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String limitCountStr = vendPrice.get("mincoin").toString();
                        double balanceCoin = 0;
                        if (balanceObject != null) {
                            balanceCoin = Double.valueOf(balanceObject.getJSONObject("data").get("doge_balance").toString());
                        }
                        double textMoney = Double.valueOf(moneyEditView.getText().toString());
                        double price = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Count is amount / sellPrice. The limits are turned into amounts: mincoin
                        // × price for the minimum and balance × price for the largest sellable
                        // amount.
                        double numCount = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("sellPrice").toString());
                        double midlMoneyDouble = limitCount * price;
                        double overMoney = balanceCoin * price;
                        // The first matching rule sets the message. With price 20, mincoin 10 and
                        // balance 50, an amount of 150 is under the 200 minimum, 1200 is over the
                        // 1000 the balance allows, and 500 (25 DOGE) passes.
                        if (textMoney < midlMoneyDouble) {
                            numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                        } else if (balanceCoin < limitCount && textMoney > midlMoneyDouble) {
                            numError.setText("残高不足です");
                        } else if (numCount > limitMaxCount) {
                            numError.setText("注文可能数量を超えています");
                        } else if (numCount < limitCount) {
                            numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                        } else if (textMoney > overMoney) {
                            numError.setText("取引可能数量を超えています");
                        } else if (balanceCoin < limitCount && textMoney < midlMoneyDouble) {
                            numError.setText("取引可能数量は"+limitCountStr+"DOGE以上です");
                        }

                        // The error border goes on the count field, not on the amount field being
                        // typed in.
                        if (numError.getText().length() > 0) numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        else numEditView.setBackgroundResource(R.color.back_gray_f6);

                        DecimalFormat decimalFormat=new DecimalFormat("#");
                        // The count is turned into a string without grouping so that the split and
                        // substring below see only digits and a point.
                        String biging = big(numCount);
                        if (biging.split("\\.").length > 1 && biging.split("\\.")[1].length() > 4){

                            numCount = Double.valueOf(biging.substring(0, biging.indexOf(".") + 5));
                        }
                        // Writes the count rounded down to 4 decimals; the count watcher returns
                        // because focus index is 2.
                        numEditView.setText(formatDecimal(numCount));
                        // ydMoney is rebuilt from the rounded-down count, so it can differ from
                        // the typed amount. A count of 12.3456 at price 20 gives 246.912, which
                        // shows as "247 JPY".
                        double aDouble = Double.valueOf(formatDecimal(numCount)) * Double.valueOf(vendPrice.get("sellPrice").toString());
                        ydMoney.setText(decimalFormat.format(aDouble) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Uses the US locale so the decimal separator is always a point, which lets callers read the
     * result back with Double.valueOf. FLOOR rounds toward negative infinity, so 2.99999 gives
     * "2.9999" and -1.00001 gives "-1.0001".
     */
    public static String formatDecimal(double bitValue) {
        DecimalFormat  decimalFormat=(DecimalFormat) NumberFormat.getInstance(Locale.US);  //格式化对象

        decimalFormat.setMaximumFractionDigits(4); //小数位



        decimalFormat.setGroupingSize(0); //分组大小

        decimalFormat.setRoundingMode(RoundingMode.FLOOR);

        return decimalFormat.format(bitValue);
    }

        /**
         * Uses the default locale's number format with grouping turned off, so 12345.5 comes out
         * without a thousands separator.
         */
        private static String big(double value) {

            NumberFormat formatter = NumberFormat.getInstance();

        /*
         setGroupingUsed为false，表示不开启分组模式，
         开启分组模式会采用分组符，从而导致解析错误
        */

            formatter.setGroupingUsed(false);
            String string = formatter.format(value);
            return string;
        }
    /**
     * Looks up the views used by the watchers and callbacks and builds the tappable text spans; it
     * runs once from onActivityCreated.
     */
    private void initView(){
        numEditView = (EditText) inflate.findViewById(R.id.numEditView);
        moneyEditView = (EditText) inflate.findViewById(R.id.moneyEditView);
        numError = (TextView) inflate.findViewById(R.id.numError);
        moneyError = (TextView) inflate.findViewById(R.id.moneyError);
        authText = (TextView) inflate.findViewById(R.id.authText);


        balance = (TextView) inflate.findViewById(R.id.balance);
        tradeLimit = (TextView) inflate.findViewById(R.id.tradeLimit);
        price = (TextView) inflate.findViewById(R.id.price);
        ydMoney = (TextView) inflate.findViewById(R.id.ydMoney);

        // Characters 21 to 24 of the text become an underlined green span that opens an external
        // page with ACTION_VIEW.
        setGreenLink((TextView) inflate.findViewById(R.id.memo1),21,24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);
        // memo2 is hidden but still gets a span that would switch MainActivity to option index 1.
        TextView memo2 = (TextView) inflate.findViewById(R.id.memo2);
        memo2.setVisibility(View.GONE);
        setGreenLink(memo2,12,15, "【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        }, R.color.green);
        ClickableSpan sp = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),KycFormActivity.class);
                startActivity(intent);
            }
        };
        // The first four characters become a red, underlined span that opens KycFormActivity. The
        // LinkMovementMethod set on authText is what delivers the tap to the span.
        SpannableStringBuilder builder = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(sp,0,4,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(colorSpan, 0, 4, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, 4,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(builder);
        setErrorBorder();
    }

    /**
     * Applies underline, color and click spans over the characters from start up to, but not
     * including, end. The color needs getResources, which works only while attached, so a detached
     * fragment gets the link without the color.
     */
    public void setGreenLink(TextView view, int start,int end,String go, ClickableSpan sp,int color){
        SpannableStringBuilder builder = new SpannableStringBuilder(go);
        builder.setSpan(new UnderlineSpan(), start, end,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
            builder.setSpan(colorSpan,start,end,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.setSpan(sp,start,end,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builder);
    }

    public void setErrorBorder(){
    }


    private void initCtrl(){
    }
    /**
     * Parses the user response with Gson and stores data.auth as the certification, which the
     * click handlers compare with "1".
     */
    private void getAuth(){


        HttpUtil.AsyncGetRequest(getActivity(),"https://appapi.coinshop.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String cBack) {
                Gson gson = new Gson();
                UserBean bean = gson.fromJson(cBack,UserBean.class);
                UserHelper.getInstance().setCertification(bean.getData().getAuth());
            }
        });
    }

    /**
     * Non-null exactly while polling is active: onResume creates it and onPause cancels it and
     * sets it to null.
     */
    private Timer mTimer;
}
