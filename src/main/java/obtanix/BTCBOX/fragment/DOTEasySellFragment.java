/*
 * Runs a sell screen for the DOT coin. While resumed it polls the server every second to refresh
 * the user's DOT balance, the trading switch and the current sell price, and it turns either a
 * typed coin quantity or a typed JPY amount into the other, checking the result against the
 * min/max limits and the balance. A Timer started in onResume calls initData when logged in or
 * getSwitch when logged out; initData chains to getSwitch on success, and getSwitch chains to
 * getVendPrice, so price updates follow the switch state. A sell runs tradeClick, then the confirm
 * dialog, clickTradeButton, getServerTime and trade, and the canTrade flag blocks overlapping
 * submissions until the final response. Both text watchers read currentFocusIndex, so only the
 * last-focused field drives the other.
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

public class DOTEasySellFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the index argument.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private TextView authText, price, ydMoney, balance, tradeLimit, numError, moneyError;
    private EditText numEditView, moneyEditView;
    private Button tradeBtn, colorTradeBtn;
    /**
     * Last successful finance response, whose "data.dot_balance" is the DOT balance used by the
     * validators and the trade limit; it is set to null in onResume when logged out, so those
     * checks then count the balance as 0.
     */
    private JSONObject balanceObject;
    /**
     * The "dot" entry of the switch response: "is_trade" toggles the stopAll overlay and
     * "is_trade_sell" enables selling in getVendPrice; while it is still null, getVendPrice shows
     * the stopped state.
     */
    JSONObject btcSwitch;
    /**
     * First element of the price response, carrying sellPrice, mincoin, maxcoin, surTime and
     * totTime; both watchers stop early while it is null.
     */
    private JSONObject vendPrice;
    private View inflate; //this is parentRootView

    /**
     * Non-null only between onResume and onPause, which makes it the guard against starting a
     * second poll.
     */
    private Timer mTimer;

    /**
     * Set only by the focus listeners and starting at 0, so the quantity watcher ignores every
     * change until a field has been focused once.
     */
    private int currentFocusIndex; //0 unknown 1 numEdit 2 moneyEdit
    /**
     * Last sellPrice seen by getVendPrice, compared with each new one so the amounts are
     * recalculated only when the price moves.
     */
    private String coinPrice;
    /**
     * Sell price captured when the user confirmed the dialog and sent as vprice, so the order
     * carries the price the user saw even if a later poll has replaced vendPrice.
     */
    private String confirmedPrice;
    PullToRefreshListView toRefreshListView;

    /**
     * Creates the fragment with the index stored as a string argument under TABLAYOUT_FRAGMENT.
     */
    public static DOTEasySellFragment newInstance(String index) {
        DOTEasySellFragment fragment = new DOTEasySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, index);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and kept in inflate, which every later findViewById call
        // (initView, getSwitch) reads, so this must run before onActivityCreated.
        inflate = inflater.inflate(R.layout.activity_ebs_dot_sell, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // Checks run in order: not logged in opens LoginActivity; uncertified shows authText;
        // after that, an error text, an empty field or a zero duration rate returns silently, and
        // only then does tradeClick open the confirm dialog.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (UserHelper.getCertification().equals("1")) { //已经认证
                    authText.setVisibility(View.GONE);
                    if (moneyError.getText().length() > 0 || numError.getText().length() > 0) return;
                    if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) return;
                    // The duration rate is surTime/totTime as stored by getVendPrice, e.g. surTime
                    // 0 of totTime 30 gives 0.0, so no order starts once the current sell window
                    // has no time left.
                    if (Double.parseDouble(UserHelper.getEbsDurationRate()) == 0)  return;
                    tradeClick();
                } else {
                    authText.setVisibility(View.VISIBLE);
                }
            }
        });

        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        // Same gate as colorTradeBtn: login, then certification, then the error, empty-field and
        // duration-rate checks before tradeClick.
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (UserHelper.getCertification().equals("1")) { //已经认证
                    authText.setVisibility(View.GONE);
                    if (moneyError.getText().length() > 0 || numError.getText().length() > 0) return;
                    if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) return;
                    if (Double.parseDouble(UserHelper.getEbsDurationRate()) == 0)  return;
                    tradeClick();
                } else {
                    authText.setVisibility(View.VISIBLE);
                }
                if(!UserHelper.getInstance().getLogin().equals("1")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        });

        // Opens VirtualCoinMoneyActivity only for a logged-in, certified user; otherwise it opens
        // the login screen or shows authText instead.
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserHelper.getInstance().getLogin().equals("1")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (UserHelper.getCertification().equals("1")) { //已经认证
                    authText.setVisibility(View.GONE);
                } else {
                    authText.setVisibility(View.VISIBLE);
                    return;
                }
                Intent intent = new Intent(getActivity(), VirtualCoinMoneyActivity.class);
                startActivity(intent);
            }
        });
        return inflate;
    }

    /**
     * Shows the confirmation dialog for the current quantity and JPY total; the order itself
     * starts only from onConfirm.
     */
    public void tradeClick() {
        // canTrade is true from confirm until the order flow ends, so a second confirm dialog
        // cannot be opened until then.
        if (canTrade) return;

        if (numEditView.getText().toString().length() == 0) return;
        if (moneyEditView.getText().toString().length() == 0) return;
        if (!numError.getText().equals("")) return;

        // The dialog gets its price from vendPrice at this moment; if vendPrice is null or lacks
        // sellPrice, the exception is swallowed and the price shown is an empty string.
        EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
        String sellPrice = "";
        try {
            sellPrice = vendPrice.get("sellPrice").toString();
        } catch (Exception e) {
        }
        dialog.setText("売り注文", sellPrice, "DOT", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Final copy captured by the listener, so the confirmed price is the one displayed in this
        // dialog, not whatever a later poll puts into vendPrice.
        final String dialogPrice = sellPrice;
        dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {

            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean showInfo) {
                dialog.dismiss();
                // Checked again because the dialog can be confirmed after another submission has
                // already set the flag.
                if (canTrade) return;
                confirmedPrice = dialogPrice;
                canTrade = true;
                clickTradeButton();
            }

        });
        dialog.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    /**
     * Pre-check call: a status of "1" goes on to getServerTime, while any other status or an
     * unparsable body clears canTrade so the user can try again.
     */
    public void clickTradeButton() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    if (jsonObject.getString("status").equals("1")) {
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
     * True while a sell submission is in flight: onConfirm and trade set it, and every failure
     * branch plus the final add response clear it.
     */
    boolean canTrade;

    /**
     * Fetches the server time from the "data" field and passes it to trade as form_time; a parse
     * failure clears canTrade and sends no order.
     */
    public void getServerTime() {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    String serverTime = json.getString("data");
                    trade(serverTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }
            }
        });
    }

    /**
     * The price parameter carries the JPY amount field, vprice the sell price confirmed, and type=2
     * marks the order as a sell.
     */
    public void trade(String serverTime) throws JSONException {
        // Query built from the raw field texts, e.g. quantity 1.5, amount 3000 and confirmed price
        // 2000 give "num=1.5&price=3000&vprice=2000&type=2&form_time=<server time>".
        String params = "num=" + numEditView.getText().toString() +
                "&price=" + moneyEditView.getText().toString() +
                "&vprice=" + confirmedPrice +
                "&type=2" +
                "&form_time=" + serverTime;
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/add/coin/dot", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                // If the fragment has been detached, getString and the view updates below cannot
                // run, so the flag is cleared and the response is dropped.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    // On success the server message is shown and both fields are emptied; the
                    // watchers then clear the dependent field and reset ydMoney to "-JPY".
                    if (json.getString("status").equals("1")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), json.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (json.getString("status").equals("0")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), json.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, after a "0" status, after any other status and after a
                // parse error, so the flag never stays set once the response arrives.
                canTrade = false;
            }
        });
    }

    /**
     * initView must come first because editViewInput and every listener use the view fields it
     * assigns.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged in: refreshes the certification flag used by the buttons. Logged out: shows a
        // balance of 0, drops the cached finances and fetches the price once right away, without
        // waiting for the timer.
        if(UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }

        // The timer is cancelled in onPause, so each resume has at most one timer and repeated
        // onResume calls do not stack 1-second polls.
        if (mTimer != null) return;
        mTimer = new Timer();
        // First run at once, then every 1000 ms; the 1000 ms period matches the 1000 ms countdown
        // animation in getVendPrice.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(UserHelper.getInstance().getLogin().equals("1")) {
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
        // Cancelling stops future runs only; requests already sent can still call back after the
        // pause.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Fetches the user's finances, shows the DOT balance and, on status "1", goes on to getSwitch,
     * which is the logged-in path of each timer tick.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getString("status").equals("1")) {
                        balanceObject = json;
                        Log.d("dot_finance", balanceObject.toString());

                        // Reads data.dot_balance and shows it with at most eight decimals, e.g.
                        // 0.12345678912 shows as "0.12345679" and 1.5 as "1.5".
                        double yenBlance = balanceObject != null && balanceObject.getJSONObject("data").get("dot_balance").toString() != "null" ? Double.valueOf(balanceObject.getJSONObject("data").get("dot_balance").toString()) : 0;
                        DecimalFormat df = new DecimalFormat("#.########");
                        balance.setText(df.format(yenBlance));
                        // getJSONObject throws if "msg" is not a JSON object; the catch below then
                        // only logs it, and getSwitch is not called on that tick.
                        json.getJSONObject("msg");
                        String btcFinanceStr = json.getString("msg");
                        new JSONObject(btcFinanceStr);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the trading switch for DOT, shows or hides the stopAll overlay, and on status "1" goes
     * on to getVendPrice.
     */
    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getString("status").equals("1")) {
                        // The switch data is an array; only its first element's "dot" object is
                        // used.
                        JSONObject dataj = (JSONObject) json.getJSONArray("data").get(0);
                        btcSwitch = (JSONObject) dataj.get("dot");
                        // The overlay is hidden when "is_trade" equals the string "1" and is shown
                        // for any other value.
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
     * Recomputes the field that is not focused after a price change, using the same rules as the
     * watchers.
     */
    private void updateTotoalPrice(double temPrice) {
        if (numEditView.hasFocus()) {
            double moneyDigital = Double.valueOf(numEditView.getText().toString());
            // The cast truncates toward zero, e.g. price 2000.7 times 1.5 coins is 3001.05, shown
            // as 3001.
            int askmoney = (int) (temPrice * moneyDigital);
            moneyEditView.setText(Integer.toString(askmoney));
            ydMoney.setText(moneyEditView.getText() + " JPY");
        } else if (moneyEditView.hasFocus()) {
            double moneyText = Double.valueOf(moneyEditView.getText().toString());
            // Example with price 700 and amount 3000: 4.2857142… coins, which big() renders as
            // "4.286", formatDecimal keeps as "4.286", and ydMoney shows 4.286 × 700 = 3000.2 as
            // "3000 JPY".
            double numDigital = moneyText / temPrice;
            DecimalFormat df = new DecimalFormat("#");
            String numBig = big(numDigital);
            // With more than four decimals, four are kept, e.g. "1.23456" gives 1.2345.
            // formatDecimal then floors to four.
            if (numBig.split("\\.").length > 1 && numBig.split("\\.")[1].length() > 4) {
                String smallNumBig = numBig.substring(0, (numBig.indexOf(".") + 5));
                numDigital = Double.valueOf(smallNumBig);
            }
            numEditView.setText(formatDecimal(numDigital));
            ydMoney.setText(df.format(Double.valueOf(formatDecimal(numDigital)) * temPrice) + " JPY");
        }

    }

    /**
     * Fetches the current DOT sell price, updates the amounts, the trade limit and the price text,
     * and switches the screen between selling and stopped.
     */
    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getVendPrice/type/curr/coin/dot", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    Log.d("venprice-", json.toString());

                    if (json.getString("status").equals("1")) {
                        vendPrice = (JSONObject) json.getJSONArray("data").get(0);
                        // Despite its name, this holds the sell price, which is the rate every
                        // conversion on this screen uses.
                        double buyFee = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // Recalculates only when the quantity field has text and the price differs
                        // from coinPrice; on the first response coinPrice is null, so any
                        // non-empty field is recalculated.
                        if (numEditView.getText().toString().length() != 0) {
                            if (!vendPrice.get("sellPrice").toString().equals(coinPrice))
                                updateTotoalPrice(buyFee);
                        }

                        coinPrice = vendPrice.get("sellPrice").toString();

                        // The limit shown is the smaller of balance and maxcoin, e.g. balance 2.5
                        // with maxcoin 10 shows "2.5" (up to four decimals), while balance 20
                        // shows "10"; the comparison parses the balance TextView, which logged-out
                        // users see as "0".
                        if (vendPrice != null && vendPrice.get("maxcoin") != null && Double.parseDouble(balance.getText().toString()) < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            double yenBlance = balanceObject != null && !balanceObject.getJSONObject("data").get("dot_balance").toString().equals("null") ? Double.valueOf(balanceObject.getJSONObject("data").get("dot_balance").toString()) : 0;
                            DecimalFormat df = new DecimalFormat("#.####");
                            tradeLimit.setText(df.format(yenBlance));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The decimal count for "dot" on the vend side sets the maximum fraction
                        // digits of the displayed price, which is grouped in threes.
                        int coinCount = Integer.parseInt(StringHelper.getCoinDecimalCount("dot", "vend"));
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(coinCount);
                        df.setGroupingSize(3);
                        String sellPriceText = StringHelper.getPoint(String.valueOf(buyFee),coinCount);
                        price.setText(df.format(Double.valueOf(sellPriceText)));
                      // Overwrites the formatted price with StringHelper.buling applied to it, so
                      // this result is what the user sees.
                      price.setText( StringHelper.buling(price.getText().toString(),"dot"));
                        // Selling is enabled only when the switch has been loaded and
                        // "is_trade_sell" is "1"; otherwise the else branch empties and locks both
                        // inputs.
                        if (btcSwitch != null && btcSwitch.get("is_trade_sell").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded()) colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            tradeBtn.setText("売る");
                            // surTime/totTime is the share of the sell window remaining and
                            // 1/totTime is one second's share, e.g. 20 of 60 gives 0.3333 and
                            // 0.0167.
                            float surTime = Float.valueOf(vendPrice.get("surTime").toString());
                            float totTime = Float.valueOf(vendPrice.get("totTime").toString());
                            float windth = 1.0f / Float.valueOf(vendPrice.get("totTime").toString());
                            float textSize = surTime / totTime;

                            // Stored so the button handlers can refuse to trade once the remaining
                            // share is 0.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(textSize));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());

                            // Shrinks the bar's X scale from one second ago (0.35 in the example)
                            // to the current share (0.3333) over 1000 ms, with the X pivot at the
                            // parent's full width; fillAfter keeps the bar at the end scale until
                            // the next tick.
                            Animation scaleAnimation = new ScaleAnimation(textSize + windth, textSize, 1f, 1f,
                                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 1.0f);
                            scaleAnimation.setDuration(1000);
                            scaleAnimation.setFillAfter(true);

                            if (isAdded()) AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            colorTradeBtn.startAnimation(scaleAnimation);

                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
                            // Clears the fields only when they have text, so the stopped state
                            // does not call setText and fire both watchers on every one-second
                            // poll.
                            if (numEditView.getText().length() > 0 || moneyEditView.getText().length() > 0) {
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                            if (isAdded()) colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Formats a number with comma groups and exactly two decimals, truncated, e.g. 1234567.891
     * gives "1,234,567.89".
     */
    public static String formatNumberWithCommaSplit(double value) {
        double d = value;
        String prefix = "";
        // Negatives keep a "-" prefix and are formatted from their absolute integer part, e.g.
        // -1.239 gives "-1.23"; positive values below 0.1 skip formatting and return
        // Double.toString, e.g. 0.05 gives "0.05".
        if (value < 0)
            prefix = "-";
        else
        if (value != 0 && value < 0.1) {
            return value + "";
        }
        String valueText = BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";
        int p = valueText.lastIndexOf(".");
        // The two fraction digits come from the value truncated to scale 2 with RoundingMode.DOWN,
        // so 0 gives "00" and the result for 0 is "0.00".
        String xiaoshu = valueText.substring(p + 1, p + 3);

        StringBuffer sb = new StringBuffer();
        String v = "" + Math.abs((long) d);

        // Splits the integer digits into a short leading group plus full groups of three, e.g.
        // "1234567" gives ss=1 and as=2, building "1,234,567," before the trailing comma is cut.
        int ss = v.length() % 3;
        int as = v.length() / 3;
        if (ss > 0) {
            sb.append(v.substring(0, ss) + ",");
        }
        for (int i = 0; i < as; i++) {
            int s = ss + (i * 3);
            sb.append(v.substring(s, s + 3) + ",");
        }
        String a = sb.toString();
        if (a.length() > 1) {
            a = a.substring(0, a.length() - 1);
        }

        return prefix + a + "." + xiaoshu;
    }


    /**
     * Wires focus tracking and the two-way conversion between the quantity field and the JPY
     * field.
     */
    public void editViewInput() {
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Gaining focus makes this field the driver and gives it the green shadow; losing
                // focus resets only the background, so currentFocusIndex keeps pointing at the
                // last-focused field.
                if (arg1) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        // setOnFocusChangeListener holds a single listener, so this registration is the one in
        // effect.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        numEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                Log.d("", arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                Log.d("", arg0.toString());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.d("", arg0.toString());

                try {
                    // Returns when the JPY field is the driver, so its own setText on this field
                    // does not recompute the amount, and also before any field has been focused.
                    if (currentFocusIndex == 2 || currentFocusIndex == 0) return;
                    numError.setText("");
                    // A leading "." empties the field, and a leading zero without a dot is cut
                    // back to "0", e.g. "05" becomes "0".
                    if (arg0.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    } else if (!arg0.toString().contains(".") && arg0.toString().startsWith("0") && arg0.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }
                    // More than four decimals are cut to four, e.g. "1.23456" becomes "1.2345",
                    // with the cursor moved to the end.
                    if (arg0.toString().contains(".") && arg0.toString().split("\\.").length > 1 && arg0.toString().split("\\.")[1].length() > 4) {
                        String smallNumBig = arg0.toString().substring(0, (arg0.toString().indexOf(".") + 5));
                        numEditView.setText(smallNumBig);
                        numEditView.setSelection(numEditView.getText().length());
                    }
                    // An empty quantity clears the JPY field and shows "-JPY", then returns before
                    // validation.
                    if (arg0.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        }
                        return;
                    } else {
                        // With no price loaded yet, this returns from the whole method, which also
                        // skips the JPY calculation below.
                        if (vendPrice == null) return;
                        double minCoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxCoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String minText = vendPrice.get("mincoin").toString();
                        double money = 0;
                        // Without cached finances the balance counts as 0, so a logged-out user
                        // gets a balance or minimum error for any quantity.
                        if (balanceObject != null && balanceObject.getJSONObject("data") != null) {
                            money = Double.valueOf(balanceObject.getJSONObject("data").get("dot_balance").toString());
                        }
                        double moneyEdit = Double.valueOf(numEditView.getText().toString());
                        double tradePrice = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // The first matching check wins. With min 0.1, max 100 and balance 5: 0.05
                        // gets the minimum message, 150 gets the over-limit message, 10 gets the
                        // over-limit message because it is above the balance, and 2 gets no error.
                        if (money < minCoin && moneyEdit > minCoin) {
                            numError.setText("残高不足です");
                        } else if (money < minCoin && moneyEdit < minCoin) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        } else if (Double.parseDouble(arg0.toString()) > maxCoin) {
                            numError.setText("取引可能数量を超えています");
                        } else if (Double.valueOf(arg0.toString()) < minCoin) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        } else if (moneyEdit > money) {
                            numError.setText("取引可能数量を超えています");
                        } else if (moneyEdit < minCoin) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "00" resets both fields to 0; any other text sets the JPY amount to the sell
                // price times the quantity, truncated to an integer, e.g. 2000 × 1.5 gives 3000.
                if (arg0.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        int askmoney = (int) (Double.valueOf(vendPrice.get("sellPrice").toString()) * Double.valueOf(numEditView.getText().toString()));
                        moneyEditView.setText(Integer.toString(askmoney));
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The border reflects whether any validation message is set, showing red for an
                // error and green otherwise.
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }
            }
        });

        // Gaining focus makes the JPY field the driver, which the quantity watcher checks before
        // doing any work.
        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                } else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        moneyEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                Log.d("", arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                Log.d("", arg0.toString());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.d("", arg0.toString());
                // Only index 1 is skipped here, so unlike the quantity watcher this one also runs
                // before either field has been focused.
                if (currentFocusIndex == 1) return;
                numError.setText("");
                if (arg0.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else if (!arg0.toString().contains(".") && arg0.toString().startsWith("0") && arg0.toString().length() >= 2) {
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }
                // An empty amount clears the quantity and returns; "00" sets both fields to "0"
                // without validation.
                if (arg0.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    }
                    return;
                } else if (arg0.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());

                } else {
                    if (vendPrice == null) return;
                    try {
                        double minCoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxCoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String minText = vendPrice.get("mincoin").toString();
                        double money = 0;
                        if (balanceObject != null) {
                            money = Double.valueOf(balanceObject.getJSONObject("data").get("dot_balance").toString());
                        }
                        double moneyEdit = Double.valueOf(moneyEditView.getText().toString());
                        double tradePrice = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // residue is the coin quantity the amount buys and minMoney the JPY value
                        // of the minimum, e.g. price 2000 with min 0.1 gives minMoney 200, so an
                        // amount of 150 gets the minimum message.
                        double residue = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("sellPrice").toString());
                        double minMoney = minCoin * tradePrice;
                        // The first match wins; the amount is compared with the balance valued at
                        // the sell price (money × tradePrice), not with the coin balance itself.
                        if (moneyEdit < minMoney) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        } else if (money < minCoin && moneyEdit > minMoney) {
                            numError.setText("残高不足です");
                        } else if (residue > maxCoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (residue < minCoin) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        } else if (moneyEdit > money * tradePrice) {
                            numError.setText("取引可能数量を超えています");
                        } else if (money < minCoin && moneyEdit < minMoney) {
                            numError.setText("取引可能数量は" + minText + "DOT以上です");
                        }
                        // The error border set here goes on the quantity field, not on the JPY
                        // field being edited.
                        if (numError.getText().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }
                        // Sets the quantity cut to four decimals and floored, then shows the JPY
                        // value of that quantity as a whole number, which can differ slightly from
                        // the typed amount.
                        DecimalFormat df = new DecimalFormat("#");
                        String numBig = big(residue);
                        if (numBig.split("\\.").length > 1 && numBig.split("\\.")[1].length() > 4) {
                            String smallNumBig = numBig.substring(0, (numBig.indexOf(".") + 5));
                            residue = Double.valueOf(smallNumBig);
                        }
                        numEditView.setText(formatDecimal(residue));
                        ydMoney.setText(df.format(Double.valueOf(formatDecimal(residue)) * Double.valueOf(vendPrice.get("sellPrice").toString())) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }


    /**
     * Returns at most four decimals, rounded down, with "." as the decimal mark; trailing zeros
     * are dropped, e.g. 1.99999 gives "1.9999" and 2.5 gives "2.5".
     */
    public static String formatDecimal(double value) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(4);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

    /**
     * NumberFormat.getInstance keeps at most three fraction digits by default, rounding half-even,
     * and uses the default locale's separators without grouping, e.g. 4.2857 gives "4.286".
     */
    private static String big(double x) {
        NumberFormat currency = NumberFormat.getInstance();
        currency.setGroupingUsed(false);

        return currency.format(x);
    }

    //初始化View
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

        TextView memo1 = (TextView) inflate.findViewById(R.id.memo1);
        // Characters 21 to 24 of the notice become an underlined green link that opens an external
        // page with ACTION_VIEW.
        setGreenLink(memo1, 21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://jvcea.or.jp/refer_rate/");
                it.setData(uri);
                startActivity(it);
            }
        }, R.color.green);

        TextView memo2 = (TextView) inflate.findViewById(R.id.memo2);
        // memo2 is hidden but still receives its link, which switches MainActivity to option index
        // 1.
        memo2.setVisibility(View.GONE);
        setGreenLink(memo2, 12, 15, "【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan() {
            @Override
            public void onClick(View v) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        }, R.color.green);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), KycFormActivity.class);
                startActivity(intent);
            }
        };
        SpannableStringBuilder authSSB;
        authSSB = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan authSpan = new ForegroundColorSpan(Color.RED);
        // The first four characters of the authentication notice are made clickable, red and
        // underlined, and open KycFormActivity; LinkMovementMethod is what lets the ClickableSpan
        // receive taps.
        authSSB.setSpan(clickableSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        authSSB.setSpan(authSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authSSB.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(authSSB);
        setErrorBorder();
    }

    public void setErrorBorder() {
    }

    /**
     * Underlines, colours and makes clickable the range [st, ed) of text; the colour is added only
     * while attached, since getResources needs a host.
     */
    public void setGreenLink(TextView textView, int st, int ed, String text, ClickableSpan clickableSpan, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new UnderlineSpan(), st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()) {
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(color));
            builder.setSpan(greenSpan, st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(clickableSpan, st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * Loads the user record through Gson and stores its auth value as the certification flag,
     * which the buttons compare with "1".
     */
    private void getAuth() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                Gson gson = new Gson();
                UserBean userBean = gson.fromJson(res, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    /**
     * 初始化事件
     */
    private void initCtrl() {
    }
}
