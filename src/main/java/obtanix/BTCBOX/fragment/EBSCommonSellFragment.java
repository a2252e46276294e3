/*
 * Shows a sell form for one coin, where the user enters either a quantity or a yen amount and the
 * other field is derived from the server's current sell price. Both text watchers check the entry
 * against the minimum, the maximum and the balance. While the fragment is resumed, a one-second
 * timer refreshes balance, switch and price data in a chain of requests. These responses fill the
 * shared vendPrice, balanceObject and btcSwitch fields, which the watchers and the trade flow
 * read. A confirmed order goes through checkadd, then servertime, then vend/add, with canTrade
 * blocking overlapping orders.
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

import org.json.JSONException;
import org.json.JSONObject;

public class EBSCommonSellFragment extends Fragment {

    private Button colorTradeBtn;
    private EditText numEditView, moneyEditView;
    private TextView numError, moneyError;

    /**
     * Coin key taken from the arguments. It is used in request URLs, as the key into the getSwitch
     * data, and as the prefix of the balance field; for example, "btc" reads "btc_balance".
     */
    private String coinName;
    private Timer mTimer;
    /**
     * Which field the user is editing: 0 before any focus, 1 for the quantity field, 2 for the yen
     * field. The watchers use it so that text set in code into the other field does not start
     * another round of recomputation.
     */
    private int currentFocusIndex;
    /**
     * First element of the getVendPrice response data, holding sellPrice, mincoin, maxcoin,
     * surTime and totTime. It stays null until the first successful price response.
     */
    private JSONObject vendPrice;
    /**
     * Sell price shown in the confirmation dialog. It is posted as vprice, so a price refresh
     * between confirming and posting does not change what is sent.
     */
    private String confirmedPrice;
    PullToRefreshListView toRefreshListView;
    /**
     * Full finance response for a logged-in user. onResume sets it to null when logged out, which
     * makes every balance read fall back to 0.
     */
    private JSONObject balanceObject;
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private static final String COIN_NAME = "COIN_NAME";

    private Button tradeBtn;
    private TextView authText, balance, tradeLimit, price, ydMoney;
    /**
     * Last sellPrice string seen, used to detect a price change before the fields are recomputed.
     */
    private String coinPrice;
    /**
     * Root view from onCreateView; every findViewById in this class goes through it.
     */
    private View inflate;
    /**
     * This coin's entry from the getSwitch data. getVendPrice reads is_trade_sell from it, and
     * while it is null the form is shown as stopped.
     */
    JSONObject btcSwitch;

    /**
     * 根据币种来获取对应的币种的交易界面
     */
    public static EBSCommonSellFragment newInstance(String title, String coinName) {
        // Values go into the arguments bundle so that they survive recreation of the fragment;
        // onCreateView reads COIN_NAME back from it.
        EBSCommonSellFragment tradeFragment = new EBSCommonSellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, title);
        bundle.putString(COIN_NAME, coinName);
        tradeFragment.setArguments(bundle);
        return tradeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the layout is inflated without container layout params. The view
        // is returned from onCreateView, which attaches it.
        inflate = inflater.inflate(R.layout.activity_ebs_dot_sell, null);
        colorTradeBtn=(Button) inflate.findViewById(R.id.colorTradeBtn);
        Bundle bundle = getArguments();
        if (bundle != null) {
            coinName = bundle.getString(COIN_NAME);
            Log.d("coinIsOpen-coinname3", bundle.getString(COIN_NAME));
        }
        // coinName is dereferenced here, so the fragment relies on being created through
        // newInstance with a coin name.
        TextView maybe_coin_name = (TextView) inflate.findViewById(R.id.maybe_coin_name);
        maybe_coin_name.setText(" " + coinName.toUpperCase());
        TextView quyinli = (TextView) inflate.findViewById(R.id.quyinli);
        quyinli.setText(coinName.toUpperCase() + "取引余力: ");

        TextView quyinli_unit = (TextView) inflate.findViewById(R.id.quyinli_unit);
        quyinli_unit.setText(coinName.toUpperCase());

        // Order of gates: login, certification, no error text, both fields filled, and a non-zero
        // EBS duration rate. Only then does tradeClick open the confirmation dialog. An
        // uncertified user sees authText instead, and a logged-out user goes to LoginActivity.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if(moneyError.getText().length()> 0|| numError.getText().length()>0){
                            return;
                        }
                        if(numEditView.getText().length()==0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        if(isEbsRateClosed()){
                            return ;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
            }
        });
        // Same gate sequence as colorTradeBtn, so both buttons start the same order flow.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if(moneyError.getText().length()> 0|| numError.getText().length()>0){
                            return;
                        }
                        if(numEditView.getText().length()==0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        if(isEbsRateClosed()){
                            return ;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        // Opens VirtualCoinMoneyActivity only for a logged-in, certified user; otherwise it shows
        // the same auth notice or login screen as the trade buttons.
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), VirtualCoinMoneyActivity.class));
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
            }
        });
        return inflate;
    }

    /**
     * Reads the surTime/totTime ratio that getVendPrice stores. A null, unparseable or zero ratio
     * counts as closed; for example, surTime "0" stores "0.0", which parses to 0 and blocks the
     * order.
     */
    private static boolean isEbsRateClosed() {
        String rate = UserHelper.getInstance().getEbsDurationRate();
        try {
            return rate == null || Double.parseDouble(rate) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public void tradeClick(){
        // canTrade is true from the confirmed order in clickTradeButton until its response
        // arrives, so a second order cannot start meanwhile.
        if(canTrade){
            return;
        }
        if(numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) {
            return;
        }
        if (!numError.getText().equals("")) {
            return;
        }
        final EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
        // Falls back to an empty price if vendPrice is still null or has no sellPrice. The broad
        // catch also absorbs the NullPointerException in that case.
        String price = "";
        try {
            price = vendPrice.get("sellPrice").toString();
        }catch (Exception e){

        }
        // The dialog shows the typed quantity and the ydMoney text, which holds the recomputed
        // quantity × price rather than the raw yen entry.
        dialog.setText("売り注文", price, coinName.toUpperCase(), numEditView.getText().toString(), ydMoney.getText().toString(), "");
        final String dialogPrice = price;
        dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onConfirm(DialogFragment dialogFragment, boolean isAlert) {
                dialogFragment.dismiss();
                // The captured dialogPrice is copied here, only on confirm, so a cancelled dialog
                // leaves the previous confirmedPrice in place.
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }

            @Override
            public void onCancel(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    public void clickTradeButton() {
        if (canTrade) {
            return;
        }
        // Set before the request so that a second tap during the round trip returns at the check
        // above.
        canTrade = true;
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.tradeapp.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only status "1" continues to getServerTime and leaves canTrade set. Any
                    // other status, or a body that fails to parse, falls through and clears
                    // canTrade so the user can try again.
                    switch (jsonObject.getString("status")) {
                        case "1":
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

    public void getServerTime() {

        // The server's "data" string becomes form_time in the order post. trade declares
        // JSONException, so its failure is caught by the same handler and also clears canTrade.
        HttpUtil.AsyncPostRequest(getActivity(), "https://api.tradeapp.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                String serverTime;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    serverTime = jsonObject.getString("data");
                    trade(serverTime);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;

            }
        });
    }

    boolean canTrade = false;

    /**
     * Quantity and yen amount come straight from the edit fields. vprice is the sell price shown
     * in the dialog the user confirmed.
     */
    public void trade(String time) throws JSONException {

        // Values are concatenated exactly as typed: price is the raw yen field, not the ydMoney
        // figure, and type=2 is sent with every order from this form.
        String postStr = "num=" + numEditView.getText().toString() + "&price=" + moneyEditView.getText().toString() + "&vprice=" + confirmedPrice + "&type=2&form_time=" + time;
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://api.tradeapp.example/ajax/vend/add/coin/" + coinName, postStr, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                // If the fragment has been detached while the post was pending, the flag is still
                // cleared, but no dialog or view update is attempted, because getString and
                // getActivity need an attached fragment.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // On status "1" both fields are cleared. That runs the focused field's watcher
                    // with an empty string, which also resets ydMoney to "-JPY". Status "0" only
                    // shows the message and keeps the entry.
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
                // Reached after success, after failure and after a JSONException, so canTrade is
                // always released once a response arrives.
                canTrade = false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before editViewInput, because the listeners are attached to the
        // EditText fields that initView looks up.
        initView();
        initCtrl();
        editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-in user refreshes certification once per resume through getAuth. A logged-out
        // user has the balance reset and the price loaded immediately, without waiting for the
        // timer chain.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // At most one timer runs per fragment. It is cancelled in onPause and created again on
        // resume.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // Runs at once and then every 1000 ms on the Timer's thread. Each tick ends in
        // getVendPrice: logged in, it goes initData → getSwitch → getVendPrice; logged out, it
        // goes getSwitch → getVendPrice.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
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
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let onResume
            // build a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.tradeapp.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equals("1")) {
                        balanceObject = jsonObject;
                        Log.d("dot_finance", jsonObject.toString());
                        double f = 0;
                        // A JSON null balance comes back as the string "null" and is shown as 0.
                        if (balanceObject != null && !balanceObject.getJSONObject("data").get(coinName + "_balance").toString().equals("null")) {
                            f = Double.valueOf(balanceObject.getJSONObject("data").get(coinName + "_balance").toString());
                        }
                        // Shows up to eight fraction digits; for example, 0.123456789 displays as
                        // "0.12345679".
                        DecimalFormat fnum = new DecimalFormat("#.########");
                        balance.setText(fnum.format(f));
                        // getJSONObject throws unless "msg" holds a JSON object. In that case the
                        // catch skips getSwitch, and the rest of this tick's chain does not run.
                        jsonObject.getJSONObject("msg");
                        String msg  = jsonObject.getString("msg");
                        new JSONObject(msg);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.tradeapp.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equals("1")) {
                        // Takes this coin's object from the first array element. is_trade must be
                        // the string "1" to hide the stopAll overlay, because a numeric 1 does not
                        // equal "1".
                        JSONObject finance = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        btcSwitch = (JSONObject) finance.get(coinName);
                        inflate.findViewById(R.id.stopAll).setVisibility((btcSwitch.get("is_trade").equals("1")) ? View.GONE : View.VISIBLE);
                        getVendPrice();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only when the price changed and the quantity field is not empty. It recomputes
     * whichever field the user is not editing, so the focused entry keeps its value.
     */
    private void updateTotoalPrice(double sellPrice) {
        if (numEditView.hasFocus()) {
            // Yen is truncated to an int; for example, 3,000,000 × 0.0015 gives 4500. Setting the
            // yen text runs its watcher, which returns early because currentFocusIndex is 1.
            int total = (int) (sellPrice * Double.valueOf(numEditView.getText().toString()));
            moneyEditView.setText(Integer.toString(total));
            ydMoney.setText(moneyEditView.getText()+" JPY");

        }else if(moneyEditView.hasFocus()){

            // Quantity is derived from yen and cut to at most four fraction digits. ydMoney shows
            // that quantity × price rounded to whole yen; for example, 10000 / 3,000,000 gives
            // 0.0033, and 0.0033 × 3,000,000 gives 9900 JPY.
            double result =  Double.valueOf(moneyEditView.getText().toString())/sellPrice ;
            DecimalFormat df = new DecimalFormat("#");
            String s = big(result);
            if(s.split("\\.").length>1)
                if(s.split("\\.")[1].length()>4) {
                    result = Double.valueOf(s.substring(0, s.indexOf(".") + 5));
                }
            numEditView.setText( formatDecimal(result));
            double total = Double.valueOf(formatDecimal(result)) * sellPrice;
            String formatTotoal = df.format(total);
            ydMoney.setText(formatTotoal + " JPY");
        }
    }

    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.tradeapp.example/ajax/vend/getVendPrice/type/curr/coin/" + coinName, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Log.d("venprice-",jsonObject.toString());
                    if (jsonObject.getString("status").equals("1")) {
                        vendPrice = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        double sellPrice = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Comparing with coinPrice avoids rewriting the fields on every one-second
                        // poll when the price is unchanged.
                        if (numEditView.getText().toString().length() != 0 && !vendPrice.get("sellPrice").toString().equals(coinPrice)) {
                            updateTotoalPrice(sellPrice);
                        }
                        coinPrice = vendPrice.get("sellPrice").toString();
                        // Shows the smaller of the displayed balance and maxcoin. The balance text
                        // must parse as a plain number, which holds for the "0" and "#.########"
                        // values set elsewhere in this class.
                        if (vendPrice != null && vendPrice.get("maxcoin") != null  && Double.parseDouble(balance.getText().toString()) < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            double f1 = 0;
                            if (balanceObject != null && !balanceObject.getJSONObject("data").get(coinName + "_balance").toString().equals("null")) {
                                f1 = Double.valueOf(balanceObject.getJSONObject("data").get(coinName + "_balance").toString());
                            }
                            DecimalFormat fnum1 = new DecimalFormat("#.####");
                            tradeLimit.setText(fnum1.format(f1));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The number of fraction digits for the price comes from StringHelper for
                        // this coin. The price is cut by getPoint and then grouped in threes
                        // before buling adjusts the text.
                        int f = Integer.parseInt(StringHelper.getCoinDecimalCount(coinName, "vend"));
                        DecimalFormat myformat = new DecimalFormat();
                        myformat.setMaximumFractionDigits(f);
                        myformat.setGroupingSize(3);
                        double vPrice = sellPrice;
                        String vvPrice = StringHelper.getPoint(String.valueOf(vPrice), f);
                        price.setText(myformat.format(Double.valueOf(vvPrice)));
                        price.setText(StringHelper.buling(price.getText().toString(), coinName));
                        // Selling is open only when the switch has is_trade_sell equal to the
                        // string "1". Until getSwitch has filled btcSwitch, the else branch
                        // disables entry.
                        if (btcSwitch != null && btcSwitch.get("is_trade_sell").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if(isAdded()) {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            }
                            tradeBtn.setText("売る");
                            // The ratio is stored as text for isEbsRateClosed. The animation
                            // scales the green bar from ratio1 + 1/totTime down to ratio1 over one
                            // second, with the pivot at the parent's right edge. For example,
                            // surTime 30 and totTime 60 animate from about 0.517 to 0.5.
                            float ratio1 = Float.valueOf(vendPrice.get("surTime").toString())/ Float.valueOf(vendPrice.get("totTime").toString());
                            float l = 1 / Float.valueOf(vendPrice.get("totTime").toString());
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(ratio1));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            ScaleAnimation animation = new ScaleAnimation( ratio1+l,ratio1, 1, 1,
                                    Animation.RELATIVE_TO_PARENT, 1,
                                    Animation.ABSOLUTE, 1);
                            animation.setDuration(1000);
                            // fillAfter keeps the bar at the end scale until the next poll starts
                            // a new animation.
                            animation.setFillAfter(true);
                            if(isAdded()) {
                                AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }

                            colorTradeBtn.startAnimation(animation);
                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            // When selling is off, entered values are cleared and both fields are
                            // disabled, so a stale entry cannot be submitted once trading resumes.
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
                            if(numEditView.getText().length()>0||moneyEditView.getText().length()>0) {
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                            if(isAdded()) {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats with two fraction digits cut toward zero and comma groups of three; for example,
     * 1234567.891 gives "1,234,567.89", and 0 gives "0.00". A positive value below 0.1 is returned
     * through plain string conversion, without grouping or cutting.
     */
    public static String formatNumberWithCommaSplit(double obj) {
        String Sign = "";
        String suffix = "";
        if (obj < 0D) {
            Sign = "-";
        } else {
            if (obj != 0D && obj < 0.1) {
                return "" + obj;
            }
        }
        // The zero padding guarantees at least two characters after the point for the substring
        // below, even when the scaled text is short.
        String source = BigDecimal.valueOf(obj).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000"; //目的是为了获取到足够的小数位数;
        int pos = source.lastIndexOf(".");
        suffix = source.substring(pos + 1, pos + 1 + 2);
        String pre = "" + (long) (Math.abs(obj));
        // m is the length of the leading group; for example, "1234567" has m = 1 and n = 2, which
        // builds "1," then "234," then "567," before the last comma is removed.
        int m = pre.length() % 3;//处理位数不是3的情况
        int n = pre.length() / 3;
        String pre1 = "";
        if (m > 0) pre1 = pre.substring(0, m) + ",";
        for (int i = 0; i < n; i++) {
            pre1 += pre.substring(i * 3 + m, (i + 1) * 3 + m) + ",";
        }
        if (pre1.length() > 1) pre1 = pre1.substring(0, pre1.length() - 1);
        return Sign + pre1 + "." + suffix;
    }

    public void editViewInput() {
        // Focus handlers record which field is active. The text watchers read currentFocusIndex to
        // decide which field drives the other.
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

                    // Ignores changes while the yen field is focused, or before any field was
                    // focused, so yen-driven updates to this field do not loop back.
                    if (currentFocusIndex == 2 || currentFocusIndex == 0) {
                        return;
                    }

                    numError.setText("");

                    // A leading point is rejected by clearing the field. A leading zero followed
                    // by more digits without a point, such as "05", collapses to "0".
                    if (s.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    }

                    if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }

                    // Cuts the entry to four fraction digits; for example, "0.12345" becomes
                    // "0.1234". setText runs this watcher again with the shorter text.
                    if (s.toString().contains(".") && s.toString().split("\\.").length > 1)
                        if (s.toString().split("\\.")[1].length() > 4) {
                            numEditView.setText(s.toString().substring(0, s.toString().indexOf(".") + 5));
                            numEditView.setSelection(numEditView.getText().length());
                        }


                    if (s.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if(numError.getText().length()>0){
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }else{
                            numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        }
                        return;
                    }

                    // Requires vendPrice to be loaded already; only JSONException is caught around
                    // this block. mincoin holds the maxcoin value and mincoins holds the mincoin
                    // value.
                    double mincoins = Double.valueOf(vendPrice.get("mincoin").toString());
                    double mincoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                    String mincoinss = vendPrice.get("mincoin").toString();
                    double f = 0;
                    if(balanceObject!=null   && balanceObject.getJSONObject("data")!=null && !balanceObject.getJSONObject("data").get(coinName + "_balance").toString().equals("null")) {
                        f = Double.valueOf(balanceObject.getJSONObject("data").get(coinName + "_balance").toString());
                    }



                    double numE = Double.valueOf(numEditView.getText().toString());
                    Double.valueOf(vendPrice.get("sellPrice").toString());
                    // The first matching check sets the message. For example, with min 0.001, max
                    // 5 and balance 0.5, a quantity of 0.8 passes the first four checks and is
                    // then flagged as over the tradable amount because it exceeds the balance.
                    if ((f < mincoins) && numE > mincoins) {
                        numError.setText("残高不足です");
                    }else if(f< mincoins   && numE< mincoins){
                        numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                    }else  if (Double.parseDouble(s.toString()) > mincoin) {
                        numError.setText("取引可能数量を超えています");
                    } else if (Double.valueOf(s.toString()) < mincoins) {
                        numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                    }else if(numE > f){
                        numError.setText("取引可能数量を超えています");
                    }else if(numE < mincoins){
                        numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "00" resets both fields to 0. Otherwise the yen is quantity × sellPrice
                // truncated to an int, and setting it does not run the yen logic because
                // currentFocusIndex is 1 here.
                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        int total = (int) (Double.valueOf(vendPrice.get("sellPrice").toString()) * Double.valueOf(numEditView.getText().toString()));
                        moneyEditView.setText(Integer.toString(total));
                        ydMoney.setText(moneyEditView.getText()+" JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The red border follows whether any validation message was set during this
                // change.
                if(numError.getText().length()>0){
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                }else{
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }
            }
        });

        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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

        moneyEditView.addTextChangedListener(new TextWatcher() {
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

                // Returns only when the quantity field is focused, so quantity-driven updates do
                // not recompute this field.
                if (currentFocusIndex == 1) {
                    return;
                }

                numError.setText("");

                if (s.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                }

                if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }


                // Clearing yen also clears the quantity; that field's watcher returns early
                // because currentFocusIndex is 2.
                if (s.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if(numError.getText().length()>0){
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    }else{
                        moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    }
                    return;
                }


                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                } else {
                    try {
                        // Without a loaded price nothing can be derived, so the entry stays as
                        // typed with no message.
                        if (vendPrice == null)
                            return;
                        double mincoins = Double.valueOf(vendPrice.get("mincoin").toString());
                        double mincoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String mincoinss = vendPrice.get("mincoin").toString();
                        double f = 0;
                        if(balanceObject!=null && !balanceObject.getJSONObject("data").get(coinName + "_balance").toString().equals("null")){
                            f = Double.valueOf(balanceObject.getJSONObject("data").get(coinName + "_balance").toString());
                        }

                        double moneyE = Double.valueOf(moneyEditView.getText().toString());
                        double vE = Double.valueOf(vendPrice.get("sellPrice").toString());
                        double numE = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Limits are checked in yen, by multiplying the coin bounds by the price.
                        // For example, with mincoin 0.001 and sellPrice 3,000,000, any amount
                        // under 3000 yen gets the minimum-quantity message.
                        if (moneyE < mincoins * vE) {
                            numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                        } else if ((f < mincoins) && moneyE > mincoins * vE) {
                            numError.setText("残高不足です");
                        }else if (numE  > mincoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (numE < mincoins) {
                            numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                        } else if(moneyE > f * vE){
                            numError.setText("取引可能数量を超えています");
                        } else if(f< mincoins   && moneyE< mincoins * vE){
                            numError.setText("取引可能数量は" + mincoinss + coinName.toUpperCase() + "以上です");
                        }

                        if(numError.getText().length()>0){
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }else{
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }


                        DecimalFormat df = new DecimalFormat("#");
                        String s1 = big(numE);
                        if(s1.split("\\.").length>1)
                            if(s1.split("\\.")[1].length()>4) {
                                numE = Double.valueOf(s1.substring(0, s1.indexOf(".") + 5));
                            }
                        // The quantity field gets the derived quantity floored to four digits, and
                        // ydMoney shows that quantity × price rounded to whole yen. The yen field
                        // keeps the raw typed amount, which is what trade posts as price.
                        numEditView.setText(formatDecimal(numE));
                        double total = Double.valueOf(formatDecimal(numE)) * Double.valueOf(vendPrice.get("sellPrice").toString());
                        String formatTotoal = df.format(total);
                        ydMoney.setText(formatTotoal+" JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * At most 4 fraction digits, rounded toward negative infinity, e.g. 0.12349 gives "0.1234". A
     * grouping size of 0 means no separators. The output always uses "." as the decimal
     * separator, so it parses back with Double.valueOf.
     */
    public static String formatDecimal(double num){
        DecimalFormat fnum = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        fnum.setMaximumFractionDigits(4);
        fnum.setGroupingSize(0);
        fnum.setRoundingMode(RoundingMode.FLOOR);

        return fnum.format(num);
    }
    /**
     * Formats with the default-locale NumberFormat and grouping turned off, so the callers can
     * split the result on "." to count fraction digits.
     */
    private static String big(double num){

        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        return f.format(num);
    }

    public void setErrorBorder() {
    }

    private void initView() {
        numEditView = (EditText) inflate.findViewById(R.id.numEditView);
        moneyEditView = (EditText) inflate.findViewById(R.id.moneyEditView);

        numError = (TextView) inflate.findViewById(R.id.numError);
        moneyError = (TextView) inflate.findViewById(R.id.moneyError);
        authText = (TextView) inflate.findViewById(R.id.authText);
        balance = (TextView) inflate.findViewById(R.id.balance);
        tradeLimit = (TextView) inflate.findViewById(R.id.tradeLimit);
        price = (TextView) inflate.findViewById(R.id.price);
        ydMoney = (TextView) inflate.findViewById(R.id.ydMoney);
        String memo1 = "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください";
        // Characters 21 to 24 of memo1 become a green, underlined link that opens the
        // reference-rate page in a browser through ACTION_VIEW.
        setGreenLink((TextView) inflate.findViewById(R.id.memo1), 21, 24, memo1, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);
        TextView memo2 = (TextView) inflate.findViewById(R.id.memo2);
        memo2.setVisibility(View.GONE);
        String test = "【取引所最新の約定価格はこちらをご参照ください】";
        // memo2 is hidden, but its link is still set up; clicking it switches MainActivity to
        // option index 1.
        setGreenLink(memo2, 12, 15, test, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        }, R.color.green);


        ClickableSpan kycActivity = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "本人確認が完了後、操作を行ってください");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // The first four characters of the notice link to KycFormActivity in red with an
        // underline. The LinkMovementMethod is needed for a ClickableSpan to receive taps.
        builder.setSpan(kycActivity, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(builder);
        setErrorBorder();
    }

    /**
     * start and end are character offsets with end exclusive. With SPAN_EXCLUSIVE_EXCLUSIVE, text
     * inserted at either edge does not extend the link.
     */
    public void setGreenLink(TextView textView, int start, int end, String text, ClickableSpan clickableSpan, int ColorId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        builder.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getResources needs an attached fragment, so the colour is skipped when it is detached;
        // underline and click still apply.
        if(isAdded()) {
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.setSpan(clickableSpan, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    private void getAuth() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.tradeapp.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                // Parses the user response with Gson and stores the auth value that the click
                // handlers compare with "1" before allowing an order.
                Gson gson = new Gson();
                UserBean user = gson.fromJson(data, UserBean.class);
                UserHelper.getInstance().setCertification(user.getData().getAuth());
            }
        });
    }


    private void initCtrl() {

    }


}
