/*
 * Implements a sell screen for the "trx" coin: the user types either a coin quantity or a yen
 * amount, and the other value is derived from the server's current sell price. While the fragment
 * is resumed, a one-second Timer refreshes the data in a chain. For a logged-in user the finance
 * call feeds getSwitch, which feeds getVendPrice; for others the chain starts at getSwitch. The
 * fields vendPrice, balanceObject, coinPrice and btcSwitch are shared between these network
 * callbacks and the two TextWatchers, and currentFocusIndex tells each watcher whether its field
 * is the one being edited. An order runs tradeClick, a confirmation dialog, clickTradeButton,
 * getServerTime and finally trade, with canTrade blocking a second submission while the chain is
 * in flight.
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
import android.text.Spanned;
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

public class TRXEasySellFragment extends Fragment {


    /**
     * Bundle key under which newInstance stores its paramName argument.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private EditText numEditView, moneyEditView;
    private TextView numError, moneyError, authText, tradeLimit, balance, price, ydMoney;
    private Button colorTradeBtn,tradeBtn;
    /**
     * Whole finance response, from which data.trx_balance is read. onResume sets it to null for
     * logged-out users, and readers then fall back to a balance of 0.
     */
    private JSONObject balanceObject;
    /**
     * First element of the price response's data array, holding sellPrice, mincoin, maxcoin,
     * surTime and totTime. It is null until the first successful price call, and both watchers
     * skip validation until then.
     */
    private JSONObject vendPrice;
    /**
     * Sell price captured when the confirmation dialog is confirmed and sent as vprice. The timer
     * may replace vendPrice while the dialog is open, so this keeps the price the user actually
     * saw.
     */
    private String confirmedPrice;
    /**
     * Last sellPrice string seen by getVendPrice. It lets the derived total be recomputed only
     * when the price actually changes.
     */
    private String coinPrice;
    PullToRefreshListView toRefreshListView;
    /**
     * Polling timer owned by onResume and onPause; it is non-null only between the two.
     */
    private Timer mTimer;
    /**
     * Root view from onCreateView, used by initView and getSwitch to find child views.
     */
    private View inflate;
    /**
     * 0 until either input gains focus, 1 once the quantity field has focus, 2 for the money
     * field. Each watcher returns early when the other field is the source, so a derived setText
     * does not trigger a second recomputation.
     */
    private int currentFocusIndex;
    /**
     * The "trx" entry of the switch response. is_trade drives the stopAll overlay, and
     * is_trade_sell decides in getVendPrice whether selling is enabled. While it is null,
     * getVendPrice takes the disabled branch.
     */
    JSONObject btcSwitch;
    /**
     * True while an order submission is in progress. tradeClick and clickTradeButton return at
     * once while it is set, and the network callbacks reset it.
     */
    boolean canTrade;
    /**
     * Creates the fragment with paramName stored under TABLAYOUT_FRAGMENT in its arguments.
     */
    public static TRXEasySellFragment newInstance(String paramName) {
        TRXEasySellFragment pageFragment = new TRXEasySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, paramName);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and kept in a field, because initView runs later from
        // onActivityCreated and getSwitch runs from timer callbacks; both find their views through
        // this root.
        inflate = inflater.inflate(R.layout.activity_ebs_trx_sell, null);
        colorTradeBtn = (Button)inflate.findViewById(R.id.colorTradeBtn);
        // Gates before an order, in order: the user must be logged in, then certified (otherwise
        // the KYC hint is shown), then both error texts must be empty and both inputs filled, and
        // finally the stored duration rate must be non-zero.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (UserHelper.getCertification().equals("1")){
                    authText.setVisibility(View.GONE);
                    if(moneyError.getText().length()>0 || numError.getText().length()>0){
                        return;
                    }
                    if(numEditView.getText().length()==0||moneyEditView.getText().length()==0){
                        return;
                    }
                    // The rate is the surTime/totTime fraction that getVendPrice stores. When
                    // surTime is 0 the fraction is 0 and no order is started.
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate())==0){
                        return;
                    }
                    tradeClick();
                }else {
                    authText.setVisibility(View.VISIBLE);
                }
            }
        });
        tradeBtn = (Button)inflate.findViewById(R.id.tradeBtn);
        // Runs the same gate sequence as colorTradeBtn, so either button can start an order.
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (UserHelper.getCertification().equals("1")){
                    authText.setVisibility(View.GONE);
                    if(moneyError.getText().length()>0 || numError.getText().length()>0){
                        return;
                    }
                    if(numEditView.getText().length()==0||moneyEditView.getText().length()==0){
                        return;
                    }
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate())==0){
                        return;
                    }
                    tradeClick();
                }else {
                    authText.setVisibility(View.VISIBLE);

                }

                if(!UserHelper.getInstance().getLogin().equals("1")){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    return;
                }
            }  });
        TextView charge = (TextView)inflate.findViewById(R.id.charge);
        // Opens VirtualCoinMoneyActivity, but only for a logged-in user whose certification flag
        // is "1"; an uncertified user sees the KYC hint instead.
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    return;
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
     * Shows the confirmation dialog with the current sell price and inputs; the order itself is
     * sent only from onConfirm.
     */
    public void tradeClick(){
        if (canTrade){

            return;
        }
        if (numEditView.getText().toString().length()==0||moneyEditView.getText().toString().length()==0){
            return;
        }
        if (!numError.getText().equals("")){

            return;
        }
        EBSOrderRemindDialog dialogFragment = new EBSOrderRemindDialog();
        String sellPrice = "";
        // If vendPrice is still null or lacks sellPrice, the exception is caught and the dialog
        // shows an empty price, which is also what becomes confirmedPrice.
        try {
            sellPrice = vendPrice.get("sellPrice").toString();
        }catch (Exception ex){

        }

        // The dialog receives an order label, the price, the coin label, the typed quantity, the
        // derived yen text and an empty last argument.
        dialogFragment.setText("売り注文",sellPrice,"TRX",numEditView.getText().toString(),ydMoney.getText().toString(),"");
        // Captured as final so that onConfirm commits exactly the price displayed, even if polling
        // has changed vendPrice since.
        final String dialogPrice = sellPrice;
        dialogFragment.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean flag) {
                dialog.dismiss();
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }
        });
        dialogFragment.show(getFragmentManager(),"EBSOrderRemindDialog");
    }

    /**
     * The first step of submission, a pre-check request. Only a status of "1" moves on to
     * getServerTime, which keeps canTrade set. Any other status or an unparsable body clears
     * canTrade so the user can try again.
     */
    public void clickTradeButton(){
        if (canTrade){
            return;
        }
        // Set before the async request so that a second tap during the round trip returns at the
        // check above.
        canTrade = true;
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/checkadd",new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("1")){
                        getServerTime();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });

    }

    /**
     * Fetches the server time and passes its data string to trade as form_time. On success
     * canTrade stays true until trade's own callback resets it; a parse failure clears it here.
     */
    public void getServerTime(){
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "",new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String formTime = jsonObject.getString("data");
                    trade(formTime);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    /**
     * The parameters are built by plain concatenation from the field texts. vprice is the sell
     * price confirmed in the dialog, and every order from this screen sends type=2.
     */
    public void trade(String formTime) throws JSONException {

        // Example: quantity "10.5", amount "129", confirmed price "12.3" and time "T" give
        // num=10.5&price=129&vprice=12.3&type=2&form_time=T.
        String parameter = "num="+numEditView.getText().toString()+"&price="
                +moneyEditView.getText().toString()+"&vprice="
                +confirmedPrice+"&type=2"+"&form_time="+formTime;
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(),"https://appapi.exchange.example/ajax/vend/add/coin/trx", parameter,new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // The response can arrive after the fragment has been detached; getString and
                // getActivity need an attached fragment, so the flag is cleared and the callback
                // stops.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "1" shows the server message and clears both inputs. Clearing fires
                    // the watchers, which blank the other field and the yen text. Status "0" shows
                    // the message and keeps the input; any other status shows nothing.
                    if(jsonObject.getString("status").equals("1")){
                        BoxAlertDialog.getAlertDialog(getActivity(),jsonObject.getString("msg"),getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    }else if (jsonObject.getString("status").equals("0")){
                        BoxAlertDialog.getAlertDialog(getActivity(),jsonObject.getString("msg"),getString(R.string.ok));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any status and after a parse failure, so the next order is never
                // blocked by this one.
                canTrade = false;
            }
        });
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView must come before editViewInput, because the listeners are attached to the views
        // that initView looks up; inflate is already set, since onCreateView runs earlier.
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-in users refresh their certification flag. For other users the balance is zeroed,
        // the finance data is dropped, and the price is fetched once straight away.
        if(UserHelper.getInstance().getLogin().equals("1")){
            getAuth();
        }else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // Keeps a repeated onResume without an intervening onPause from starting a second polling
        // timer.
        if(mTimer!=null){
            return;
        }
        // The timer is created on resume and cancelled on pause. It fires
        // immediately and then every 1000 ms on a background thread. Logged-in users refresh
        // finance, which chains on to switch and price; others refresh only switch and price.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(UserHelper.getInstance().getLogin().equals("1")){
                    initData();
                }else {
                    getSwitch();
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
        // onResume builds a new one.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Loads the finance data. On status "1" it stores the response, shows trx_balance with up to
     * eight decimals (12.345678912 shows as 12.34567891), and then continues the chain.
     */
    private void initData(){
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("1")){
                        balanceObject = jsonObject;
                        Log.d("trx_finance",jsonObject.toString());
                        double balanceDouble = balanceObject!=null&&balanceObject.getJSONObject("data").get("trx_balance").toString()!="null"?Double.valueOf(balanceObject.getJSONObject("data").get("trx_balance").toString()):0;
                        DecimalFormat df = new DecimalFormat("#.########");
                        balance.setText(df.format(balanceDouble));
                        // "msg" must parse as an object before the switch is refreshed
                        jsonObject.getJSONObject("msg");
                        String coinName = jsonObject.getString("msg");
                        new JSONObject(coinName);
                        // Reached only when status is "1" and both parses of msg succeeded.
                        // Otherwise this tick stops here and the next timer tick retries from the
                        // finance call.
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the first entry of data, keeps its "trx" object, and shows the stopAll overlay unless
     * is_trade equals the string "1". It then continues the chain with getVendPrice.
     */
    public void getSwitch(){
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("1")){
                        JSONArray array = jsonObject.getJSONArray("data");
                        JSONObject object = (JSONObject) array.get(0);
                        btcSwitch = (JSONObject) object.get("trx");
                        // equals compares against the String "1", so the flag must arrive as a
                        // JSON string for the overlay to hide.
                        inflate.findViewById(R.id.stopAll).setVisibility(btcSwitch.get("is_trade").equals("1")?View.GONE:View.VISIBLE);
                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Recomputes the derived field after a price change, from whichever input has focus. With
     * neither focused it does nothing. Writing the other field fires that field's watcher, which
     * returns because currentFocusIndex still names the focused field.
     */
    private void updateTotoalPrice(double priceDouble) {
        if(numEditView.hasFocus()){
            // The yen amount is truncated to an integer: at price 15.7, a quantity of 3 gives
            // 47.1, shown as 47.
            int money = (int)(priceDouble*Double.valueOf(numEditView.getText().toString()));
            moneyEditView.setText(Integer.toString(money));
            ydMoney.setText(moneyEditView.getText()+" JPY");
        }else if (moneyEditView.hasFocus()){
            // At price 12.3, an amount of 1000 gives 81.30081…; formatDecimal floors it to
            // 81.3008, and the total 81.3008 × 12.3 = 999.99984 is shown as 1000 by the "#"
            // pattern.
            double num = Double.valueOf(moneyEditView.getText().toString())/priceDouble;
            DecimalFormat df = new DecimalFormat("#");
            String numstr = big(num);
            if(numstr.split("\\.").length>1){
                if(numstr.split("\\.")[1].length()>4){
                    num = Double.valueOf(numstr.substring(0,numstr.indexOf(".")+5));
                }
            }

            numEditView.setText(formatDecimal(num));
            double total = Double.valueOf(formatDecimal(num))*priceDouble;
            ydMoney.setText(df.format(total)+" JPY");
        }
    }

    /**
     * Final step of each refresh. It stores the price entry, updates the derived field if the
     * price moved, sets the trade limit and the displayed price, and enables or disables selling
     * from btcSwitch.
     */
    public void getVendPrice(){
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getVendPrice/type/curr/coin/trx", new HttpCallBack() {
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("venprice-",jsonObject.toString());
                    if(jsonObject.getString("status").equals("1")){
                        JSONArray array = jsonObject.getJSONArray("data");
                        vendPrice = (JSONObject) array.get(0);
                        double priceDouble = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Only recomputes when a quantity is present and the sellPrice string
                        // differs from the last one seen, so an unchanged price leaves the user's
                        // input alone.
                        if(numEditView.getText().toString().length()!=0){
                            if(!vendPrice.get("sellPrice").toString().equals(coinPrice) ){
                                updateTotoalPrice(priceDouble);
                            }
                        }


                        coinPrice = vendPrice.get("sellPrice").toString();
                        // The limit shown is the smaller of the balance and maxcoin. For example,
                        // a balance of 50 against maxcoin 1000 shows 50 (up to four decimals),
                        // while a balance of 2000 shows "1000" as sent by the server.
                        if(vendPrice!=null&&vendPrice.get("maxcoin")!=null&&Double.parseDouble(balance.getText().toString())<Double.parseDouble(vendPrice.get("maxcoin").toString()) ){
                            double balanceDouble = balanceObject!=null?Double.valueOf(balanceObject.getJSONObject("data").get("trx_balance").toString()):0;
                            DecimalFormat df = new DecimalFormat("#.####");
                            tradeLimit.setText(df.format(balanceDouble));
                        }else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }


                        // The price is formatted with grouping and at most decimal_count fraction
                        // digits taken from StringHelper for the "trx"/"vend" pair, then passed
                        // through StringHelper.buling.
                        int decimal_count = Integer.parseInt(StringHelper.getCoinDecimalCount("trx","vend"));
                        DecimalFormat decimalFormat = new DecimalFormat();
                        decimalFormat.setMaximumFractionDigits(decimal_count);
                        decimalFormat.setGroupingSize(3);
                        String pointText = StringHelper.getPoint(String.valueOf(priceDouble),decimal_count);
                        price.setText(decimalFormat.format(Double.valueOf(pointText)));
                        price.setText(StringHelper.buling(price.getText().toString(),"trx"));
                        // Selling is enabled only after a switch response has been received and
                        // is_trade_sell is the string "1".
                        if(btcSwitch!=null&&btcSwitch.get("is_trade_sell").equals("1")){
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            tradeBtn.setText("売る");
                            // scaleX is the remaining fraction and scaleChange is one unit of
                            // totTime. For example, surTime 30 and totTime 60 give an animation
                            // from 0.5167 down to 0.5.
                            float scaleX = Float.valueOf(vendPrice.get("surTime").toString())/Float.valueOf(vendPrice.get("totTime").toString());
                            float scaleChange = 1/Float.valueOf(vendPrice.get("totTime").toString());
                            // Stored in UserHelper so that the click handlers can refuse orders
                            // when the rate reaches 0.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(scaleX));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration( vendPrice.get("totTime").toString());


                            // Shrinks the bar horizontally toward the parent's right edge over
                            // 1000 ms, the same length as a timer tick. setFillAfter keeps the
                            // reduced width until the next tick.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX+scaleChange,scaleX,1f,1f,Animation.RELATIVE_TO_PARENT, 1.0f,
                                    Animation.ABSOLUTE, 1.0f);
                            scaleAnimation.setDuration(1000);
                            scaleAnimation.setFillAfter(true);
                            AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            colorTradeBtn.startAnimation(scaleAnimation);
                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        }else {
                            // Disabled state: any typed input is cleared (which fires the
                            // watchers), both inputs are locked, and the countdown bar is hidden.
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
                            if(numEditView.getText().length()>0||moneyEditView.getText().length()>0){
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                            colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats a number with comma grouping and two decimals truncated toward zero. Positive values
     * below 0.1 skip formatting and are returned as Double.toString.
     */
    public static String formatNumberWithCommaSplit(double d) {
        String s = "";
        String resut = "";
        // Negative values get a "-" prefix here and are grouped from their absolute integer part
        // below; for example, -1234.5 becomes "-1,234.50".
        if (d < 0) {
            resut ="-";
        }  else if(d!=0&&d<0.1) {
            s =""+d;
            return s;
        }
        // The appended zeros make sure there are two characters after the point for the substring.
        // For example, 1234567.891 becomes "1234567.89…", and the decimals taken are "89".
        s=  BigDecimal.valueOf(d).setScale(2, RoundingMode.DOWN).toPlainString()+"00000000000000000";

        int decilmalIndex = s.lastIndexOf(".");
        String decilmalStr = s.substring(decilmalIndex+1,decilmalIndex+3);
        long lo = Math.abs((long) d);
        s = lo + "";
        // For "1234567", mo is 1 and exc is 2, so the loop produces "1," then "234," and "567,",
        // giving "1,234,567.89" once the trailing comma is removed. Zero gives "0.00".
        int mo = s.length() % 3;
        int exc = s.length() / 3;
        if (mo > 0) {
            resut+= s.substring(0, mo) + ",";
        }
        for (int i = 0; i < exc; i++) {
            int start = i * 3 + mo;
            int end = start + 3;
            resut+= s.substring(start, end) + ",";
        }
//    截取
        if(resut.length()>1){
            // Drops the trailing comma left by the last group.
            resut = resut.substring(0,resut.length()-1);
        }
        return resut+"."+decilmalStr;
    }

    /**
     * Attaches focus listeners that set currentFocusIndex and the highlight, plus watchers that
     * validate the input and derive the other field.
     */
    public void editViewInput(){

        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Marks the quantity field as the source for the watchers and switches between the
                // highlighted and the plain background.
                if(focused){
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean focused) {
                if(focused){
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        // Quantity watcher: it normalises the text, validates it against mincoin, maxcoin and the
        // balance, then writes the truncated yen amount into the money field.
        numEditView.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.d("",s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.d("",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s){
                Log.d("",s.toString());

                try {
                    // Index 2 means the money field is being edited and this change came from its
                    // watcher; index 0 means no field has had focus yet.
                    if(currentFocusIndex==2||currentFocusIndex==0){
                        return;
                    }
                    numError.setText("");
                    // A leading point clears the field. The resulting empty text re-enters this
                    // watcher, which clears the money field.
                    if (s.toString().startsWith(".")){
                        numEditView.setText("");
                        return;
                    }
                    // A leading zero without a point collapses to "0"; for example, "05" becomes
                    // "0".
                    if(!s.toString().contains(".")&&s.toString().startsWith("0")&&s.toString().length()>=2){
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }
                    // Extra decimals are cut rather than rounded, so "1.23456" becomes "1.2345".
                    if(s.toString().contains(".")){
                        if(s.toString().split("\\.").length>1){
                            if(s.toString().split("\\.")[1].length()>4){
                                numEditView.setText(s.toString().substring(0,s.toString().indexOf(".")+5));
                                numEditView.setSelection(numEditView.getText().length());
                            }
                        }
                    }

                    if (s.toString().equals("")){
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if(numError.getText().length()>0){
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }else {
                            numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        }
                        return;
                    }
                    // Returns from the whole method, so nothing is validated or derived before the
                    // first price response.
                    if (vendPrice==null){
                        return;
                    }
                    double min_coin = Double.valueOf(vendPrice.get("mincoin").toString());
                    double max_coin = Double.valueOf(vendPrice.get("maxcoin").toString());
                    String mincoin = vendPrice.get("mincoin").toString();
                    double balanceDouble = balanceObject!=null&&balanceObject.getJSONObject("data")!=null?Double.valueOf(balanceObject.getJSONObject("data").get("trx_balance").toString()):0;
                    double numDouble = Double.valueOf(numEditView.getText().toString());
                    Double.valueOf(vendPrice.get("sellPrice").toString());
                    // The branches are tested in order and the first match wins. With mincoin 10,
                    // maxcoin 1000 and a balance of 5, a quantity of 20 hits the first branch and
                    // 3 hits the second. With a balance of 500, 2000 exceeds maxcoin and 600
                    // exceeds the balance.
                    if(balanceDouble<min_coin&&numDouble>min_coin){
                        numError.setText("残高不足です");
                    }else if(balanceDouble<min_coin&&numDouble<min_coin){
                        numError.setText("取引可能数量は"+mincoin+"TRX以上です");
                    }else if(Double.parseDouble(s.toString())>max_coin){
                        numError.setText("取引可能数量を超えています");
                    }else if(Double.valueOf(s.toString())<min_coin ){
                        numError.setText("取引可能数量は"+mincoin+"TRX以上です");
                    }else if (numDouble>balanceDouble){
                        numError.setText("取引可能数量を超えています");
                    }else if (numDouble<min_coin){
                        numError.setText("取引可能数量は"+mincoin+"TRX以上です");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (s.toString().equals("00")){
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                }else {
                    try {

                        // At price 15.7, a quantity of 3 yields 47.1, truncated to 47. Writing the
                        // money field fires its watcher, which returns because currentFocusIndex
                        // is 1.
                        int money = (int)(Double.valueOf(vendPrice.get("sellPrice").toString())*Double.valueOf(numEditView.getText().toString()));
                        moneyEditView.setText(Integer.toString(money));
                        ydMoney.setText(moneyEditView.getText()+" JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The border reflects whether any error text was set during this pass.
                if(numError.getText().length()>0){
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                }else {
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }
            }
        });

        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Marks the money field as the source, so the quantity watcher ignores the
                // quantity that this field's watcher writes.
                if(focused){
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        // Money watcher: it validates the yen amount by converting it to a quantity at the current
        // sell price, then writes that quantity, floored to four decimals, into the quantity
        // field.
        moneyEditView.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.d("",s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.d("",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s){
                Log.d("",s.toString());

                // Unlike the quantity watcher, this one also runs while currentFocusIndex is 0.
                if(currentFocusIndex==1){
                    return;
                }
                numError.setText("");
                if (s.toString().startsWith(".")){
                    moneyEditView.setText("");
                    return;
                }
                if(!s.toString().contains(".")&&s.toString().startsWith("0")&&s.toString().length()>=2){
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }
                if (s.toString().equals("")){
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if(numError.getText().length()>0){
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    }else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    }
                    return;
                }
                if (s.toString().equals("00")){
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }else {

                    try {
                        // Returns from the method, so until a price arrives an amount produces no
                        // derived quantity.
                        if (vendPrice==null){
                            return;
                        }
                        double min_coin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double max_coin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String mincoinStr = vendPrice.get("mincoin").toString();

                        double balanceDouble = 0;
                        if (balanceObject!=null){
                            balanceDouble = Double.valueOf(balanceObject.getJSONObject("data").get("trx_balance").toString());
                        }

                        double numDouble = Double.valueOf(moneyEditView.getText().toString());
                        double priceDouble = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Quantity equivalent of the typed amount at the current sell price.
                        double numDouble2 = Double.valueOf(moneyEditView.getText().toString())/Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Branches are tested in order, mostly in yen. At price 12.3 and mincoin
                        // 10, the minimum amount is 123, so 100 hits the first branch. With a
                        // balance of 5, an amount of 200 hits the second branch.
                        if (numDouble<min_coin*priceDouble){
                            numError.setText("取引可能数量は"+mincoinStr+"TRX以上です");
                        }else if (balanceDouble<min_coin&&numDouble>min_coin*priceDouble){
                            numError.setText("残高不足です");
                        }else if (numDouble2>max_coin){
                            numError.setText("注文可能数量を超えています");
                        }else if (numDouble2<min_coin){
                            numError.setText("取引可能数量は"+mincoinStr+"TRX以上です");
                        }
                        else if (numDouble>balanceDouble*priceDouble){
                            numError.setText("取引可能数量を超えています");
                        } else if(balanceDouble<min_coin&&numDouble<min_coin*priceDouble ){
                            numError.setText("取引可能数量は"+mincoinStr+"TRX以上です");
                        }

                        // The error border is applied to the quantity field, since numError is the
                        // message that this validation sets.
                        if(numError.getText().length()>0){
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }else {
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }
                        DecimalFormat df = new DecimalFormat("#");
                        String numstr = big(numDouble2);
                        if(numstr.split("\\.").length>1){
                            if(numstr.split("\\.")[1].length()>4){
                                numDouble2 = Double.valueOf(numstr.substring(0,numstr.indexOf(".")+5));
                            }
                        }
                        // At price 12.3, an amount of 200 gives 16.2601626…, written as "16.2601".
                        // The yen text becomes 16.2601 × 12.3 = 199.99923, shown as 200.
                        numEditView.setText(formatDecimal(numDouble2));
                        double ye = Double.valueOf(formatDecimal(numDouble2))*Double.valueOf(vendPrice.get("sellPrice").toString());
                        ydMoney.setText(df.format(ye)+" JPY");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Formats with a US decimal point, no grouping and at most four decimals rounded toward
     * negative infinity, with no trailing zeros. For example, 1234.56789 gives "1234.5678", 2.5
     * gives "2.5" and -1.23456 gives "-1.2346".
     */
    public static String formatDecimal(double dVal) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(4);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        String s = df.format(dVal);
        return s;
    }



    /**
     * Uses the default locale without grouping and that format's default of three fraction digits;
     * for example, 81.30081 gives "81.301".
     */
    private static String big(double price) {
        NumberFormat formater = NumberFormat.getInstance();
        formater.setGroupingUsed(false);
        return formater.format(price);
    }

    private void initCtrl() {

    }

    /**
     * Looks up the views used by the rest of the fragment, builds the two link texts under the
     * price, and builds the clickable KYC hint.
     */
    private void initView() {
        numEditView = (EditText)inflate.findViewById(R.id.numEditView);
        moneyEditView = (EditText)inflate.findViewById(R.id.moneyEditView);
        numError = (TextView)inflate.findViewById(R.id.numError);
        moneyError = (TextView)inflate.findViewById(R.id.moneyError);
        authText = (TextView)inflate.findViewById(R.id.authText);
        balance = (TextView)inflate.findViewById(R.id.balance);
        tradeLimit = (TextView)inflate.findViewById(R.id.tradeLimit);
        price = (TextView)inflate.findViewById(R.id.price);
        ydMoney = (TextView)inflate.findViewById(R.id.ydMoney);
        TextView memo1 = (TextView)inflate.findViewById(R.id.memo1);
        // Characters 21 to 23 (the end index is exclusive) are styled and open the given page in a
        // browser through ACTION_VIEW. The offsets must stay inside the string if the text
        // changes.
        setGreenLink(memo1,21,24,"日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Intent i = new Intent("android.intent.action.VIEW");
                Uri u = Uri.parse("https://jvcea.or.jp/refer_rate/");
                i.setData(u);
                startActivity(i);
            }
        },R.color.green);

        TextView memo2 = (TextView)inflate.findViewById(R.id.memo2);
        memo2.setVisibility(View.GONE);
        // memo2 is hidden, but its span still switches MainActivity to option index 1 when tapped.
        setGreenLink(memo2,12,15,"【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        },R.color.green);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };
        SpannableStringBuilder kycText = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // The first four characters are red, underlined and open KycFormActivity.
        // LinkMovementMethod is needed for a ClickableSpan to receive taps.
        kycText.setSpan(clickableSpan,0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        kycText.setSpan(foregroundColorSpan,0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        kycText.setSpan( new UnderlineSpan(),0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(kycText);
        setErrorBorder();

    }



    public void setErrorBorder(){
    }

    /**
     * Applies underline, the colour resource and the click span over the same start and end range,
     * where start is inclusive and end is exclusive. Without the movement method the span would
     * not react to taps.
     */
    public void setGreenLink(TextView textView,int start,int end,String content, ClickableSpan span,int color){
        SpannableStringBuilder spanInfo = new SpannableStringBuilder(content);
        spanInfo.setSpan( new UnderlineSpan(),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
        spanInfo.setSpan(colorSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanInfo.setSpan(span,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanInfo);
    }

    /**
     * Refreshes the certification flag that the click handlers compare with "1". Any parse
     * failure, including a null data object, is swallowed and the previous flag is kept.
     */
    private void getAuth(){
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/user", new HttpCallBack() {
            public void httpCallBack(String result) {
                try {
                    UserBean userBean = new Gson().fromJson(result,UserBean.class);
                    UserHelper.setCertification(userBean.getData().getAuth());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
