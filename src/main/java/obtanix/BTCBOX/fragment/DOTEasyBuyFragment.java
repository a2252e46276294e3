/*
 * Lets a user buy DOT at a server-quoted price by typing either a coin quantity or a yen amount.
 * The other field is filled in for them. onResume starts a one-second Timer whose request chain
 * (initData, getSwitch, getVendPrice) refreshes the balance, the trade switch and the buy price
 * into balanceObject, btcSwitch and vendPrice. The two TextWatchers read those fields to
 * cross-fill the inputs and set the error texts. A buy button opens a confirmation dialog, and
 * confirming runs clickTradeButton, getServerTime and trade as a chain of async requests guarded
 * by canTrade. onCreateView must run before onActivityCreated, which binds the views that the
 * watchers and callbacks use, and onPause stops the timer.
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
import android.text.Spannable;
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
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.KycFormActivity;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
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

public class DOTEasyBuyFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its single string argument.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";

    PullToRefreshListView toRefreshListView;
    /**
     * The "dot" entry of the getSwitch response. It stays null until the first successful
     * getSwitch, and getVendPrice treats null the same as buying being switched off.
     */
    JSONObject btcSwitch;
    /**
     * True while an order request chain is running. Both tradeClick and the dialog's confirm
     * handler check it before starting a new chain.
     */
    boolean canTrade = false;
    private TextView price;
    Button tradeBtn;
    /**
     * First element of the getVendPrice data array, holding buyPrice, mincoin, maxcoin, surTime
     * and totTime. It is null until the first price arrives, and both watchers stop validating
     * while it is null.
     */
    private  JSONObject vendPrice;
    /**
     * Whole finance response whose data.cny_balance is the yen balance. onResume sets it to null
     * when logged out, so every affordability check then works from a balance of zero.
     */
    private  JSONObject balanceObject;
    /**
     * Non-null exactly while a refresh timer is scheduled between onResume and onPause.
     */
    private Timer mTimer;
    /**
     * Last buyPrice string seen by getVendPrice, compared with each new price so the inputs are
     * recalculated only when the price actually changes.
     */
    private String coinPrice;
    /**
     * Price shown in the confirmation dialog at the moment the user confirmed; trade sends it as
     * vprice.
     */
    private String confirmedPrice;
    private TextView balance;

    private EditText moneyEditView;
    private TextView tradeLimit;
    private TextView authText;
    private TextView moneyError;
    private TextView numError;
    private TextView ydMoney;
    private Button colorTradeBtn;

    private  EditText numEditView;
    private  View inflate;
    /**
     * 1 after the quantity field last gained focus, 2 after the yen field did. Each watcher
     * returns at once while the other field owns the focus, so text that one watcher writes into
     * the other field does not trigger a recalculation back. It starts at 0, when both watchers
     * run.
     */
    private int  currentFocusIndex ;
    public DOTEasyBuyFragment() {


    }
    /**
     * Creates the fragment with its one argument stored under TABLAYOUT_FRAGMENT, as fragments
     * must be rebuilt from arguments rather than constructor parameters.
     */
    public static DOTEasyBuyFragment newInstance(String param1) {
        DOTEasyBuyFragment fragment = new DOTEasyBuyFragment();
        Bundle args = new Bundle();
        args.putString(TABLAYOUT_FRAGMENT, param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field because initView and the getSwitch callback later look
        // views up through it.
        inflate = inflater.inflate(R.layout.activity_ebs_dot_buy, null);
        colorTradeBtn = (Button)inflate.findViewById(R.id.colorTradeBtn);
        // A click reaches tradeClick only if the user is logged in, certification is "1", neither
        // error text is set, both fields hold text and the stored EBS duration rate parses to a
        // non-zero number. getVendPrice writes that rate as surTime / totTime, so for surTime 30
        // and totTime 60 it is 0.5, while surTime 0 gives 0.0 and the click is ignored. Any
        // RuntimeException while parsing, such as a missing or malformed rate, also drops the
        // click silently.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not logged in: the login screen opens and nothing else happens.
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    //判断判断是否有登录
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return; //numtext为空
                        }
                        //0的时候点击没反应
                        double ebsDuration;
                        try {
                            ebsDuration = Double.parseDouble(UserHelper.getInstance().getEbsDurationRate());
                        } catch (RuntimeException e) {
                            return;
                        }

                        if (ebsDuration == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        // Logged in but not verified: the clickable notice that links to the
                        // identity form is shown instead.
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Runs the same login, certification, error, empty-field and duration-rate checks as
        // colorTradeBtn, so either button leads to the same tradeClick.
        tradeBtn = (Button)inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    //判断判断是否有登录
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return; //numtext为空
                        }
                        //0的时候点击没反應
                        double ebsDuration;
                        try {
                            ebsDuration = Double.parseDouble(UserHelper.getInstance().getEbsDurationRate());
                        } catch (RuntimeException e) {
                            return;
                        }
                        if (ebsDuration == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // Opens JpyRecharge only for a logged-in, verified user; otherwise it sends the user to
        // login or reveals the verification notice, like the buy buttons.
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    //判断判断是否有登录
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        Intent jpyActivity = new Intent(getActivity(),JpyRecharge.class);
                        startActivity(jpyActivity);
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        return inflate;
    }
    /**
     * Skips while an order is in flight: canTrade is set when the order is confirmed in
     * clickTradeButton() and cleared when the chain stops early or the order response arrives, so a
     * second confirm cannot send a duplicate order.
     */
    public void tradeClick(){
        if(canTrade){
            return;
        }
        String  numString= numEditView.getText().toString();
        String  priceString= moneyEditView.getText().toString();
        // Only numError is rechecked here; the button listeners have already rejected a set
        // moneyError before calling.
        if (numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) {
            return; //numtext为空
        } else if (!numError.getText().toString().equals("")) {
            return;
        }
        final EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
        // The price stays an empty string when vendPrice is null or lacks buyPrice, because any
        // exception is swallowed. The dialog then shows no price, and that empty string becomes
        // confirmedPrice.
        String  buyPrice = "";
        try {
            buyPrice = vendPrice.get("buyPrice").toString();
        }catch (Exception e ){

        }
        // The dialog receives the buy-order title, the captured price, the coin label, the typed
        // quantity and the current ydMoney estimate text.
        dialog.setText(
                "買い注文",
                buyPrice,
                "DOT",
                numEditView.getText().toString(),
                ydMoney.getText().toString(),
              "");
        // A final copy lets the listener capture the price, so the order carries the price the
        // user saw even if the timer refreshes vendPrice while the dialog is open.
        final String dialogPrice = buyPrice;
        dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment currentDiloag) {
                currentDiloag.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment currentDiloag, boolean checkBoxCheck) {
                currentDiloag.dismiss();
                // Checked again because tradeClick builds a new dialog on every tap while no chain
                // runs. Two quick taps can open two dialogs, and only the first confirm may start
                // an order.
                if(canTrade){
                    return;
                }
                confirmedPrice = dialogPrice;
                clickTradeButton();

            }
        });
        dialog.show( getFragmentManager(), "EBSOrderRemindDialog");
    }

    /**
     * 确认提交
     */
    public void clickTradeButton() {
        // Set before the first request so further confirms are ignored. Each failing step below
        // clears it again, and the order response clears it at the end.
        canTrade = true;
        //这里同理 执行 取引可否判断
        String  url = "https://appapi.tradeapp.example/ajax/vend/checkadd";
        // Checks whether buying is allowed. Only status "1" continues to the server-time step; any
        // other status or an unparsable body ends the chain and clears canTrade.
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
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
     * Posts an empty body and passes the response's "data" string to trade as the form time. A
     * JSONException here, including one trade is declared to throw, ends the chain and clears
     * canTrade.
     */
    public void  getServerTime(){
        String  url = "https://appapi.tradeapp.example/ajax/trade/servertime";
        HttpUtil.AsyncPostRequest(getActivity(), url, "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {

                try {
                    Log.d("ttg",result.toString());
                    final JSONObject jsonObject = new JSONObject(result);
                    String formTime = jsonObject.getString("data");
                    Log.d("ttg",formTime);
                    trade(formTime);

                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }
            }
        });
    }

    /**
     * Reads both fields at send time, so edits made while the check and time requests were pending
     * are included in the order.
     */
    public void  trade(String formTime) throws JSONException {
        String numString = numEditView.getText().toString();
        String priceString = moneyEditView.getText().toString();
        String vprice = confirmedPrice;

        // form_time is the server time fetched just before, not the device clock. num and price
        // are the raw field texts, and vprice is the price confirmed in the dialog.
        String postString = "num="+ numString+"&price="+priceString+"&vprice="+vprice+"&type=1&form_time=" + formTime;

        // Kept raised until the order response arrives, so no second order can start in between.
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/add/coin/dot", postString, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // A detached fragment cannot use getActivity or getString, so a late response only
                // lowers the guard.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // On success the server message is shown and both fields are emptied. The
                    // TextWatchers then also reset the estimate to its placeholder.
                    if (jsonObject.getString("status").equals("1")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (jsonObject.getString("status").equals("0")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after every parsed or failed response while attached, which reopens
                // ordering.
                canTrade = false;
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must bind the views before editViewInput attaches listeners to them. onResume,
        // which runs after this, also relies on balance being bound.
        this.initView();
        initCtrl();
        this.editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前状态如果已经登录
        if (UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else { //没登录
            // When logged out, the balance reads 0 and balanceObject is dropped so the limits use
            // a zero balance. One immediate price request fills the screen before the first tick.
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }

        // Only one timer runs at a time, however often onResume runs; onPause cancels it. It fires at once and then
        // every 1000 ms. Logged in, each tick runs initData, getSwitch, then getVendPrice. Logged
        // out, it skips the balance and goes straight to getSwitch.
        if (mTimer!= null) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Login is checked on every tick, so logging in or out while the screen is visible
                // switches the chain on the next second.
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    initData();
                } else {
                    getSwitch();
                }
            }
        }, 0, 1000);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field, not just cancelling, is what lets the next onResume pass its guard
        // and schedule a fresh timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Requests the yen balance. Only status "1" stores it and continues to getSwitch, so a failed
     * balance request also skips the switch and price refresh for that tick.
     */
    private void initData() {
        //获取余额
        String getBalanceUrl = "https://appapi.tradeapp.example/ajax/user/finance/";
        HttpUtil.AsyncGetRequest(getActivity(), getBalanceUrl, new HttpCallBack() {
            @Override
            public void httpCallBack(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getString("status").equals("1")) {
                        balanceObject = jsonObject;
                        int cnyBalance = 0;
                        if (balanceObject != null) {
                            // cny_balance is parsed as a number and shown without its fraction.
                            cnyBalance = (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        balance.setText(Integer.toString(cnyBalance));

                        // msg is read as a JSON object and also reparsed from its string form. If
                        // msg is not an object, the JSONException skips getSwitch for this tick
                        // after the balance text has already been updated.
                        Object msg_status = jsonObject.getJSONObject("msg");
                        String msg = jsonObject.getString("msg");
                        JSONObject object = new JSONObject(msg);

                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reads data[0].dot into btcSwitch and then refreshes the price. is_trade must equal the
     * string "1" to hide the stopAll banner, since org.json would return a numeric 1 as an
     * Integer, which is not equal to "1".
     */
    public void getSwitch() {
        String url = "https://appapi.tradeapp.example/ajax/vend/getSwitch";
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {
            @Override
            public void httpCallBack(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    Log.d("trade_switch-", jsonObject.toString());
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        JSONObject object = (JSONObject) data.get(0);
                        btcSwitch = (JSONObject) object.get("dot");
                        inflate.findViewById(R.id.stopAll).setVisibility(btcSwitch.get("is_trade").equals("1")? View.GONE : View.VISIBLE);

                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the current DOT buy price with its limits and timing. It updates the inputs, the
     * trade limit, the shown price and the countdown animation, and stores the timing rate the
     * buttons check.
     */
    public void getVendPrice(){
        String  vendPriceUrl = "https://appapi.tradeapp.example/ajax/vend/getVendPrice/type/curr/coin/dot";
        HttpUtil.AsyncGetRequest(getActivity(), vendPriceUrl, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        vendPrice = (JSONObject) data.get(0);
                        double buyPriceValue = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // Recalculates only when a quantity is entered and the price differs from
                        // coinPrice. Because coinPrice starts null, the first price after a
                        // quantity is typed always triggers a recalculation.
                        if (numEditView.getText().toString().length() != 0) {
                            if (!vendPrice.get("buyPrice").toString().equals(coinPrice)) {//versus 一样的话不用刷新
                                //money从新计算
                                updateTotoalPrice(vendPrice.get("buyPrice").toString());
                            }
                        }
                        coinPrice = vendPrice.get("buyPrice").toString();
                        double cnyBalance = 0;
                        // Coins affordable with the whole balance. For example, 10000 yen at a
                        // price of 3000 gives 3.3333…; it stays 0 when logged out.
                        if (balanceObject != null) {
                            cnyBalance =Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPriceValue;
                        }

                        // Floors to at most four decimals with no grouping, so 3.33339 is shown as
                        // 3.3333 rather than rounded up.
                        final DecimalFormat formatNum = new DecimalFormat("#.####");
                        formatNum.setMaximumFractionDigits(4);
                        formatNum.setGroupingSize(0);
                        formatNum.setRoundingMode(RoundingMode.FLOOR);
                        // The limit shown is the smaller of the affordable amount and maxcoin;
                        // maxcoin is shown as the raw server string.
                        if (cnyBalance < Double.parseDouble(vendPrice.get("maxcoin").toString())) //当前金额 不超过数量
                            tradeLimit.setText(formatNum.format(cnyBalance));
                        else
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());

                        String getVendPriceCoin = "dot";
                        // The number of decimals for the price comes from StringHelper for this
                        // coin. The price is formatted with at most that many fraction digits and
                        // groups of three, and the result is then passed through
                        // StringHelper.buling, which sets the text again.
                        int decimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount(getVendPriceCoin,"vend"));
                        DecimalFormat format = new DecimalFormat();
                        format.setMaximumFractionDigits(decimalCount);
                        format.setGroupingSize(3);
                        String point = StringHelper.getPoint(String.valueOf(buyPriceValue), decimalCount);
                        Log.d("decimalCount23","" + decimalCount);
                        Log.d("decimalCount23","" + point);
                        Log.d("decimalCount23",format.format(Double.valueOf(point)));
                        price.setText(format.format(Double.valueOf(point)));
                        price.setText(StringHelper.buling("" + price.getText().toString(), "dot"));

                        // Buying is enabled only when btcSwitch has arrived and its is_trade_buy
                        // equals the string "1".
                        if (btcSwitch != null && btcSwitch.get("is_trade_buy").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if(isAdded())
                            colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            tradeBtn.setText("買う");
                            // startRate is the remaining share surTime / totTime, and endRate is
                            // the share of a single unit of totTime. For surTime 30 and totTime 60
                            // they are 0.5 and about 0.0167.
                            float startRate = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float endRate = 1/Float.valueOf(vendPrice.get("totTime").toString());
                            // These values are stored for the button listeners, which refuse to
                            // trade once the stored rate is zero.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(startRate));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());

                            // Scales only horizontally from startRate + endRate down to startRate
                            // over 1000 ms, matching the timer period. The bar therefore shrinks
                            // by one unit's share each tick; with the example values it goes from
                            // about 0.5167 to 0.5.
                            Animation anim = new ScaleAnimation(startRate+endRate, startRate, 1, 1, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 1);
                            anim.setDuration(1000);
                            // Fill-after holds the final width until the next tick replaces the
                            // animation.
                            anim.setFillAfter(true);
                            if(isAdded()){
                                final Animation shake =  AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }
                            colorTradeBtn.startAnimation(anim);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            // With buying off, the inputs are emptied (which runs the watchers),
                            // greyed and disabled, and the coloured button is hidden.
                            tradeBtn.setText("取引停止中");
                            if(isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            colorTradeBtn.setVisibility(View.GONE);
                            if(numEditView.getText().toString().length() > 0 || moneyEditView.getText().toString().length()  > 0){
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                            moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from getVendPrice when the price changes while a quantity is entered, and updates
     * whichever field the user is not typing in. With neither field focused it changes nothing.
     */
    private  void  updateTotoalPrice(String buyPrice) {
        BigDecimal bdBuyPrice;
        BigDecimal bdNum;
        bdBuyPrice = new BigDecimal(buyPrice);
        bdNum = new BigDecimal(numEditView.getText().toString());
        if(numEditView.hasFocus()){
            // With the quantity field focused, the yen amount is price × quantity rounded up to
            // whole yen. For a product of 617.25, whose text still contains a point after
            // StringHelper.subZeroAndDot, 1 is added and the cast gives 618.
            double tatalPriceDouble = bdBuyPrice.multiply(bdNum).doubleValue();
            String priceString = "" + tatalPriceDouble;
            priceString = StringHelper.subZeroAndDot(priceString);
            if(priceString.contains(".")){
                tatalPriceDouble += 1;

            }
            tatalPriceDouble = (int)tatalPriceDouble;
            // Writing the yen field here does not loop back, because the yen watcher returns while
            // currentFocusIndex is 1.
            moneyEditView.setText(""+(int)tatalPriceDouble);
            moneyEditView.setSelection(moneyEditView.getText().length());
            ydMoney.setText(moneyEditView.getText() + " JPY");
        } else if(moneyEditView.hasFocus()){
            // With the yen field focused, the quantity is yen / price cut to four decimals. For
            // example, 1000 yen at 3000 gives 0.3333, and the estimate 0.3333 × 3000 = 999.9 is
            // shown as 1000 by the "#" format's default half-even rounding.
            double tatalNumDouble = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(buyPrice);
            String orignNum = big(tatalNumDouble);
            if(orignNum.split("\\.").length > 1 && orignNum.split("\\.")[1].length() > 4){
                tatalNumDouble= Double.valueOf(orignNum.substring(0,orignNum.indexOf(".") + 5));
            }
            numEditView.setText(formatDecimal(tatalNumDouble));
            tatalNumDouble = Double.valueOf(formatDecimal(tatalNumDouble)) * Double.valueOf(buyPrice);
            DecimalFormat decimalFormat=new DecimalFormat("#");//格式化小数
            ydMoney.setText(decimalFormat.format(tatalNumDouble) + " JPY");
        }
    }

    /**
     * Formats a number with comma thousands separators and exactly two truncated decimals. For
     * example, 1234567.891 becomes "1,234,567.89", -1234.5 becomes "-1,234.50" and 0 becomes
     * "0.00". Positive values below 0.1 are returned unformatted via String.valueOf.
     */
    public static String formatNumberWithCommaSplit(double number)
    {
        String groupSymbol = ",";// 千分位符号
        String dotSymbol = ".";// 小数点符号
        StringBuffer sb = new StringBuffer();
        String returnString = "";
        if (number < 0)
        {
            sb.append("-");
        }
        else if (number != 0.0 && number < 0.1)
        {
            return String.valueOf(number);
        }
        // Truncates to two decimals with DOWN; the zero padding guarantees at least two characters
        // after the point for the substring below.
        String source = BigDecimal.valueOf(number).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";

        int scale = source.lastIndexOf(".");
        String destX_1 = source.substring(scale + 1, scale + 3);

        // The integer part is taken as an absolute value because the sign was already appended to
        // sb.
        String dest = String.valueOf(Math.abs((long) number));
        // sn is the length of the leading short group and sl the number of full three-digit
        // groups. For "1234567" they are 1 and 2, giving "1," then "234," then "567,".
        int sn = dest.length() % 3;
        int sl = dest.length() / 3;
        String substring = "";
        int twoLoop = 0;
        if (sn > 0)
        {
            substring = dest.substring(0, sn) + groupSymbol;// 不足三位加千分号
        }
        for (twoLoop = 0; twoLoop < sl; twoLoop++)
        {
            int mod = sn + (twoLoop * 3);
            substring += dest.substring(mod, mod + 3) + groupSymbol;// 每三位加千分号

        }
        // Drops the trailing separator left by the loop, so "1,234,567," becomes "1,234,567".
        if (substring.length() > 1)
        {
            returnString = substring.substring(0, substring.length() - 1);
        }
        else
        {
            returnString = substring;
        }
        sb.append(returnString + dotSymbol + destX_1);
        return sb.toString();
    }

    public void editViewInput(){
        // The quantity watcher cleans the typed text, validates it against the limits and the
        // balance, and fills the yen field and the estimate.
        numEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("",s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("",s.toString());


                try {
                // The yen watcher writes this field while it owns the focus, so the quantity
                // watcher stays out of the way then.
                if (currentFocusIndex == 2) return;
                // A leading point is cleared, and an integer with a leading zero such as "05"
                // collapses to "0".
                if (s.toString().startsWith(".")) {
                    numEditView.setText("");
                    return;
                } else  if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2 ) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());

                }

                // More than four decimals are cut, so "1.23456" becomes "1.2345".
                if(s.toString().contains(".") && s.toString().split("\\.").length > 1 && s.toString().split("\\.")[1].length() > 4) {
                   numEditView.setText(s.toString().substring(0, s.toString().indexOf(".") + 5));
                   numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // Both errors are reset on every edit and recomputed below, so a message
                    // disappears as soon as the input becomes valid.
                    numError.setText("");
                    moneyError.setText("");

                    // An emptied quantity empties the yen field and shows the placeholder
                    // estimate.
                    if (s.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-" + "JPY");
                        if (numError.getText().toString().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        return;
                    }

                    // Without a price the whole method returns here, so neither validation nor the
                    // yen fill-in runs.
                    if (vendPrice == null) return;
                    double lower_limitDouble = Double.valueOf(vendPrice.get("mincoin").toString());
                    double higher_limitDouble = Double.valueOf(vendPrice.get("maxcoin").toString());
                    String lower_limit = vendPrice.get("mincoin").toString();
                    double tatalPrice = 0;
                    double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                    // Affordable coins are the balance divided by the price, or 0 when there is no
                    // balance, for example when logged out.
                    if (balanceObject != null) {
                        tatalPrice = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                    }
                    double finalTotalPrice = tatalPrice;
                    double captilaVal = Double.valueOf(numEditView.getText().toString());
                    // The first matching branch sets the message. Take mincoin 0.1, maxcoin 100
                    // and price 1000: with a 5000 yen balance (5 coins), typing 6 hits the
                    // amount-exceeded branch. With a 50 yen balance (0.05 coins), typing 0.2 gives
                    // insufficient balance and typing 0.05 gives the minimum-quantity message.
                    if (finalTotalPrice > lower_limitDouble && finalTotalPrice < higher_limitDouble && captilaVal > finalTotalPrice) {
                        moneyError.setText("取引可能金額を超えています");
                    } else if (finalTotalPrice < lower_limitDouble && captilaVal > lower_limitDouble) {
                        moneyError.setText("残高不足です");
                    } else if (finalTotalPrice < lower_limitDouble && captilaVal < lower_limitDouble) {
                        numError.setText("取引可能数量は" + lower_limit + "DOT" + "以上です");
                    } else if (Double.parseDouble(s.toString()) > higher_limitDouble) {
                        numError.setText("注文可能数量を超えています");
                    } else if (Double.valueOf(s.toString()) < lower_limitDouble) {
                        numError.setText("取引可能数量は" + lower_limit + "DOT" + "以上です");
                    } else if (captilaVal > finalTotalPrice) {
                        numError.setText("取引可能数量は" + lower_limit + "DOT" + "以上です");
                    } else if (captilaVal < lower_limitDouble) {
                        numError.setText("取引可能数量は" + lower_limit + "DOT" + "以上です");
                    }
                    // Only the yen field's border reflects moneyError here; the quantity border is
                    // set at the end.
                    if (moneyError.getText().toString().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                    }
                    numEditView.setSelection(numEditView.getText().toString().length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(s.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());

                    moneyEditView.setText("0");
                    ydMoney.setText("-" + "JPY");
                } else {
                    // The yen amount is price × quantity rounded up to whole yen, as in
                    // updateTotoalPrice. Only currentFocusIndex keeps this write from triggering
                    // the yen watcher, so while the index is still 0 that watcher also runs.
                    try {
                        BigDecimal b1 = new BigDecimal(vendPrice.get("buyPrice").toString());
                        BigDecimal b2 = new BigDecimal(numEditView.getText().toString());
                        double tatal = b1.multiply(b2).doubleValue();
                        moneyEditView.setText(tatal + "" );
                        // 有小数部分时向上取整
                        String tatalString = "" + tatal;
                        tatalString = StringHelper.subZeroAndDot(tatalString);
                        if(tatalString.contains(".")){
                            tatal += 1;

                        }
                        tatal = (int)tatal;
                        moneyEditView.setText("" + (int)tatal);
                        ydMoney.setText(moneyEditView.getText() + " " + "JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The quantity border turns to the error style whenever a quantity error was set
                // above.
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }
            }
        });
        // The focus index is only changed on gaining focus, so the last field to receive focus
        // keeps ownership after focus leaves it.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }else{
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    currentFocusIndex= 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }else{
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        moneyEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextchanged",s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("beforeTextChanged",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged",s.toString());
                // While the quantity field owns the focus, text its watcher writes here is not
                // processed again.
                if (currentFocusIndex == 1) return;
                if (s.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else  if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2 ) {
                    moneyEditView.setText("0");
                }
                numError.setText("");
                moneyError.setText("");
                // An emptied yen field empties the quantity and shows the placeholder estimate.
                if (s.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-" + "JPY");
                    if (numError.getText().toString().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    }
                    return;
                }
                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                } else {
                    if (vendPrice == null) return;
                    try {
                        double lower_limitDouble = Double.valueOf(vendPrice.get("mincoin").toString());
                        double higher_limitDouble = Double.valueOf(vendPrice.get("maxcoin").toString());
                        Log.d("66888",""+lower_limitDouble);
                        double cnyMoney = 0;
                        double tatalPrice = 0;
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // The balance is held both as yen (cnyMoney) and as affordable coins
                        // (tatalPrice); both stay 0 when logged out, so any amount at or above the
                        // minimum then exceeds the balance.
                        if (balanceObject != null) {
                            tatalPrice = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                            cnyMoney = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }

                        double captilaVal = Double.valueOf(moneyEditView.getText().toString());
                        double quaVal =Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("buyPrice").toString());
                        // The first matching branch wins. With price 1000, mincoin 0.1, maxcoin
                        // 100 and balance 5000: typing 50 is below the 100 yen minimum, 6000
                        // exceeds the balance, and 3000 passes, giving quantity 3 and an estimate
                        // of 3000 JPY.
                        if (captilaVal < lower_limitDouble * buyPrice) {
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "DOT" + "以上です");
                        } else if (captilaVal > cnyMoney){
                            moneyError.setText("取引可能金額を超えています");
                        } else if (tatalPrice < lower_limitDouble && captilaVal > lower_limitDouble * buyPrice) {
                            moneyError.setText("残高不足です");
                        }else if (quaVal >  higher_limitDouble){ //注文可能より大きい
                            numError.setText("注文可能数量を超えています");
                        }else if(quaVal < lower_limitDouble){ //注文可能より小さい
                            numError.setText("取引可能数量は" + lower_limitDouble+ "DOT以上です");
                        }else if (captilaVal > tatalPrice * buyPrice) { //今買える最大最大量よりも大きい
                            numError.setText("取引可能数量を超えています");
                        } else if (tatalPrice < lower_limitDouble && captilaVal < lower_limitDouble * buyPrice) {
                            numError.setText("取引可能数量は" + lower_limitDouble + "DOT以上です");
                        }
                        if (numError.getText().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }
                        if (moneyError.getText().length() > 0) {
                            moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        // The quantity is cut to four decimals and written to the quantity field,
                        // which its own watcher ignores because this field owns the focus. The
                        // estimate is recomputed from that cut quantity, as in updateTotoalPrice.
                        String orignNum = big(quaVal);
                        if(orignNum.split("\\.").length > 1 && orignNum.split("\\.")[1].length() > 4){
                            quaVal= Double.valueOf(orignNum.substring(0,orignNum.indexOf(".") + 5));
                        }
                        numEditView.setText(formatDecimal(quaVal));
                        quaVal = Double.valueOf(formatDecimal(quaVal)) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat decimalFormat=new DecimalFormat("#");//格式化小数
                        ydMoney.setText(decimalFormat.format(quaVal) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Always uses the US locale so the decimal mark is a point, which the watchers' split on "."
     * and Double.valueOf rely on. It floors to four decimals and writes no grouping separators;
     * for example, 0.33339 gives "0.3333".
     */
    public static String formatDecimal(double number) {
        final DecimalFormat formatNum = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatNum.setMaximumFractionDigits(4);  // 要保留的小数位数
        formatNum.setRoundingMode(RoundingMode.FLOOR);
        formatNum.setGroupingSize(0);
        return formatNum.format(number);
    }
    /**
     * Uses the device's default locale and NumberFormat's default maximum fraction digits, with
     * grouping turned off.
     */
    private static String big(double value) {
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setGroupingUsed(false);
        return (fmt.format(value)); // 如果还想设小数位数就再做设定
    }
    /**
     * Binds every view that the listeners, watchers and callbacks use, then sets up the link
     * texts.
     */
    private void initView() {
        // 获取view
        numEditView = (EditText)inflate.findViewById(R.id.numEditView);
        moneyEditView = (EditText)inflate.findViewById(R.id.moneyEditView);
        numError = (TextView)inflate.findViewById(R.id.numError);
        moneyError = (TextView)inflate.findViewById(R.id.moneyError);
        authText = (TextView)inflate.findViewById(R.id.authText);
        balance = (TextView)inflate.findViewById(R.id.balance);
        tradeLimit = (TextView)inflate.findViewById(R.id.tradeLimit);
        price = (TextView)inflate.findViewById(R.id.price);
        ydMoney = (TextView)inflate.findViewById(R.id.ydMoney);
        //参考価格リンクのスパンをつける

        TextView memo1 = (TextView) inflate.findViewById(R.id.memo1);

        // Characters 21 to 24 become a green underlined link that opens the reference-price page
        // through ACTION_VIEW.
        setGreenLink(memo1,
                21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください",
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                        startActivity(intent);
                    }
                },R.color.green);
        TextView memo2 = (TextView) inflate.findViewById(R.id.memo2);
        // memo2 is hidden but still set up; its link calls MainActivity's setOptionIndex with 1.
        memo2.setVisibility(View.GONE);
        setGreenLink(memo2,
                12, 15, "【取引所最新の約定価格はこちらをご参照ください】",
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        MainActivity.getMainActivity().setOptionIndex(1);
                    }
                },R.color.green);

        SpannableStringBuilder ssb;
        ssb = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        // The first four characters of the verification notice become a red underlined link to
        // KycFormActivity. The LinkMovementMethod is what lets a ClickableSpan receive taps.
        ClickableSpan kycSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(),KycFormActivity.class);
                startActivity(intent);
            }
        };
        ForegroundColorSpan an = new ForegroundColorSpan(Color.RED);
        ssb.setSpan(kycSpan,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //設置
        authText.setMovementMethod(LinkMovementMethod.getInstance());//開始
        ssb.setSpan(an,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(ssb);

        setErrorBorder();
    }
    /**
     * Underlines the characters from span up to but not including spanend and makes them
     * clickable; the offsets must lie within fullText or setSpan throws. The colour is applied
     * only while attached, because getResources needs a context.
     */
    public void setGreenLink(TextView textView,int span ,int spanend , String fullText, ClickableSpan clickableSpan,int color){
        SpannableStringBuilder fullTex = new SpannableStringBuilder(fullText);
        UnderlineSpan uno = new UnderlineSpan();
        fullTex.setSpan(uno, span, spanend, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(isAdded()){
            fullTex.setSpan(new ForegroundColorSpan(getResources().getColor(color)), span, spanend, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        fullTex.setSpan(clickableSpan, span, spanend, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(fullTex);
    }

    /**
     * Parses the user response with Gson into UserBean and stores data.auth as the certification
     * flag, which the button listeners compare with "1". The request is async, so a tap made right
     * after resuming can still see the previous flag.
     */
    private void getAuth() {
        String authUrl = "https://appapi.tradeapp.example/ajax/user/user";
        HttpUtil.AsyncGetRequest(getActivity(), authUrl, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean userBean = new Gson().fromJson(result,UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    private void initCtrl() {

    }

    public void setErrorBorder(){

    }

}
