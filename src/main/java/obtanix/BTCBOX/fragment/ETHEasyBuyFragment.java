/*
 * Runs an ETH buy screen: while the fragment is resumed, a one-second timer polls the server, so
 * the balance, trading switch and current buy price stay fresh. Logged-in users go through
 * initData, then getSwitch, then getVendPrice; logged-out users start at getSwitch. The quantity
 * and yen fields are kept in step by two text watchers that also fill the error labels, and
 * currentFocusIndex decides which watcher may rewrite the other field. An order passes the button
 * checks, then tradeClick's confirm dialog, then clickTradeButton, getServerTime and trade, with
 * canTrade blocking a second order while one is pending. vendPrice, balanceObject and ethSwitch
 * are the shared state that the polling writes and the watchers and order path read.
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
 * onCreateView wires only the three buttons; the other views are bound later in initView from
 * onActivityCreated, so the click handlers depend on that second step having run.
 */
public class ETHEasyBuyFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so later callbacks such as getSwitch can look up views
     * like stopAll.
     */
    private View inflate;
    private Button colorTradeBtn;
    private EditText numEditView;
    private TextView authText, ydMoney, balance, moneyError, numError, tradeLimit, price;
    private EditText moneyEditView;
    /**
     * vendPrice is the first element of the price response's data array and supplies buyPrice,
     * mincoin, maxcoin, surTime and totTime; balanceObject is the whole finance response, read
     * through data.cny_balance, and is null when logged out, which makes every balance-based limit
     * zero.
     */
    private JSONObject vendPrice,balanceObject;
    /**
     * The buy price shown in the confirm dialog, sent as vprice even if polling has replaced
     * vendPrice since the dialog opened.
     */
    private String confirmedPrice;
    /**
     * True while an order request chain is in flight; tradeClick, clickTradeButton and the
     * dialog's confirm each return early when it is set.
     */
    boolean canTrade = false;
    /**
     * Non-null between onResume and onPause; onResume uses it to avoid starting a second poller.
     */
    private Timer mTimer;
    /**
     * The "eth" entry of the switch response; while it is null getVendPrice takes the
     * trading-stopped branch.
     */
    JSONObject ethSwitch;
    Button tradeBtn;
    /**
     * 1 after the quantity field gains focus, 2 after the yen field does, 0 before either; losing
     * focus does not reset it. Each watcher returns early when the other field is current, so a
     * watcher's own setText on the other field does not start a recalculation loop.
     */
    private int currentFocusIndex;
    PullToRefreshListView toRefreshListView;
    /**
     * Argument key under which newInstance stores the tab name.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";

    /**
     * Factory that puts the tab name into the arguments Bundle, so the fragment can be recreated
     * with the same arguments.
     */
    public static ETHEasyBuyFragment newInstance(String tabName) {
        ETHEasyBuyFragment btcUseTab = new ETHEasyBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, tabName);
        btcUseTab.setArguments(bundle);
        return btcUseTab;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        inflate = inflater.inflate(R.layout.activity_ebs_eth_buy1, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // Checks run in order: not logged in opens login; not certified shows authText; any error
        // text or an empty field blocks; a stored duration rate of 0 (surTime 0 at the last price
        // poll) blocks. Only then does tradeClick run.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 ||
                                moneyEditView.getText().length() == 0) {
                            return;
                        }
                        // The duration rate is surTime/totTime as stored by getVendPrice, so 0
                        // means no time is left in the current price window.
                        if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0d) return;
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //获取按钮控件
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        // Same gate as colorTradeBtn, so either button starts the same order flow.
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 ||
                                moneyEditView.getText().length() == 0) {
                            return;
                        }
                        if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0d) return;
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Opens the yen deposit screen only for logged-in, certified users; otherwise it shows
        // login or authText, like the trade buttons.
        inflate.findViewById(R.id.charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(),JpyRecharge.class));
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return inflate;
    }
    /**
     * Shows the confirmation dialog with the current buy price, the typed quantity and the yen
     * total text from ydMoney; nothing is sent until the user confirms.
     */
    public void tradeClick(){
        if (canTrade) {
            return;
        }
        String num = numEditView.getText().toString();
        String money = moneyEditView.getText().toString();
        if (numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) return;
        if (!numError.getText().toString().equals("")) return;
        EBSOrderRemindDialog ebsOrderRemindDialog = new EBSOrderRemindDialog();
        String text = "";
        // If vendPrice is still null or lacks buyPrice, the exception is swallowed and the dialog
        // shows an empty price.
        try {
            text = vendPrice.get("buyPrice").toString();
        } catch (Exception e) {
        }
        ebsOrderRemindDialog.setText("買い注文", text, "ETH", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Captured when the dialog opens, so the confirmed price is the one the user saw, not a
        // later polled value.
        final String dialogPrice = text;
        ebsOrderRemindDialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialogFragment, boolean tag) {
                dialogFragment.dismiss();
                // Checked again because another order may have started while this dialog was open.
                if (canTrade) return;
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }
        });
        ebsOrderRemindDialog.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    /**
     * Sets canTrade before the first request so repeated taps return early; a checkadd status
     * other than "1" clears it without any message.
     */
    public void clickTradeButton() {
        if (canTrade) {
            return;
        }
        canTrade = true;

        // A status of "1" means the order may proceed to the server-time step; a body that is not
        // JSON clears canTrade in the catch.
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/vend/checkadd", new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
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
     * Fetches the server's time string and passes it to trade as form_time; a missing data field
     * clears canTrade, and the chain stops there.
     */
    public void getServerTime() {

        HttpUtil.AsyncPostRequest(getActivity(), "https://api.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String time = jsonObject.getString("data");
                    trade(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }
            }
        });
    }

    public void trade(String time) throws JSONException {
        // The amount and yen strings are concatenated as typed, and vprice is the buyPrice the
        // user confirmed in the dialog.
        String parma = "num=" + numEditView.getText().toString() + "&price=" +
                moneyEditView.getText().toString() + "&vprice=" + confirmedPrice + "&type=1&form_time=" + time;
        // Already set when clickTradeButton started the chain, before checkadd and servertime
        // returned. It is cleared in the callback below, outside the try, so a malformed response
        // still allows the next order.
        canTrade = true;
        // The callback is the only place that clears canTrade after a successful start of the
        // chain, so each path through it reaches the assignment below.
        HttpUtil.AsyncPostRequest(getActivity(), "https://api.exchange.example/ajax/vend/add/coin/eth", parma, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // A detached fragment cannot use getString or show dialogs, so the flag is cleared
                // and the result is dropped.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // On success the message is shown and both fields are cleared. Clearing them
                    // fires the watchers, which reset ydMoney to "-JPY".
                    if (status.equals("1")) {
                        String msg = jsonObject.getString("msg");
                        BoxAlertDialog.getAlertDialog(getActivity(), msg, getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (status.equals("0")) {
                        String msg = jsonObject.getString("msg");
                        BoxAlertDialog.getAlertDialog(getActivity(), msg, getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    /**
     * initView must bind the fields before editViewInput attaches watchers to them; the reverse
     * order would dereference null fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }


    /**
     * Runs one refresh at once on every resume. Logged-in users fetch their certification;
     * logged-out users get a zero balance and a null balanceObject, so limits computed from it
     * become zero before the price is fetched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // Only one timer runs at a time, so a second onResume does not add a second polling loop.
        // onPause cancels it and the next onResume creates it again.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // First run at delay 0, then every 1000 ms on the timer's thread; each tick starts a full
        // request chain without waiting for the previous one.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The logged-in chain reaches getSwitch through initData, so the balance is
                // refreshed before the limits are recomputed; logged-out users skip the balance.
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    initData();
                } else {
                    getSwitch();
                }
            }
        }, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and onResume creates a
     * new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stores the finance response as balanceObject only when status is "1", shows the yen balance,
     * then continues to getSwitch.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        balanceObject = jsonObject;
                        int newBalance = 0;
                        if (balanceObject != null) {
                            // cny_balance is parsed as a number and shown without its fraction.
                            newBalance = (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        // For example, a cny_balance of "12345.67" shows as 12345.
                        balance.setText(Integer.toString(newBalance));
                        // msg must be a JSON object here; otherwise a JSONException skips
                        // getSwitch, and the price is not refreshed on this tick.
                        jsonObject.getJSONObject("msg");
                        String msg = jsonObject.getString("msg");
                        JSONObject msgJson = new JSONObject(msg);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the first element of data and its "eth" entry. stopAll is hidden only when is_trade
     * equals the string "1", and the price fetch follows only on status "1".
     */
    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        ethSwitch = (JSONObject) data.get("eth");
                        // equals compares the parsed value with the String "1", so a numeric 1
                        // from the server counts as not trading.
                        inflate.findViewById(R.id.stopAll).setVisibility(ethSwitch.get("is_trade").equals("1") ? View.GONE : View.VISIBLE);
                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders the price state on each poll: the trade limit, the formatted price, and whether
     * buying is enabled, with the countdown bar animation.
     */
    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/vend/getVendPrice/type/curr/coin/eth", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        vendPrice = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        // maxBalance is the ETH the yen balance can buy. For example, a balance of
                        // 100000 at a buyPrice of 250000 gives 0.4; logged out it stays 0.
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        double maxBalance = 0d;
                        if (balanceObject != null) {
                            maxBalance = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                        }
                        DecimalFormat df = new DecimalFormat("#.####");
                        df.setMaximumFractionDigits(4);
                        df.setGroupingSize(0);
                        df.setRoundingMode(RoundingMode.FLOOR);
                        // The limit shown is the smaller of the affordable amount, floored to four
                        // decimals, and maxcoin. For example, 0.123456 shows as 0.1234 when
                        // maxcoin is 10.
                        if (maxBalance < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            tradeLimit.setText(df.format(maxBalance));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The price label uses the per-coin decimal count and groups thousands
                        // using the default locale's separators, for example 250000 as 250,000.
                        int point = Integer.parseInt(StringHelper.getCoinDecimalCount("eth", "vend"));
                        DecimalFormat decimalFormat = new DecimalFormat();
                        decimalFormat.setMaximumFractionDigits(point);
                        decimalFormat.setGroupingSize(3);
                        String format = StringHelper.getPoint(String.valueOf(buyPrice), point);
                        price.setText(decimalFormat.format(Double.valueOf(format)));

                        // Buying is enabled only once a switch has loaded and is_trade_buy is the
                        // string "1".
                        if (ethSwitch != null && ethSwitch.get("is_trade_buy").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            tradeBtn.setText("買う");
                            // endX is the fraction of the price window left and changeX is one
                            // second's share. For example, surTime 30 and totTime 60 give endX 0.5
                            // and changeX about 0.0167, so the bar shrinks from about 0.517 to 0.5
                            // over the 1000 ms between polls.
                            float endX = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float changeX = 1 / Float.valueOf(vendPrice.get("totTime").toString());
                            // These values are read by the button handlers; a rate of 0 blocks
                            // ordering.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(endX));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // The x pivot is placed one parent width from the view's left, so for
                            // a bar spanning its parent the bar shrinks toward its right edge;
                            // setFillAfter keeps the final width until the next poll.
                            Animation translateAnimation = new ScaleAnimation(endX + changeX, endX, 1, 1, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 1.0f);
                            translateAnimation.setDuration(1000);
                            translateAnimation.setFillAfter(true);
                            if (isAdded())
                                AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            colorTradeBtn.startAnimation(translateAnimation);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            tradeBtn.setText("取引停止中");
                            if (isAdded()) {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            }
                            colorTradeBtn.setVisibility(View.GONE);
                            // The fields are cleared only when they hold text, because clearing on
                            // every poll would fire both watchers each second.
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
     * Formats a number with commas between thousands and exactly two truncated decimals. For
     * example, 1234567.891 gives "1,234,567.89", -1234.5 gives "-1,234.50", and 0 gives "0.00".
     */
    public static String formatNumberWithCommaSplit(double n) {
        String ret = "";
        String fu = "";
        // Positive values below 0.1 skip formatting and use Double.toString, so 0.05 gives "0.05"
        // and 0.0001 gives "1.0E-4"; negative values keep the sign in fu and are formatted
        // normally.
        if (n < 0) {
            fu = "-";
        } else if (0.1 > n && n != 0.0) {
            return "" + n;
        }
        // The scale of 2 guarantees two characters exist after the point.
        String aa = BigDecimal.valueOf(n).setScale(2, RoundingMode.DOWN).toPlainString();
        aa = aa.substring(aa.lastIndexOf(".") + 1, aa.lastIndexOf(".") +
                3);
        // The cast truncates toward zero, and the sign is dropped because fu already carries it.
        String bb = "" + Math.abs((long) n);
        // mod is the size of the leading group. For "1234567" it is 1, giving "1," followed by two
        // full groups.
        int mod = (bb.length() % 3);
        int sfloors = (bb.length() / 3);
        if (mod > 0)
            ret += bb.substring(0, mod) + ",";
        for (int i = 0; i < sfloors; i++) {
            ret += bb.substring((mod + (i * 3)), (mod + (i * 3) + 3)) + ",";
        }
        // Every group is appended with a trailing comma, so the last character is removed; a lone
        // "5," becomes "5".
        if (ret.length() > 1)
            ret = ret.substring(0, ret.length() - 1);
        return fu + ret + "." + aa;
    }

    /**
     * Attaches both watchers and the focus listeners that set currentFocusIndex.
     */
    public void editViewInput() {
        numEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("", charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("", editable.toString());
                try {
                    // While the yen field is current, the yen watcher writes this field, and
                    // recalculating here would rewrite the yen field in return.
                    if (currentFocusIndex == 2) return;
                    // A leading point is rejected by clearing the field. Digits after a leading
                    // zero with no point collapse to "0", so "05" becomes "0"; that setText runs
                    // this watcher again for the new text.
                    if (editable.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    } else if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // More than four fractional digits are truncated. For example, "0.12345"
                    // becomes "0.1234", because the cut is at the point's index plus 5.
                    if (editable.toString().contains(".") && editable.toString().split("\\.").length > 1 && editable.toString().split("\\.")[1].length() > 4) {
                        numEditView.setText(editable.toString().substring(0, editable.toString().indexOf(".") + 5));
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // Both errors are cleared and rebuilt on each change, so stale messages never
                    // survive an edit.
                    numError.setText("");
                    moneyError.setText("");
                    if (editable.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().toString().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        return;
                    }
                    // Returning inside the try leaves the whole method, so no limits and no yen
                    // total are computed until a price has loaded.
                    if (vendPrice == null) return;
                    double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                    double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                    double maxBalance = 0d;
                    double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                    if (balanceObject != null) {
                        maxBalance = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                    }
                    double num = Double.valueOf(numEditView.getText().toString());
                    // The first matching branch wins. With mincoin 0.01, maxcoin 10 and maxBalance
                    // 0.4, a quantity of 0.5 sets the amount error and 0.005 sets the minimum
                    // message. When logged out, maxBalance is 0, so any quantity above mincoin
                    // gets the balance message.
                    if (maxBalance > mincoin && maxBalance < maxcoin && num > maxBalance) {
                        moneyError.setText("取引可能金額を超えています");

                    } else if (maxBalance < mincoin && num > mincoin) {

                        moneyError.setText("残高不足です");

                    } else if (maxBalance < mincoin && num < mincoin) {
                        numError.setText("取引可能数量は" + mincoin + "ETH以上です");

                    } else if (Double.parseDouble(editable.toString()) > maxcoin) {
                        numError.setText("注文可能数量を超えています");

                    } else if (Double.valueOf(editable.toString()) < mincoin) {
                        numError.setText("取引可能数量は" + mincoin + "ETH以上です");

                    } else if (num > maxBalance) {

                        numError.setText("取引可能数量は" + mincoin + "ETH以上です");
                    } else if (num < mincoin) {
                        numError.setText("取引可能数量は" + mincoin + "ETH以上です");
                    }
                    // The yen field's border reflects only moneyError; the quantity field's border
                    // is set at the end of the method.
                    if (moneyError.getText().toString().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                    }
                    numEditView.setSelection(numEditView.getText().toString().length());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "00" is reset to "0" with a yen value of "0". Any other text gets a yen total
                // from buyPrice times the typed quantity.
                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        // BigDecimal avoids the error of double multiplication. When the helper's
                        // text for the product still holds a point, 1 is added before the int cast
                        // drops the fraction, giving a ceiling: 25.0001 becomes 26.
                        double doubleValue2 = new BigDecimal(vendPrice.get("buyPrice").toString()).multiply(new BigDecimal(numEditView.getText().toString())).doubleValue();
                        if (StringHelper.subZeroAndDot(doubleValue2 + "").contains(".")) {
                            doubleValue2 += 1;
                        }
                        int i1 = (int) doubleValue2;
                        // This setText fires the yen watcher, which returns only when
                        // currentFocusIndex is 1. With 0, before any focus, it also recalculates
                        // and rewrites this field.
                        moneyEditView.setText(i1 + "");
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }
            }
        });
        // The focused field gets the red shadow and the other returns to the plain background;
        // only gaining focus changes currentFocusIndex.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                } else {
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                } else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });
        moneyEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("", charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("", editable.toString());
                // Mirror of the quantity watcher's guard: while the quantity field is current, its
                // watcher writes this field.
                if (currentFocusIndex == 1) return;
                if (editable.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                    moneyEditView.setText("0");
                }
                numError.setText("");
                moneyError.setText("");
                // An empty yen field clears the quantity and resets the total label.
                if (editable.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    }
                    return;
                } else if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                } else {
                    try {
                        if (vendPrice == null) return;
                        double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        double maxBalance = 0;
                        double maxBalanceMoney = 0;
                        if (balanceObject != null) {
                            // maxBalance is in ETH and maxBalanceMoney is in yen; both stay 0 when
                            // logged out, so any amount at or above the minimum gets the amount
                            // error.
                            maxBalance = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                            maxBalanceMoney = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        double money = Double.valueOf(moneyEditView.getText().toString());
                        double num = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("buyPrice").toString()) ;
                        double minMoney = buyPrice * mincoin;
                        // The first matching branch wins. With buyPrice 250000 and mincoin 0.01,
                        // minMoney is 2500, so 2000 sets the minimum message; with a balance of
                        // 100000, 150000 sets the amount error.
                        if (money < minMoney) {
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "ETH以上です");

                        } else if (money > maxBalanceMoney) {
                            moneyError.setText("取引可能金額を超えています");

                        } else if (maxBalance < mincoin && money > minMoney) {
                            moneyError.setText("残高不足です");

                        } else if (num > maxcoin) {
                            numError.setText("注文可能数量を超えています");

                        } else if (num < mincoin) {
                            numError.setText("取引可能数量は" + mincoin + "ETH以上です");

                        } else if (money > maxBalance * buyPrice) {

                            numError.setText("取引可能数量を超えています");
                        } else if (maxBalance < mincoin && money < minMoney) {
                            numError.setText("取引可能数量は" + mincoin + "ETH以上です");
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
                        // The quantity is derived from the yen, truncated to four decimals by
                        // formatDecimal, and the total is recomputed from that quantity. For
                        // example, 1000 yen at 300000 gives 0.0033 and a total shown as "990 JPY",
                        // below the typed amount.
                        String num1 = ETHEasyBuyFragment.big(num);
                        // big() gives at most three fraction digits. Longer text would be cut to
                        // four after the point, for example 0.123456 to 0.1234.
                        if (num1.split("\\.").length > 1 && num1.split("\\.")[1].length() > 4) {
                            num = Double.valueOf(num1.substring(0, num1.indexOf(".") + 5));
                        }
                        // Writing the quantity fires its watcher, which returns because
                        // currentFocusIndex is 2.
                        numEditView.setText(formatDecimal(num));
                        double doubleValue2 = Double.valueOf(formatDecimal(num)) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat df = new DecimalFormat("#");
                        // The "#" pattern rounds the product to a whole number with
                        // DecimalFormat's default half-even mode.
                        ydMoney.setText(df.format(doubleValue2) + " JPY");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses Locale.US so the output always uses a point and can be parsed back by Double.valueOf.
     * FLOOR keeps at most four decimals, so 0.12349 gives "0.1234", and a grouping size of 0
     * leaves out thousands separators.
     */
    public static String formatDecimal(double total) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(4);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(total);
    }

    /**
     * Uses the default locale with grouping off and NumberFormat's default fraction limit. If that
     * locale's decimal separator is not a point, the caller's split finds no fraction and leaves
     * num unchanged.
     */
    private static String big(double da) {
        NumberFormat ddf1 = NumberFormat.getInstance();
        ddf1.setGroupingUsed(false);
        return ddf1.format(da);
    }


    /**
     * Binds the views that the watchers and callbacks use, then sets the two link texts and the
     * certification prompt. The span offsets index into the literal strings passed with them, so
     * they must change whenever the text does.
     */
    private void initView() {

        numEditView = (EditText) inflate.findViewById(R.id.numEditView);
        moneyEditView = (EditText) inflate.findViewById(R.id.moneyEditView);

        //提示语
        numError = (TextView) inflate.findViewById(R.id.numError);
        moneyError = (TextView) inflate.findViewById(R.id.moneyError);
        authText = (TextView) inflate.findViewById(R.id.authText);
        balance = (TextView) inflate.findViewById(R.id.balance);
        tradeLimit = (TextView) inflate.findViewById(R.id.tradeLimit);
        price = (TextView) inflate.findViewById(R.id.price);
        ydMoney = (TextView) inflate.findViewById(R.id.ydMoney);

        TextView textView = (TextView) inflate.findViewById(R.id.memo1);
        // The link opens an external web page through ACTION_VIEW.
        setGreenLink(textView, 21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);


        textView = (TextView) inflate.findViewById(R.id.memo2);
        // The link broadcasts "ACTION_ETH_PPRICE" and switches the main activity to option index
        // 1.
        setGreenLink(textView, 12, 15, "【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("ACTION_ETH_PPRICE");
                getActivity().sendBroadcast(intent);
                MainActivity mainActivity = MainActivity.getMainActivity();
                mainActivity.setOptionIndex(1);
            }
        }, R.color.green);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),KycFormActivity.class));
            }
        };
        // The first four characters become a red, underlined link that opens the identity form.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffFF0000);
        spannableStringBuilder.setSpan(clickableSpan1, 0, 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to ClickableSpans; without it the span is drawn
        // but does nothing.
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableStringBuilder.setSpan(underlineSpan, 0, 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(spannableStringBuilder);

        setErrorBorder();
    }

    /**
     * Applies an underline, a color and a click handler over the half-open range [start, end) of
     * text, then enables link taps on the view.
     */
    public void setGreenLink(TextView textView, int start, int end, String text, ClickableSpan clickableSpan, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // getResources throws on a detached fragment, so the color is skipped in that case and the
        // link still works without it.
        if (isAdded()) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources
                    ().getColor(color)), start, end, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * Parses the user response with Gson and stores its auth value as the certification that the
     * button handlers compare to "1".
     */
    private void getAuth() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean user = new Gson().fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(user.getData().getAuth());
            }
        });
    }


    private void initCtrl() {


    }

    public void setErrorBorder() {

    }
}
