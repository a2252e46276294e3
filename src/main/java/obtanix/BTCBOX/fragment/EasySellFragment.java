/*
 * Drives a screen for selling BTC for yen at a server-quoted price. While the fragment is resumed,
 * a one-second timer polls the server. When logged in it fetches the finance balance, then the
 * trading switch, then the sell price; when logged out it fetches only the switch and the price.
 * The price response fills the shown price and trade limit, turns selling on or off, and stores
 * the duration rate in UserHelper, which the trade buttons check. Two text watchers keep the BTC
 * amount and the yen total in step and write validation messages into numError. A trade runs
 * through a confirm dialog, a check request, a server-time request and the order post, with
 * canTrade held true from confirm until the last response.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasySellFragment extends Fragment {
    /**
     * Argument key under which newInstance stores its info string; no code in this class reads it
     * back.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private EditText moneyEditView;
    private TextView authText;
    private EditText numEditView;
    private TextView numError;
    /**
     * Root view from onCreateView; initView and getSwitch find child views through it, so both
     * need onCreateView to have run first.
     */
    private View inflate;
    private Button tradeBtn;
    private Button colorTradeBtn;
    private TextView moneyError;
    private TextView ydMoney;
    private TextView price;
    private TextView balance;
    private TextView tradeLimit;
    /**
     * First element of getVendPrice's data array, holding sellPrice, mincoin, maxcoin, surTime and
     * totTime. It is null until the first successful price response, and both text watchers and
     * tradeClick read it.
     */
    private JSONObject vendPrice;
    /**
     * The sellPrice text shown in the confirm dialog, copied only on confirm and sent as vprice.
     * The order therefore carries the price the user saw, even if polling has replaced vendPrice
     * since.
     */
    private String confirmedPrice;
    /**
     * Created in onResume and cancelled and nulled in onPause; the null check in onResume keeps a
     * single timer per resume.
     */
    private Timer mTimer;
    /**
     * Whole finance response whose data.btc_balance is read for validation and for the trade
     * limit; it is reset to null in onResume when logged out.
     */
    private JSONObject balanceObject;
    PullToRefreshListView toRefreshListView;
    /**
     * Despite the name, true means an order flow is already in progress; tradeClick and the dialog
     * confirm both return early while it is set.
     */
    boolean canTrade = false;
    /**
     * The btc object of the switch response; is_trade shows or hides the stopAll view, and
     * is_trade_sell decides in getVendPrice whether selling is enabled.
     */
    JSONObject btcSwitch;

    /**
     * Builds the fragment with the info string stored in its arguments Bundle, so it survives
     * recreation by the fragment manager.
     */
    public static EasySellFragment newInstance(String info) {
        EasySellFragment fragment = new EasySellFragment();
        Bundle args = new Bundle();
        args.putString(TABLAYOUT_FRAGMENT, info);
        fragment.setArguments(args);
        return fragment;
    }

    public EasySellFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        inflate = inflater.inflate(R.layout.activity_ebs_sell, null);
        // The gate checks, in order: logged in, certification "1", no validation text in
        // moneyError or numError, both fields non-empty, and a stored duration rate other than
        // zero. Only when all pass does tradeClick open the confirm dialog.
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A login flag of "1" means logged in; any other value sends the user to
                // LoginActivity instead.
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                } else {
                    // The certification value is refreshed by getAuth on each onResume, so it can
                    // lag behind a KYC change made during the current resume.
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        // The duration rate is the surTime/totTime ratio stored by getVendPrice; a
                        // zero ratio blocks the trade.
                        if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Runs the same gate as colorTradeBtn before calling tradeClick, then repeats the login
        // check.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                } else {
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
                }
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // The charge link opens VirtualCoinMoneyActivity only for a logged-in, certified user; an
        // uncertified user sees the KYC prompt in authText instead.
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));

                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), VirtualCoinMoneyActivity.class));
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return inflate;
    }

    /**
     * Re-checks the in-progress flag, the empty fields and the BTC validation text before showing
     * the confirm dialog, because it can also be reached directly.
     */
    public void tradeClick() {
        if (canTrade) {
            return;
        }
        if (numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) {
            return;
        }
        if (!numError.getText().equals("")) {
            return;
        }
        final EBSOrderRemindDialog order = new EBSOrderRemindDialog();
        String temp = "";
        // The catch covers both a null vendPrice and a missing key; in either case the dialog
        // shows an empty price and an empty string becomes the confirmed price.
        try {
            temp = vendPrice.get("sellPrice").toString();
        } catch (Exception e) {

        }
        // The dialog gets the title "sell order", the price, the coin, the typed BTC amount and
        // the yen label text from ydMoney.
        order.setText("売り注文", temp, "BTC", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // A final copy is needed for the anonymous listener to capture the price; confirmedPrice
        // itself is only assigned on confirm.
        final String dialogPrice = temp;
        order.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onConfirm(DialogFragment dialogFragment, boolean isCancel) {
                dialogFragment.dismiss();
                // Guards against a second confirm starting another order while one is in flight.
                if (canTrade) {
                    return;
                }
                confirmedPrice = dialogPrice;
                // The flag is set before the first request, so further taps return early until a
                // callback clears it.
                canTrade = true;
                clickTradeButton();
            }

            @Override
            public void onCancel(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
        // The dialog is shown through the fragment manager under a fixed tag; nothing happens
        // until the user confirms or cancels.
        order.show(getFragmentManager(), "EBSOrderRemindDialog");
    }


    /**
     * First request of the order chain. A status of "1" moves on to getServerTime and leaves
     * canTrade set; any other status, or a body that does not parse, clears the flag so the user
     * can try again.
     */
    public void clickTradeButton() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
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
     * Posts an empty body and passes the data field unchanged as form_time to trade. A missing
     * field raises JSONException, which ends the chain and clears canTrade.
     */
    public void getServerTime() {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String time = jsonObject.getString("data");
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
     * The order body is built from the raw field text: num in BTC, price as the yen total, and
     * vprice as the sellPrice confirmed in the dialog.
     */
    public void trade(String time) throws JSONException {
        // The values are concatenated as typed, for example num=0.0123, price=55000, the confirmed
        // vprice, type=2 and the server time as form_time.
        String data = "num=" + numEditView.getText().toString() + "&price="
                + moneyEditView.getText().toString() + "&vprice="
                + confirmedPrice + "&type=2&form_time=" + time;
        // Keeps the flag set while the order post is in flight; it is cleared only in the
        // callback.
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/add/coin/btc", data, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // getActivity and getString need an attached fragment, so a late response after
                // detach only clears the flag.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the server message is shown and both fields are cleared, which
                    // also fires the text watchers; a status of "0" shows the message and keeps
                    // the entries.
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
                // Reached after success, a rejection or a parse failure, so any completed response
                // lets the user trade again.
                canTrade = false;
            }
        });
    }

    /**
     * Runs after onCreateView, so inflate is set. initView must precede editViewInput because the
     * watchers use the views it finds.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    /**
     * Logged in, it refreshes certification through getAuth. Logged out, it zeroes the balance,
     * drops balanceObject and fetches the price once at once, before the first timer tick.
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
        // onPause nulls the timer, so a second onResume without a pause in between does not start
        // a second polling loop.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // Ticks start immediately and repeat every 1000 ms. The login state is read on each tick,
        // so logging in or out while resumed switches between the finance→switch→price chain and
        // the switch→price chain.
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (UserHelper.getInstance().getLogin().equals("1")) {
                                    initData();
                                } else {
                                    getSwitch();
                                }
                            }
                        },
                0, 1000);
    }

    /**
     * Cancelling stops future ticks, and nulling lets the next onResume start a fresh timer;
     * requests already sent still deliver their callbacks.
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
     * On status "1" it stores the whole response, shows btc_balance with up to 8 decimals and then
     * chains getSwitch. For example, 0.123456789 shows as 0.12345679, and 1.5 shows as 1.5 because
     * # drops trailing zeros.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        balanceObject = jsonObject;
                        double balan = 0;
                        if (balanceObject != null) {
                            balan = Double.valueOf(balanceObject.getJSONObject("data").get("btc_balance").toString());
                        }
                        DecimalFormat df = new DecimalFormat("#.########");
                        balance.setText(df.format(balan));
                        // Both reads of msg expect a JSON object; if msg is not one, JSONException
                        // skips getSwitch for this tick.
                        JSONObject vs = jsonObject.getJSONObject("msg");

                        String tempstr = jsonObject.getString("msg");
                        JSONObject msgs = new JSONObject(tempstr);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On status "1" it takes data[0].btc as btcSwitch, shows stopAll unless is_trade equals the
     * string "1", and then chains getVendPrice. A numeric 1 does not match the string and so shows
     * stopAll.
     */
    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        JSONObject obj = (JSONObject) data.get(0);
                        btcSwitch = (JSONObject) obj.get("btc");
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
     * Stores the first price entry and updates the limit, the shown price and the sell controls.
     * Any parse failure leaves the previous vendPrice and the view state untouched until the next
     * tick.
     */
    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getVendPrice", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        vendPrice = (JSONObject) data.get(0);
                        Log.d("JPY-btc0", vendPrice.toString());
                        double sell = Double.valueOf(vendPrice.get("sellPrice").toString());
                        Log.d("JPY-btc9", sell + "");

                        // The limit shows the smaller of the balance and maxcoin, comparing the
                        // balance label text. For example, with a balance of 0.5 and maxcoin 2 it
                        // shows 0.5 with up to 4 decimals; with a balance of 3 it shows maxcoin's
                        // raw text, 2.
                        if (vendPrice != null && vendPrice.get("maxcoin") != null
                                && Double.parseDouble(balance.getText().toString()) < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            double balan = 0;
                            if (balanceObject != null) {
                                balan = Double.valueOf(balanceObject.getJSONObject("data").get("btc_balance").toString());
                            }
                            DecimalFormat df = new DecimalFormat("#.####");
                            tradeLimit.setText(df.format(balan));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The fraction digit count for btc vend prices feeds both
                        // StringHelper.getPoint and the formatter. The default-locale formatter
                        // groups thousands, so 4471545 with 0 fraction digits shows as 4,471,545
                        // in a comma-grouping locale.
                        int end = Integer.parseInt(StringHelper.getCoinDecimalCount("btc", "vend"));
                        DecimalFormat decimalFormat = new DecimalFormat();
                        decimalFormat.setMaximumFractionDigits(end);        //小数约去
                        decimalFormat.setGroupingSize(3);//分,每3位数字用（，）隔开
                        String buyPriceStr = StringHelper.getPoint(String.valueOf(sell), end);
                        price.setText(decimalFormat.format(Double.valueOf(buyPriceStr)));
                        // Selling is enabled only once btcSwitch has loaded and is_trade_sell is
                        // the string "1". On the logged-out path, the first direct call from
                        // onResume therefore takes the disabled branch until the timer's getSwitch
                        // has run.
                        if (btcSwitch != null && btcSwitch.get("is_trade_sell").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            }
                            // The button text means "Sell"; in the other branch it means "trading
                            // suspended".
                            tradeBtn.setText("売る");
                            // With surTime 20 and totTime 30, cent is about 0.667 and round about
                            // 0.033. The bar animates from about 0.70 down to 0.667 of its width,
                            // so each tick shrinks it from one step larger. Float division turns a
                            // totTime of 0 into Infinity or NaN rather than throwing.
                            float cent = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float round = 1 / Float.valueOf(vendPrice.get("totTime").toString());
                            // The stored ratio is what both trade buttons test against zero before
                            // allowing an order.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(cent));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // Scales only on X, pivoting on the parent's right edge; Y stays at 1.
                            // With setFillAfter, the end width persists between ticks.
                            ScaleAnimation anim = new ScaleAnimation(cent + round, cent, 1, 1, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 1);
                            anim.setDuration(1000);
                            anim.setFillAfter(true);
                            Animation rotation = null;
                            if (isAdded()) {
                                rotation = AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }
                            colorTradeBtn.startAnimation(anim);
                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
                            // The fields are cleared only when non-empty, so repeated disabled
                            // ticks do not call setText, and fire the watchers, every second.
                            if (numEditView.getText().length() > 0 || moneyEditView.getText().length() > 0) {
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                            if (isAdded()) {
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
     * Formats a double with comma-grouped integer digits and exactly two truncated fraction
     * digits. For example, 1234567.891 gives 1,234,567.89, 2.999 gives 2.99, 0 gives 0.00 and
     * -1234.5 gives -1,234.50. Positive values below 0.1 are returned as Double.toString, such as
     * 1.0E-4.
     */
    public static String formatNumberWithCommaSplit(double number) {
        // 便于处理正负数
        int flag = 1;
        if (number < 0) {
            flag = 0;
        } else if (number != 0 && number < 0.1) {
            return number + "";
        }

        String tempNumberStr = number + "";

        // Double.toString switches to E notation from 1.0E7 upward, so BigDecimal expands it. For
        // example, 1.0E7 becomes 10000000, which gets a dot and zero padding appended, ending as
        // 10,000,000.00.
        if (tempNumberStr.contains("E")) {
            BigDecimal bd = new BigDecimal(tempNumberStr);
            Log.d("JPY-btc-BG", bd.toPlainString());
            tempNumberStr = bd.toPlainString() + (bd.toPlainString().contains(".") ? "" : ".") + "00000000000000000";

        } else {
            tempNumberStr = number + "00000000000000000";

            Log.d("JPY-btc-NOBG", tempNumberStr);
        }
        Log.d("JPY-btc-number", "" + number);
        int dotIndex = tempNumberStr.lastIndexOf(".");
        Log.d("JPY-btc-tempNumberStr", tempNumberStr);
        // The zero padding guarantees at least two characters after the dot, so this two-digit
        // substring cannot run past the end.
        String end = tempNumberStr.substring(dotIndex + 1, dotIndex + 3);
        Log.d("JPY-btc-end", end);


        String tempS = "";
        number = Math.abs(number);
        // The (long) cast drops the fraction of the absolute value; the sign is added back from
        // flag at the end.
        String temp = "" + (long) number;

        // The leading group holds length % 3 digits, and the rest are full groups of three. For
        // example, 1234567 splits as 1 / 234 / 567, and 123456 as 123 / 456 with no leading group.
        int firstIndex = temp.length() % 3;
        int length = temp.length() / 3;

        if (firstIndex > 0) {
            tempS += temp.substring(0, firstIndex) + ",";
        }

        for (int i = 0; i < length; i++) {
            tempS += temp.substring(firstIndex + i * 3, firstIndex + 3 + i * 3) + ",";
        }
        // Removes the trailing comma left by the last group.
        if (tempS.length() > 1) {
            tempS = tempS.substring(0, tempS.length() - 1);
        }
        Log.d("JPY-btc-end", (flag == 1 ? "" : "-") + tempS + "." + end);
        return (flag == 1 ? "" : "-") + tempS + "." + end;
    }


    /**
     * currentFocusIndex is 1 after the amount field gains focus and 2 after the yen field does.
     * Each watcher ignores edits while the other field leads, so its own setText on the other
     * field does not loop back.
     */
    public void editViewInput() {
        // The shared listener records index 1 and swaps the amount field's background on focus
        // changes.
        numEditView.setOnFocusChangeListener(onFocusChangeListener);
        numEditView.setOnFocusChangeListener(onFocusChangeListener);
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
                    // Ignores edits made while the yen field leads (index 2), or before any field
                    // has had focus (index 0).
                    if (currentFocusIndex == 2 || currentFocusIndex == 0) {
                        return;
                    }
                    numError.setText("");
                    // A leading dot empties the field; that setText re-enters this watcher with
                    // empty text, which resets the yen side.
                    if (editable.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    }
                    // A leading zero followed by more digits and no dot, such as 05, collapses to
                    // 0 with the cursor at the end.
                    if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }


                    // Cuts the BTC amount to at most 4 decimals; for example, 0.123456 becomes
                    // 0.1234.
                    if (editable.toString().contains(".")) {
                        if (editable.toString().split("\\.").length > 1 && editable.toString().split("\\.")[1].length() > 4) {
                            numEditView.setText(editable.toString().substring(0, editable.toString().indexOf(".") + 5));
                            numEditView.setSelection(numEditView.getText().length());
                        }
                    }
                    // An empty amount clears the yen field, resets the label to -JPY and sets the
                    // border from whatever error text is present.
                    if (editable.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        }
                        return;
                    }

                    // The first matching check wins. With mincoin 0.001, maxcoin 2 and a balance
                    // of 0.5: typing 3 reports exceeding the limit, 0.0005 reports the minimum,
                    // and 0.8 reports exceeding the limit because it is above the balance. With a
                    // balance below mincoin, any amount above the minimum reports insufficient
                    // balance.
                    double minimum = Double.valueOf(vendPrice.get("mincoin").toString());
                    double maxVal = Double.valueOf(vendPrice.get("maxcoin").toString());
                    double currency = 0;
                    if (balanceObject != null && balanceObject.getJSONObject("data") != null) {
                        currency = Double.valueOf(balanceObject.getJSONObject("data").get("btc_balance").toString());
                    }
                    // Parsed from the field rather than from editable, so it sees any truncation
                    // made above.
                    double temp = Double.valueOf(numEditView.getText().toString());
                    double tempOrther = Double.valueOf(vendPrice.get("sellPrice").toString());
                    if (currency < minimum && temp > minimum) {
                        numError.setText("残高不足です");
                    } else if (currency < minimum && temp < minimum) {
                        numError.setText("取引可能数量は" + minimum + "BTC以上です");
                    } else if (Double.parseDouble(editable.toString()) > maxVal) {
                        numError.setText("取引可能数量を超えています");
                    } else if (Double.valueOf(editable.toString()) < minimum) {
                        numError.setText("取引可能数量は" + minimum + "BTC以上です");
                    } else if (temp > currency) {
                        numError.setText("取引可能数量を超えています");
                    } else if (temp < minimum) {
                        numError.setText("取引可能数量は" + minimum + "BTC以上です");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        // The yen total is sellPrice × amount, truncated by the int cast. For
                        // example, 4471545 × 0.0123 = 55000.0035 becomes 55000. Totals above
                        // Integer.MAX_VALUE clamp to that value. Writing the yen field here is
                        // ignored by its watcher, because index 1 leads.
                        int lastPrice = (int) (Double.valueOf(vendPrice.get("sellPrice").toString()) * Double.valueOf(numEditView.getText().toString()));
                        moneyEditView.setText(Integer.toString(lastPrice));
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The red border marks the amount field whenever a validation message is present
                // after this edit.
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }
            }
        });
        // Gaining focus records index 2, so the yen watcher converts and the amount watcher stands
        // down.
        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v ,boolean hasFocus)
            {
                if(hasFocus){
                    currentFocusIndex=2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }else {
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
                // While the amount field leads, this watcher skips the yen value that the amount
                // watcher writes.
                if (currentFocusIndex == 1) {
                    return;
                }
                numError.setText("");
                if (editable.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                }
                if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }
                if (editable.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    }
                    return;
                }
                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                } else {
                    try {
                        // Without a loaded price there is nothing to convert against, so the typed
                        // yen stays unconverted.
                        if (vendPrice == null) {
                            return;
                        }
                        double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        double bal = 0;
                        if (balanceObject != null) {
                            bal = Double.valueOf(balanceObject.getJSONObject("data").get("btc_balance").toString());
                        }
                        // finalNum is yen ÷ sellPrice, and minResult is the yen value of mincoin.
                        // For example, with sellPrice 4,000,000 and mincoin 0.001, minResult is
                        // 4000, so typing 3000 reports the minimum.
                        double temp = Double.valueOf(moneyEditView.getText().toString());
                        double sellOp = Double.valueOf(vendPrice.get("sellPrice").toString());
                        double finalNum = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("sellPrice").toString());
                        double minResult = mincoin * sellOp;

                        // The checks compare in yen against minResult and bal × sellPrice, and in
                        // BTC against maxcoin and mincoin; the first match sets the message.
                        if (temp < minResult)
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "BTC以上です");
                        else if (bal < mincoin && temp > minResult)
                            numError.setText("残高不足です");
                        else if (finalNum > maxcoin)
                            numError.setText("注文可能数量を超えています");
                        else if (finalNum < mincoin)
                            numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                        else if (temp > bal * sellOp)
                            numError.setText("取引可能数量を超えています");
                        else if (bal < mincoin && temp < minResult)
                            numError.setText("取引可能数量は" + mincoin + "BTC以上です");

                        // The border is applied to the amount field, not the yen field, even
                        // though the yen entry caused the check.
                        if (numError.getText().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }
                        DecimalFormat format = new DecimalFormat("#");
                        // big renders finalNum ungrouped in the default locale before the
                        // decimal-length check.
                        String tempResult = big(finalNum);
                        // keep at most 4 decimal places of the BTC amount
                        if (tempResult.split("\\.").length > 1 && tempResult.split("\\.")[1].length() > 4) {
                            finalNum=Double.valueOf(tempResult.substring(0, tempResult.indexOf(".") + 5));
                        }
                        // formatDecimal floors to 4 decimals. For example, 55000 ÷ 4471545 ≈
                        // 0.0122999 becomes 0.0122. Writing the amount field is ignored by its
                        // watcher, because index 2 leads.
                        numEditView.setText(formatDecimal(finalNum));
                        // The label uses the floored amount, so 0.0122 × 4471545 ≈ 54552.85 shows
                        // as 54553 JPY, not the 55000 typed.
                        double finalresult = Double.valueOf(formatDecimal(finalNum)) * Double.valueOf(vendPrice.get("sellPrice").toString());
                        ydMoney.setText(format.format(finalresult) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }


    /**
     * Uses Locale.US so the separator is always a dot, which Double.valueOf can parse back. Floor
     * rounding and 4 digits turn 1.23456 into 1.2345, and -0.00005 into -0.0001. A grouping size
     * of 0 leaves 12345.6 ungrouped.
     */
    public static String formatDecimal(double f ){
        DecimalFormat decimalFormat=(DecimalFormat) NumberFormat.getInstance(Locale.US);

        decimalFormat.setMaximumFractionDigits(4);

        decimalFormat.setGroupingSize(0);

        decimalFormat.setRoundingMode(RoundingMode.FLOOR);

        String format = decimalFormat.format(f);
        return format;
    }
    /**
     * Default-locale NumberFormat with grouping off keeps at most 3 fraction digits by default;
     * for example, 0.0123 gives 0.012 in a dot-decimal locale.
     */
    private static String big(double s) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        String price = nf.format(s);
        return price;
    }
    /**
     * Registered on the amount field in editViewInput; it marks that field as leading and swaps
     * its background.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                currentFocusIndex = 1;
                numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
            } else {
                numEditView.setBackgroundResource(R.color.back_gray_f6);
            }
        }
    };
    /**
     * Starts at 0 and is never reset on focus loss, so it names the field that last gained focus.
     */
    private int currentFocusIndex;

    /**
     * Must run after onCreateView, since every lookup goes through inflate. It also builds the two
     * linked notes and the KYC prompt.
     */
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

        TextView t1 = (TextView) inflate.findViewById(R.id.memo1);
        // The offsets are character positions in the given string; the first note's span opens the
        // reference price page in a browser.
        setGreenLink(t1, 21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください",
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                        startActivity(intent);
                    }
                }, R.color.green);
        // The second note's span switches the main activity to option index 1.
        TextView t2 = (TextView) inflate.findViewById(R.id.memo2);
        setGreenLink(t2, 12, 15, "【取引所最新の約定価格はこちらをご参照ください】",
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.getMainActivity().setOptionIndex(1);
                    }
                }, R.color.green);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };
        // The first four characters of the prompt become a red, underlined link that opens
        // KycFormActivity.
        final SpannableStringBuilder style = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        style.setSpan(click, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets a ClickableSpan receive taps; without it the link text
        // would not respond.
        authText.setMovementMethod(LinkMovementMethod.getInstance());

        style.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan span = new UnderlineSpan();
        style.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(style);
        setErrorBorder();
    }

    public void setErrorBorder() {
    }


    /**
     * Applies an underline, a color only when attached, and the click span over the same [orignID,
     * endID) range, then enables link taps. The color is skipped when detached, because
     * getResources needs an attached fragment.
     */
    public void setGreenLink(TextView text, int orignID, int endID, String allText, ClickableSpan click, int color) {

        final SpannableStringBuilder style = new SpannableStringBuilder(allText);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        style.setSpan(underlineSpan, orignID, endID, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()) {
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
            style.setSpan(colorSpan, orignID, endID, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        style.setSpan(click, orignID, endID, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(style);
    }

    /**
     * Parses the user response with Gson and stores its auth value as the certification that the
     * trade and charge gates compare with "1".
     */
    private void getAuth() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean userBean = new Gson().fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    private void initCtrl() {
    }

}
