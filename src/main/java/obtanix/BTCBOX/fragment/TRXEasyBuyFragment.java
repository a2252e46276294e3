/*
 * Runs a screen for buying TRX at a vendor price, where the user types either a coin quantity or a
 * yen amount. Each field's TextWatcher derives the other field, fills the yen echo and checks the
 * entry against vendPrice's mincoin/maxcoin and the yen balance in balanceObject. A one-second
 * Timer started in onResume chains callbacks: finance (logged in only), then getSwitch, then
 * getVendPrice, which refreshes limits, the price text, the countdown bar and whether the inputs
 * are enabled. A confirmed order runs tradeClick, then the confirmation dialog, clickTradeButton
 * (checkadd), getServerTime and trade, with canTrade held true for the whole chain. onCreateView
 * must run before onActivityCreated, because initView and the watchers look up views inside the
 * inflated layout.
 */
package obtanix.BTCBOX.fragment;

import android.content.Intent;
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared mutable state lives in the fields below, written by the timer-driven network callbacks
 * and read by the watchers and click handlers.
 */
public class TRXEasyBuyFragment extends Fragment {

    /**
     * 1 after the quantity field gains focus and 2 after the yen field does; each watcher returns
     * early when the other field holds focus, so writing one field from the other is not
     * recomputed back. It starts at 0, when neither watcher returns early.
     */
    private int currentFocusIndex;
    /**
     * Bundle key under which newInstance stores its argument.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    Button tradeBtn;
    private Button colorTradeBtn;
    PullToRefreshListView toRefreshListView;
    private EditText moneyEditView;
    private EditText numEditView;
    private View inflate;
    /**
     * The "trx" object of the first getSwitch data entry; its is_trade flag drives the stop banner
     * and is_trade_buy enables buying. It stays null until getSwitch first succeeds.
     */
    JSONObject btcSwitch;
    private TextView numError;
    private TextView authText;
    private TextView moneyError;
    private TextView balance;
    private TextView tradeLimit;
    private TextView price;
    /**
     * buyPrice from the previous getVendPrice tick, compared with the new one to decide whether
     * the derived field must be recomputed.
     */
    private String coinPrice;
    /**
     * First element of the getVendPrice data array, holding buyPrice, mincoin, maxcoin, surTime
     * and totTime; null until the first price response arrives.
     */
    private JSONObject vendPrice;
    /**
     * Price text from the dialog the user confirmed; trade sends it as vprice, so a timer refresh
     * between dialog and order does not change it.
     */
    private String confirmedPrice;
    /**
     * Whole finance response; data.cny_balance is read as the yen balance. onResume sets it to
     * null when logged out, and the limit and validation code then uses a balance of 0.
     */
    private JSONObject balanceObject;
    private Timer mTimer;
    private TextView ydMoney;
    /**
     * Busy flag for the order chain; true blocks tradeClick, the dialog confirmation and
     * clickTradeButton.
     */
    boolean canTrade;

    /**
     * Creates the fragment with the given string stored in its arguments under TABLAYOUT_FRAGMENT.
     */
    public static TRXEasyBuyFragment newInstance(String str) {
        TRXEasyBuyFragment exchangeFragment = new TRXEasyBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, str);
        exchangeFragment.setArguments(bundle);
        return exchangeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null root returns the layout's own root view without attaching it; the view
        // lookups below and in initView all go through this field.
        inflate = inflater.inflate(R.layout.activity_ebs_trx_buy, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // The countdown bar and the trade button share the same gate: a login that is not "1"
        // opens LoginActivity, an uncertified user sees authText, and a certified user's order is
        // ignored if either error text is set, either field is empty or the duration rate stored
        // by getVendPrice is 0.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        // getVendPrice stores surTime/totTime here, so 0 means no remaining time
                        // in the current price period; the tap is dropped rather than opening the
                        // dialog.
                        if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // Same gate as colorTradeBtn; getVendPrice switches this button's label between the buy
        // text and the stopped text.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // Opens the yen top-up screen under the same login and certification gate as the buttons,
        // without the input checks.
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), JpyRecharge.class));
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        return inflate;
    }

    public void tradeClick() {
        // canTrade is true from the confirmation until the order's response has been parsed, or
        // until a step before it fails. While it is set, further taps are ignored, so one order
        // cannot be sent twice.
        if (canTrade) return;
        String num = numEditView.getText().toString();
        String money = moneyEditView.getText().toString();
        if (numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) {
            return;
        }
        // Only the quantity error is rechecked here; the click handlers have already checked
        // moneyError before calling this.
        if (!numError.getText().toString().equals("")) {
            return;
        }
        EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
        String buyPrice = "";
        // If vendPrice is still null or lacks buyPrice, the exception is swallowed and both the
        // dialog and the later vprice get an empty string.
        try {
            buyPrice = vendPrice.get("buyPrice").toString();
        } catch (Exception e) {
        }
        dialog.setText("買い注文", buyPrice, "TRX", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Captured in a final local so the listener sends the price the dialog showed, not a later
        // value from the timer.
        final String dialogPrice = buyPrice;
        dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean isConfirm) {
                dialog.dismiss();
                // Repeated taps can open several dialogs while no order is running; after the
                // first confirmation sets canTrade, confirming another one does nothing.
                if (canTrade) return;
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }
        });
        dialog.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    public void clickTradeButton() {
        // The flag is set before the asynchronous request, so taps arriving while it is in flight
        // are ignored; every path that does not reach getServerTime clears it again.
        if (canTrade) return;
        canTrade = true;
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                try {
                    JSONObject result = new JSONObject(str);
                    String status = result.getString("status");
                    // Only status "1" from the checkadd endpoint continues the chain; any other
                    // status or unparsable JSON ends here and releases the flag.
                    if (status.equals("1")) {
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
        // POSTs an empty body and reads the server timestamp from "data"; it is passed to trade as
        // form_time. A missing "data" key or bad JSON clears canTrade and ends the chain.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                try {
                    Log.d("ttg", str.toString());
                    JSONObject result = new JSONObject(str);
                    String time = result.getString("data");
                    Log.d("ttg", time);
                    trade(time);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;

            }
        });
    }

    /**
     * @param time 获取当前服务器时间戳
     */
    public void trade(String time) throws JSONException {
        // vprice is the price shown in the confirmation dialog the user confirmed.
        String params = "num=" + numEditView.getText().toString() + "&price=" + moneyEditView.getText().toString() + "&vprice=" + confirmedPrice + "&type=1&form_time=" + time;
        // Sets the flag again so the guard also holds when trade is entered without going through
        // clickTradeButton.
        canTrade = true;
        // The form body carries the field texts as typed; the quantity watcher has already cut the
        // quantity to at most four decimals, and type=1 is sent as a fixed value.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/add/coin/trx", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                // The response can arrive after the fragment has been detached, when getString and
                // the views can no longer be used, so it only releases the flag.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject result = new JSONObject(str);
                    String status = result.getString("status");
                    // On status "1" the server message is shown and both fields are cleared, which
                    // fires both watchers; status "0" only shows the message, and any other status
                    // shows nothing.
                    if (status.equals("1")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), result.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (status.equals("0")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), result.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any parsed response or a JSONException, so the next order can
                // start.
                canTrade = false;
            }
        });
    }


    /**
     * initView runs here rather than in onCreateView, but it still depends on the layout inflated
     * there; editViewInput must follow initView because it attaches listeners to the fields
     * initView finds.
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
        // Logged in: getAuth refreshes the certification flag that the buttons read. Logged out:
        // the balance is zeroed and cleared, and the price is fetched at once, before any switch
        // data exists, so btcSwitch may still be null and the inputs stay disabled until getSwitch
        // succeeds.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // onResume creates the timer when none is running, and onPause cancels it. It fires at once
        // and then every 1000 ms. A logged-in user refreshes balance, switch and price in that
        // order. Otherwise only switch and price are refreshed.
        if (mTimer != null) {
            return;
        } else {
            mTimer = new Timer();
            // TimerTask.run executes on the Timer's own background thread, not the UI thread; the
            // login check is made again on every tick.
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot be scheduled again, so it is dropped to null and
        // onResume builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initData() {
        // Finance poll for logged-in users; on status "1" the response becomes balanceObject, and
        // the balance label shows cny_balance truncated toward zero, e.g. 1234.9 shows as 1234.
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                try {
                    JSONObject result = new JSONObject(str);
                    String status = result.getString("status");
                    if (status.equals("1")) {
                        balanceObject = result;
                        int balanceData = balanceObject != null ? (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString()) : 0;
                        balance.setText(Integer.toString(balanceData));
                        // getSwitch is reached only if "msg" parses as a JSON object; otherwise
                        // the JSONException skips the rest of this tick's chain, although
                        // balanceObject and the label have already been updated.
                        JSONObject msg = result.getJSONObject("msg");
                        String message = result.getString("msg");
                        JSONObject object = new JSONObject(message);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取trx当前交易状态
     */
    public void getSwitch() {
        // Reads data[0].trx; is_trade must equal the string "1" to hide the stopAll banner. On
        // status "1" it chains to getVendPrice, so price and the buy state refresh right after the
        // switch.
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                try {
                    JSONObject result = new JSONObject(str);
                    Log.d("trade_switch-", result.toString());
                    String status = result.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = (JSONObject) result.getJSONArray("data").get(0);
                        btcSwitch = (JSONObject) data.get("trx");
                        inflate.findViewById(R.id.stopAll).setVisibility(btcSwitch.get("is_trade").equals("1") ? View.GONE : View.VISIBLE);
                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getVendPrice/type/curr/coin/trx", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                try {
                    JSONObject result = new JSONObject(str);
                    String status = result.getString("status");
                    if (status.equals("1")) {
                        // Only the first entry of the data array is used.
                        vendPrice = (JSONObject) result.getJSONArray("data").get(0);
                        double buyprice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // Recomputes the derived field only when a quantity has been typed and the
                        // price differs from the previous tick; coinPrice is updated afterward so
                        // the next tick compares against this price.
                        if (!(numEditView.getText().toString().length() == 0)) {
                            if (!(vendPrice.get("buyPrice").toString().equals(coinPrice))) {
                                updateTotoalPrice(vendPrice.get("buyPrice").toString());
                            }
                        }
                        coinPrice = vendPrice.get("buyPrice").toString();
                        // Affordable coins are the yen balance divided by buyPrice, or 0 when
                        // logged out.
                        double money = balanceObject != null ? Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyprice : 0;
                        // Floors to at most four decimals, e.g. 1000 yen at price 3 gives 333.333…
                        // and shows 333.3333.
                        DecimalFormat nf2 = new DecimalFormat("#.####");
                        nf2.setMaximumFractionDigits(4);
                        nf2.setGroupingSize(0);
                        nf2.setRoundingMode(RoundingMode.FLOOR);
                        // The limit label shows the smaller of affordable coins and maxcoin, with
                        // maxcoin shown as the server's own text.
                        if (money < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            tradeLimit.setText(nf2.format(money));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The number of decimals for the price comes from StringHelper for trx in
                        // vend mode; the formatted text is then passed through StringHelper.buling
                        // for trx.
                        int decimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount("trx", "vend"));
                        DecimalFormat nf = new DecimalFormat();
                        nf.setMaximumFractionDigits(decimalCount);
                        nf.setGroupingSize(3);
                        String priceStr = StringHelper.getPoint(String.valueOf(buyprice), decimalCount);
                        Log.d("decimalCount23", "" + decimalCount);
                        Log.d("decimalCount23", "" + priceStr);
                        Log.d("decimalCount23", nf.format(Double.valueOf(priceStr)));
                        price.setText(nf.format(Double.valueOf(priceStr)));
                        price.setText(StringHelper.buling(price.getText().toString(), "trx"));
                        // Buying is on only when switch data has arrived and is_trade_buy equals
                        // "1"; a null btcSwitch falls into the stopped branch.
                        if (!(btcSwitch == null) && btcSwitch.get("is_trade_buy").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            tradeBtn.setText("買う");
                            // ffff is the remaining fraction of the period and minute is one unit
                            // of totTime as a fraction, e.g. surTime 30 and totTime 60 give 0.5
                            // and about 0.0167, so the bar scales horizontally from about 0.517 to
                            // 0.5.
                            float ffff = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float minute = 1f / Float.valueOf(vendPrice.get("totTime").toString());
                            // The stored rate is read by the click handlers, which refuse orders
                            // when it is 0; surTime and totTime are stored as the server's own
                            // strings.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(ffff));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // shrinks the colored bar by one step of the remaining time
                            Animation animation = new ScaleAnimation(ffff + minute, ffff, 1, 1, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 1);
                            // One second matches the timer period, and fillAfter keeps the end
                            // scale until the next tick restarts the animation.
                            animation.setDuration(1000);
                            animation.setFillAfter(true);
                            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            colorTradeBtn.startAnimation(animation);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);

                        } else {
                            // Trading is stopped or the switch is not yet known: the bar is
                            // hidden, any input is cleared (which fires both watchers), and both
                            // fields are grayed and disabled.
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            colorTradeBtn.setVisibility(View.GONE);
                            if (numEditView.getText().toString().length() > 0 || moneyEditView.getText().toString().length() > 0) {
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
     * Recomputes whichever field is not focused from the new price; if neither field has focus,
     * nothing changes.
     */
    private void updateTotoalPrice(String buyPrice) {
        BigDecimal b1 = new BigDecimal(buyPrice);
        BigDecimal b2 = new BigDecimal(numEditView.getText().toString());
        if (numEditView.hasFocus()) {
            // Quantity focused: yen = price × quantity, rounded up to a whole yen when the
            // product's text from subZeroAndDot still has a fraction; e.g. price 12.345 × 10 =
            // 123.45, plus 1 gives 124.45, which truncates to 124.
            double d = b1.multiply(b2).doubleValue();
            String buyPrice1 = StringHelper.subZeroAndDot(d + "");
            int temp = (int) ((buyPrice1.contains(".")) ? d + 1 : d);
            moneyEditView.setText(temp + "");
            moneyEditView.setSelection(moneyEditView.getText().length());
            ydMoney.setText(moneyEditView.getText() + " JPY");
        } else if (moneyEditView.hasFocus()) {
            // Yen focused: quantity = yen / price, floored to four decimals by formatDecimal; e.g.
            // 1000 at price 3 gives 333.3333, and the echo 333.3333 × 3 = 999.9999 shows as 1000
            // under the "#" pattern.
            double moneyInt = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(buyPrice);
            String moneyInt1 = big(moneyInt);
            if (moneyInt1.split("\\.").length > 1) {
                if (moneyInt1.split("\\.")[1].length() > 4) {
                    moneyInt = Double.valueOf(moneyInt1.substring(0, moneyInt1.indexOf(".") + 5));
                }
            }
            numEditView.setText(formatDecimal(moneyInt));
            double ydInt = Double.valueOf(formatDecimal(moneyInt)) * Double.valueOf(buyPrice);
            DecimalFormat df = new DecimalFormat("#");
            ydMoney.setText(df.format(ydInt) + " JPY");
        }

    }

    /**
     * Formats a number with comma thousands separators and exactly two decimals cut toward zero;
     * non-zero positive values below 0.1 come back unformatted from string concatenation.
     */
    public static String formatNumberWithCommaSplit(double x) {
        String s = "";
        String d = "";
        if (x < 0) {
            s = "-";
        } else if (x != 0 && x < 0.1) {
            return x + "";
        }
        // setScale(2, DOWN) gives two decimals, e.g. 1234567.891 becomes 1234567.89, and the zero
        // padding makes sure two characters follow the last dot for the substring.
        d = BigDecimal.valueOf(x).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";
        int dpot = d.lastIndexOf(".");
        d = d.substring(dpot + 1, dpot + 3);
        // Digits of the whole part without sign; m is the size of the leading group and n the
        // number of full groups, e.g. "1234567" gives m 1 and n 2, so the result is "1,234,567"
        // and then "1,234,567.89".
        String xstring = Math.abs((long) x) + "";
        int m = xstring.length() % 3;
        int n = xstring.length() / 3;
        String r = m > 0 ? xstring.substring(0, m) + "," : "";
        for (int i = 0; i < n; i++) {
            int beginIndex = m + i * 3;
            r += xstring.substring(beginIndex, beginIndex + 3) + ",";
        }
        // Drops the trailing comma every group appended; 0 becomes "0,", then "0" and "0.00", and
        // -1234.5 gives "-1,234.50".
        r = r.length() > 1 ? r.substring(0, r.length() - 1) : r;
        r = s + r + "." + d;
        return r;
    }


    public void editViewInput() {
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
                    // While the yen field is focused, this field is being written by the yen
                    // watcher, so recomputing here is skipped.
                    if (currentFocusIndex == 2) {
                        return;
                    }
                    // A leading dot clears the field; setText fires this watcher again with empty
                    // text.
                    if (s.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    }
                    // A whole number with a leading zero and two or more characters collapses to
                    // "0", e.g. "05" becomes "0".
                    if (!s.toString().contains(".") && s.toString().startsWith("0")) {
                        if (s.toString().length() >= 2) {
                            numEditView.setText("0");
                            numEditView.setSelection(numEditView.getText().toString().length());
                        }
                    }
                    // Keeps at most four decimals by cutting the text, e.g. "1.23456" becomes
                    // "1.2345"; the cursor is moved back to the end.
                    if (s.toString().contains(".") && s.toString().split("\\.").length > 1) {
                        if (s.toString().split("\\.")[1].length() > 4) {
                            numEditView.setText(s.toString().substring(0, s.toString().indexOf(".") + 5));
                            numEditView.setSelection(numEditView.getText().toString().length());
                        }
                    }
                    // Both errors are cleared before re-validating, so only the rule matched below
                    // remains.
                    numError.setText("");
                    moneyError.setText("");
                    // An empty quantity clears the yen field and resets the echo to "-JPY".
                    if (s.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().toString().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        return;
                    } else {
                        double balance1;
                        double balanceTemp;
                        // Nothing is validated or derived until a price has arrived; this return
                        // leaves the whole watcher.
                        if (vendPrice == null) {
                            return;
                        }
                        double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String mincoinTV = vendPrice.get("mincoin").toString();
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // balance1 is the number of coins the yen balance can buy, or 0 when
                        // logged out.
                        balance1 = balanceObject != null ? (Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice) : 0.0;
                        balanceTemp = Double.valueOf(numEditView.getText().toString());
                        // The first matching rule wins. Example with mincoin 10, maxcoin 1000,
                        // balance 3000 yen and price 6, so balance1 is 500: typing 600 triggers
                        // the over-amount money error, and typing 5 falls through to the
                        // minimum-quantity error.
                        if ((balance1 > mincoin) && (balance1 < maxcoin) && (balanceTemp > balance1)) {
                            moneyError.setText("取引可能金額を超えています");
                        } else if (balance1 < mincoin && balanceTemp > mincoin) {
                            moneyError.setText("残高不足です");
                        } else if (balance1 < mincoin && balanceTemp < mincoin) {
                            numError.setText("取引可能数量は" + mincoinTV + "TRX以上です");
                        } else if (Double.parseDouble(s.toString()) > maxcoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (Double.valueOf(s.toString()) < mincoin) {
                            numError.setText("取引可能数量は" + mincoinTV + "TRX以上です");
                        } else if (balanceTemp > balance1) {
                            numError.setText("取引可能数量は" + mincoinTV + "TRX以上です");
                        } else if (balanceTemp < mincoin) {
                            numError.setText("取引可能数量は" + mincoinTV + "TRX以上です");
                        }
                        // Only the yen field's border is set here; the quantity border is set at
                        // the end of the watcher.
                        if (moneyError.getText().toString().length() > 0) {
                            moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                        }
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The quantity "00" sets both fields to "0"; any other text reaching here had a
                // price loaded and is non-empty, since the earlier branches return.
                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        // Yen = price × quantity, rounded up to a whole yen in the same way as
                        // updateTotoalPrice; the yen echo repeats the result.
                        double d = new BigDecimal(vendPrice.get("buyPrice").toString()).multiply(new BigDecimal(numEditView.getText().toString())).doubleValue();
                        moneyEditView.setText(d + "");
                        int temp = (int) ((StringHelper.subZeroAndDot(d + "").contains(".")) ? d + 1 : d);
                        moneyEditView.setText(temp + "");
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The quantity border shows the error style only when a quantity rule matched
                // above.
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }

            }
        });
        // Records which field the user is in, so the opposite watcher stands down, and swaps the
        // focus highlight.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                } else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        // Mirror of the quantity watcher that works in yen; it derives the quantity and the yen
        // echo from the amount typed.
        moneyEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextchanged", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("beforeTextChanged", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged", s.toString());
                // Skipped while the quantity field is focused, because that watcher writes this
                // field.
                if (currentFocusIndex == 1) {
                    return;
                }
                if (s.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                }
                // A whole number with a leading zero and two or more characters collapses to "0",
                // as in the quantity watcher, without moving the cursor.
                if (!s.toString().contains(".") && s.toString().startsWith("0")) {
                    if (s.toString().length() >= 2) {
                        moneyEditView.setText("0");
                    }
                }

                numError.setText("");
                moneyError.setText("");
                // An empty amount clears the quantity and resets the echo.
                if (s.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    }
                } else if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                } else {
                    try {
                        if (vendPrice == null) {
                            return;
                        }
                        double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        Log.d("66888", mincoin + "");
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // balance2 is affordable coins, balance3 the yen balance, balanceTemp the
                        // yen typed and balanceTemp1 the coins that yen buys.
                        double balance2 = balanceObject != null ? (Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice) : 0;
                        double balance3 = balanceObject != null ? (Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString())) : 0;
                        double balanceTemp = Double.valueOf(moneyEditView.getText().toString());
                        double balanceTemp1 = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("buyPrice").toString());
                        // The first match wins. With mincoin 10, price 6 and a balance of 3000
                        // yen, 50 yen (below 60) gives the minimum error, 4000 exceeds the
                        // balance, and 600 (100 coins) passes; when logged out, the balance is 0,
                        // so any amount of at least 60 gets the over-amount error.
                        if (balanceTemp < mincoin * buyPrice) {
                            numError.setText("取引可能数量は" + mincoin + "TRX以上です");
                        } else if (balanceTemp > balance3) {
                            moneyError.setText("取引可能金額を超えています");
                        } else if (balance2 < mincoin && balanceTemp > (mincoin * buyPrice)) {
                            moneyError.setText("残高不足です");
                        } else if (balanceTemp1 > maxcoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (balanceTemp1 < mincoin) {
                            numError.setText("取引可能数量は" + mincoin + "TRX以上です");
                        } else if (balanceTemp > balance2 * buyPrice) {
                            numError.setText("取引可能数量を超えています");
                        } else if (balance2 < mincoin && balanceTemp < mincoin * buyPrice) {
                            numError.setText("取引可能数量は" + mincoin + "TRX以上です");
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
                        // Writes the derived quantity, floored to four decimals by formatDecimal,
                        // back into the quantity field; its watcher returns early because this
                        // field has focus.
                        String moneyInt1 = big(balanceTemp1);
                        if (moneyInt1.split("\\.").length > 1) {
                            if (moneyInt1.split("\\.")[1].length() > 4) {
                                balanceTemp1 = Double.valueOf(moneyInt1.substring(0, moneyInt1.indexOf(".") + 5));
                            }
                        }
                        numEditView.setText(formatDecimal(balanceTemp1));
                        // The echo uses the floored quantity, so it can differ slightly from the
                        // typed yen before the "#" pattern rounds it to a whole number.
                        double ydInt = Double.valueOf(formatDecimal(balanceTemp1)) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat df = new DecimalFormat("#");
                        ydMoney.setText(df.format(ydInt) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * @param d 将double的科学计数法中的E-1去掉
     */
    public static String formatDecimal(double d) {
        // Uses the US locale for a dot separator, no grouping, and floor rounding to at most four
        // decimals without exponent notation, e.g. 0.00012345 gives "0.0001" and 1.0E-5 gives "0".
        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(4);
        nf.setGroupingSize(0);
        nf.setRoundingMode(RoundingMode.FLOOR);
        return nf.format(d);
    }

    private static String big(double d) {
        // Formats in the default locale with grouping off, giving plain digits instead of
        // Double.toString's exponent form.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.format(d);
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
        TextView explain = (TextView) inflate.findViewById(R.id.memo1);
        String explain_content = "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください";
        // Offsets 21 to 24 select characters of the fixed text, so changing the text means moving
        // them; tapping the span opens the reference rate page through ACTION_VIEW.
        setGreenLink(explain, 21, 24, explain_content, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);

        TextView explain1 = (TextView) inflate.findViewById(R.id.memo2);
        // This note is hidden but still gets a link that switches MainActivity to option index 1.
        explain1.setVisibility(View.GONE);
        String explain_content1 = "【取引所最新の約定価格はこちらをご参照ください】";
        setGreenLink(explain1, 12, 15, explain_content1, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        }, R.color.green);
        ClickableSpan clickkyc = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };
        // The first four characters become a red, underlined span that opens the KYC form;
        // LinkMovementMethod is what lets the TextView deliver taps to a ClickableSpan.
        SpannableStringBuilder spstr1 = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xFFFF0000);
        spstr1.setSpan(clickkyc, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        spstr1.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr1.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(spstr1);
        setErrorBorder();
    }

    /**
     * Underlines, colors and makes clickable the range [start, end) of the text;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     */
    public void setGreenLink(TextView memo1, int start, int end, String explain_content, ClickableSpan mClickInfo, int color) {
        SpannableStringBuilder spstr = new SpannableStringBuilder(explain_content);
        spstr.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(mClickInfo, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method, the ClickableSpan would draw but never receive taps.
        memo1.setMovementMethod(LinkMovementMethod.getInstance());
        memo1.setText(spstr);
    }

    private void getAuth() {
        // Parses the user record with Gson; an empty result or missing data leaves the stored
        // certification unchanged, and otherwise its auth value becomes the flag that the buttons
        // compare with "1".
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                UserBean userBean = new Gson().fromJson(str, UserBean.class);
                if (userBean == null || userBean.getData() == null) {
                    return;
                }
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    /**
     * Has no body, so the call at the end of initView has no effect.
     */
    public void setErrorBorder() {
    }

    /**
     * Has no body, so the call from onActivityCreated has no effect.
     */
    private void initCtrl() {
    }

}
