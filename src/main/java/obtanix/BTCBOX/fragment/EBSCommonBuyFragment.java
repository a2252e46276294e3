/*
 * Drives a buy screen for one coin, where the user enters either a coin quantity or a JPY amount
 * and the other field is worked out from the current buy price. onResume starts a one-second
 * Timer. Each tick runs initData → getSwitch → getVendPrice when logged in, or getSwitch →
 * getVendPrice when not, refreshing the balance, the trade switch, the price, the tradable limit
 * and the countdown bar. The two TextWatchers in editViewInput check input against mincoin,
 * maxcoin and the balance. They use currentFocusIndex so that only one field's watcher reacts. A
 * buy goes from a click to tradeClick's confirm dialog, then to checkadd, servertime and the order
 * post, with canTrade marking an order in flight.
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

public class EBSCommonBuyFragment extends Fragment {
    private View inflate;
    private TextView price;
    /**
     * Polling timer; it is non-null only between onResume and onPause, and each tick starts one
     * refresh chain.
     */
    private Timer mTimer;
    /**
     * Last finance response whose status was "1", or null when logged out; getVendPrice and both
     * watchers divide its data.cny_balance by buyPrice to get how many coins the balance buys.
     */
    private JSONObject balanceObject;
    /**
     * This coin's entry from getSwitch; is_trade toggles the stopAll view and is_trade_buy decides
     * in getVendPrice whether the form is enabled. While it is still null, getVendPrice takes the
     * stopped branch.
     */
    JSONObject btcSwitch;
    /**
     * First element of the getVendPrice data array, holding buyPrice, mincoin, maxcoin, surTime
     * and totTime; both watchers return early while it is null.
     */
    private JSONObject vendPrice;
    private TextView balance;
    private TextView ydMoney;
    private TextView tradeLimit;
    private EditText numEditView;
    private EditText moneyEditView;
    private Button colorTradeBtn;
    private TextView numError;
    private TextView moneyError;
    private TextView authText;
    PullToRefreshListView toRefreshListView;
    Button tradeBtn;
    /**
     * buyPrice string from the previous poll, compared with the new one to detect a price change.
     */
    private String coinPrice;
    /**
     * buyPrice as shown in the confirm dialog, set only on confirm and sent as vprice.
     */
    private String confirmedPrice;
    /**
     * True while an order is in progress, from dialog confirm until the chain fails or the order
     * callback runs; tradeClick and the confirm handler return early while it is set.
     */
    boolean canTrade = false;
    /**
     * Bundle key for the coin argument; onCreateView reads back only COIN_NAME.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private static final String COIN_NAME = "COIN_NAME";
    private String  coinName;
    /**
     * 1 after the quantity field gains focus, 2 after the amount field does; focus loss does not
     * reset it. Each watcher returns early when the other field holds the index, so text one
     * watcher writes into the other field is not recomputed back. While it is still 0, both
     * watchers run.
     */
    private int currentFocusIndex;

    /**
     * 获取Fragment
     */
    public static EBSCommonBuyFragment newInstance(String coin, String markType) {
        // markType becomes coinName, which is used in request paths, in the getSwitch lookup key
        // and in the on-screen label.
        EBSCommonBuyFragment fragment = new EBSCommonBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, coin);
        bundle.putString(COIN_NAME, markType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_ebs_dot_buy, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        Bundle bundle = getArguments();
        // Arguments are needed: without them coinName stays null and toUpperCase on the next lines
        // throws, so instances should come from newInstance.
        if (bundle != null) {
            coinName = bundle.getString(COIN_NAME);
            Log.d("coinIsOpen-coinname3", bundle.getString(COIN_NAME));

        }
        TextView coinNameView = (TextView) inflate.findViewById(R.id.coin_name);
        coinNameView.setText(" " + coinName.toUpperCase());

        // Order gate, identical for both buttons. Without a login it opens LoginActivity, and
        // without certification "1" it shows authText. Otherwise it refuses while either error
        // text is set, while either field is empty, or while the stored duration rate is zero.
        // Only then does it call tradeClick.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0)
                            return;
                        if (numEditView.getText().length() != 0 && moneyEditView.getText().length() != 0) {
                            // The duration rate is surTime/totTime, stored by getVendPrice on each
                            // poll, so a zero surTime blocks orders.
                            if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0.0) return;
                            tradeClick();
                        } else {
                            return;
                        }

                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Same gate as the colored bar above, so tapping either control starts the same order
        // flow.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0)
                            return;
                        if (numEditView.getText().length() != 0 && moneyEditView.getText().length() != 0) {
                            if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0.0) return;
                            tradeClick();
                        } else {
                            return;
                        }

                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Opens JpyRecharge under the same login and certification checks; the entry fields are
        // not looked at.
        inflate.findViewById(R.id.charge).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);

                        Intent intent = new Intent(getActivity(), JpyRecharge.class);
                        startActivity(intent);
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        return inflate;

    }


    /**
     * Shows the confirm dialog; sending happens only after confirm. It returns at once while an
     * order is in flight. It checks only numError here, since the click gates already checked
     * moneyError.
     */
    public void tradeClick() {
        if (canTrade)
            return;
        String num1 = numEditView.getText().toString();
        String trim = moneyEditView.getText().toString();
        if (numEditView.getText().toString().length() != 0 && moneyEditView.getText().toString().length() != 0) {
            if (numError.getText().toString().equals(""))
            {

                final EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();
                String buyPrice = "";
                // If vendPrice is still null or lacks buyPrice, the exception is swallowed and the
                // dialog shows an empty price.
                try {
                    buyPrice = vendPrice.get("buyPrice").toString();
                } catch (Exception e) {
                }
                // Captured when the dialog opens, so confirming sends the price the user saw even
                // if polling has replaced vendPrice meanwhile.
                final String dialogPrice = buyPrice;
                // The dialog shows the side label, price, upper-case coin, the quantity text and
                // the ydMoney text, which includes its " JPY" suffix.
                dialog.setText("買い注文", buyPrice, coinName.toUpperCase(), numEditView.getText().toString(), ydMoney.getText().toString(), "");
                dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dlg, boolean isCheckBox) {
                        dlg.dismiss();
                        // Checked again because the dialog may be confirmed after another order
                        // started; setting the flag before clickTradeButton makes any later
                        // confirm return here.
                        if (canTrade)
                            return;
                        confirmedPrice = dialogPrice;
                        canTrade = true;
                        clickTradeButton();
                    }

                    @Override
                    public void onCancel(DialogFragment dlg) {
                        dlg.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "EBSOrderRemindDialog");

            }

        }
    }

    public void clickTradeButton() {
        // First request of the order chain: status "1" moves on to getServerTime, and any other
        // status or unparsable reply clears canTrade so the user can try again.
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                JSONObject object;
                try {

                    object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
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
     * Second request of the chain: the "data" string of the reply becomes form_time for trade. A
     * JSONException thrown by trade itself is also caught here and clears canTrade.
     */
    public void getServerTime() {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    Log.d("ttg", result.toString());
                    JSONObject res = new JSONObject(result);
                    String data = res.getString("data");
                    Log.d("ttg", data);
                    trade(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }
            }
        });
    }

    /**
     * Builds a form-encoded body from the raw field texts. vprice is the price shown when the
     * dialog opened, so it matches the price the user confirmed. form_time is the server time
     * string from getServerTime.
     */
    public void trade(String formTime) throws JSONException {
        // For quantity 0.5 and amount 2500000 the body is num=0.5&price=2500000&vprice=<confirmed
        // price>&type=1&form_time=<server time>; price carries the JPY amount field, not the unit
        // price.
        StringBuilder sb = new StringBuilder();
        sb.append("num=");
        sb.append(numEditView.getText().toString());
        sb.append("&price=");
        sb.append(moneyEditView.getText().toString());
        sb.append("&vprice=");
        sb.append(confirmedPrice);
        sb.append("&type=");
        sb.append("1");
        sb.append("&form_time=");
        sb.append(formTime);

        String bodyString = sb.toString();
        // Marks an order as in flight (already so since the confirm). tradeClick returns early while
        // this is true, so a second confirm cannot send a duplicate order. It is cleared when the
        // chain stops early or this request's callback runs.
        canTrade = true;

        // The coin name is appended to the request path. Every path through the callback ends with
        // canTrade false, including a detached fragment and a parse failure.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/add/coin/" + coinName, bodyString, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // After the fragment is detached, getActivity and getString can no longer be
                // relied on, so only the flag is reset.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), object.getString("msg"), getString(R.string.ok));
                        // Clearing the quantity fires its watcher (unless the amount field holds
                        // focus), which also clears the amount and resets ydMoney.
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (object.getString("status").equals("0")) {
                        // On status "0" the message is shown but the entries are kept, so the user
                        // can adjust and resend.
                        BoxAlertDialog.getAlertDialog(getActivity(), object.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before editViewInput because the watchers attach to fields it looks
        // up, and it needs inflate from onCreateView.
        initView();
        initCtrl();
        editViewInput();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logged in: refreshes the certification flag used by the click gates. Logged out: shows a
        // zero balance, drops balanceObject so limits use 0, and fetches the price once before the
        // timer's first tick.
        if(UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        }else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // Only one timer runs at a time. It is cancelled in onPause, so a resume never starts a
        // second polling loop.
        if (mTimer != null)
            return;
        mTimer = new Timer();
        // First run is immediate, then every 1000 ms; the login state is checked on each tick, so
        // logging in or out switches chains without a restart. TimerTask.run executes on the
        // Timer's own thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(UserHelper.getInstance().getLogin().equals("1")) {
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
        // Cancelling and nulling lets the next onResume build a fresh Timer, since a cancelled
        // Timer cannot schedule again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Start of the logged-in tick. Only status "1" updates the balance and goes on to getSwitch;
     * any other status ends this tick's chain.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        balanceObject = object;
                        int cny = 0;
                        if (balanceObject != null) {
                            // cny_balance is parsed as a number and shown without its fraction.
                            cny = (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        balance.setText(Integer.toString(cny));
                        // getJSONObject throws unless msg holds a JSON object; the catch then
                        // skips getSwitch for this tick.
                        JSONObject jsonobject = object.getJSONObject("msg");
                        String msg = object.getString("msg");
                        JSONObject data = new JSONObject(msg);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initCtrl() {
    }

    /**
     * Looks up this coin in the first element of data. The equals test on the raw value matches
     * only the string "1", not a numeric 1. On success it always continues to getVendPrice.
     */
    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    Log.d("trade_switch-", object.toString());
                    if (object.getString("status").equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        JSONObject firstObj = (JSONObject) array.get(0);
                        btcSwitch = (JSONObject) firstObj.get(coinName);
                        if (btcSwitch.get("is_trade").equals("1")) {
                            inflate.findViewById(R.id.stopAll).setVisibility(View.GONE);
                        } else {
                            inflate.findViewById(R.id.stopAll).setVisibility(View.VISIBLE);
                        }
                        getVendPrice();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Refreshes the price-driven parts of the screen: the other field after a price change, the
     * tradable limit, the formatted price, and the enabled or stopped state with its countdown
     * bar.
     */
    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/vend/getVendPrice/type/curr/coin/" + coinName, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        vendPrice = (JSONObject) array.get(0);
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // Recalculation happens only when a quantity is entered and the price
                        // string differs from the last poll; on the first poll coinPrice is null,
                        // so any entered quantity is recalculated.
                        if (numEditView.getText().toString().length() != 0 && !vendPrice.get("buyPrice").toString().equals(coinPrice)) {
                            updateTotoalPrice(vendPrice.get("buyPrice").toString());
                        }
                        coinPrice = vendPrice.get("buyPrice").toString();

                        // Coins the balance can buy, e.g. 100000 / 4000000 = 0.025; it stays 0
                        // when logged out.
                        double maxAmount = 0;
                        if (balanceObject != null) {
                            maxAmount = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                        }
                        // Floors to at most four decimals without grouping, so 0.02569 shows as
                        // 0.0256. When the maxcoin cap is lower, the maxcoin string is shown as
                        // received.
                        DecimalFormat df = new DecimalFormat("#.####");
                        df.setMaximumFractionDigits(4);
                        df.setGroupingSize(0);
                        df.setRoundingMode(RoundingMode.FLOOR);
                        if (maxAmount < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            tradeLimit.setText(df.format(maxAmount));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }

                        int decimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount(coinName, "vend"));//取得该coin的小数位
                        // Groups thousands in threes and caps the fraction at the coin's decimal
                        // count, using the device locale's separators.
                        DecimalFormat df2 = new DecimalFormat();
                        df2.setMaximumFractionDigits(decimalCount);
                        df2.setGroupingSize(3);
                        String pointPrice = StringHelper.getPoint(String.valueOf(buyPrice), decimalCount);
                        Log.d("decimalCount23", "" + decimalCount);
                        Log.d("decimalCount23", "" + pointPrice);
                        Log.d("decimalCount23", "" + df2.format(Double.valueOf(pointPrice)));
                        price.setText(df2.format(Double.valueOf(pointPrice)));

                        price.setText(StringHelper.buling(price.getText().toString(), coinName));

                        // Buying is enabled only after getSwitch has loaded this coin and
                        // is_trade_buy is the string "1"; every other case takes the stopped
                        // branch.
                        if (btcSwitch != null && btcSwitch.get("is_trade_buy").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            tradeBtn.setText("買う");
                            // With surTime 30 and totTime 60, startx is 0.5 and endx about 0.0167.
                            // The bar then scales its width from about 0.5167 to 0.5 over 1000 ms,
                            // one tick's worth, pivoting on its right edge, with height unchanged.
                            float startx = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float endx = 1 / Float.valueOf(vendPrice.get("totTime").toString());

                            UserHelper userHelper = UserHelper.getInstance();
                            // The click gates read the ratio stored here, so the latest poll
                            // decides whether orders are allowed.
                            userHelper.setEbsDurationRate(Double.toString(startx));
                            userHelper.setEbsRate(vendPrice.get("surTime").toString());
                            userHelper.setEbsDuration(vendPrice.get("totTime").toString());
                            final ScaleAnimation scaleAnimation = new ScaleAnimation(startx + endx, startx, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 1f);
                            scaleAnimation.setDuration(1000);
                            // fillAfter holds the shrunken width until the next tick starts a new
                            // animation.
                            scaleAnimation.setFillAfter(true);
                            if (isAdded()) {
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }
                            colorTradeBtn.startAnimation(scaleAnimation);

                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            tradeBtn.setText("取引停止中");
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            colorTradeBtn.setVisibility(View.GONE);
                            //停止状态清空原先的输入信息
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
     * Recomputes the field the user is not editing after a price change. With quantity focused it
     * sets the JPY amount, rounded up; with amount focused it sets the quantity. If neither has
     * focus it does nothing.
     */
    private void updateTotoalPrice(String buyPrice) {
        BigDecimal b1 = new BigDecimal(buyPrice);
        BigDecimal b2 = new BigDecimal(numEditView.getText().toString());
        if (numEditView.hasFocus()) {
            // With price 3333333 and quantity 0.001 the product is 3333.333; because a dot
            // remains, one is added and the int cast gives 3334, so a fraction always rounds the
            // amount up.
            double totalPrice = b1.multiply(b2).doubleValue();

            boolean b = StringHelper.subZeroAndDot("" + totalPrice).contains(".");
            if (b) {
                totalPrice++;
            }

            int i = (int) totalPrice;
            moneyEditView.setText("" + i);
            moneyEditView.setSelection(moneyEditView.getText().length());
            ydMoney.setText(moneyEditView.getText() + " JPY");
        } else if (moneyEditView.hasFocus()) {
            // Quantity = amount / price, e.g. 10000 / 3000000 = 0.0033333, which formatDecimal
            // floors to 0.0033.
            Double num1 = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(buyPrice);
            // big keeps at most three fraction digits, so this length test rarely trims; the
            // flooring by formatDecimal gives the four-decimal result.
            String s = big(num1);
            if (s.split("\\.").length > 1 && s.split("\\.")[1].length() > 4) {
                num1 = Double.valueOf(s.substring(0, s.indexOf(".") + 5));
            }
            String format = formatDecimal(num1);
            numEditView.setText(format);
            // The shown total is recomputed from the floored quantity, 0.0033 × 3000000 = 9900, so
            // ydMoney can fall below the typed amount.
            double numText = Double.valueOf(formatDecimal(num1)) * Double.valueOf(buyPrice);
            DecimalFormat df = new DecimalFormat("#");
            ydMoney.setText(df.format(numText) + " JPY");
        }

    }

    /**
     * Formats an amount with two truncated decimals and comma groups. Nonzero values between 0 and
     * 0.1 come back as the plain Double string (1.0E-5 for 0.00001), and negatives get a leading
     * minus sign.
     */
    public static String formatNumberWithCommaSplit(double amount) {
        String inputAmount = amount + "";
        String big = "";
        String small = "";
        if (amount < 0) {
            big = "-";
        } else if(amount != 0 && amount < 0.1) {
            return amount+"";
        }
        // setScale with DOWN truncates rather than rounds; small then takes the two digits after
        // the point, e.g. 1234567.891 gives 89.
        inputAmount = BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";

        int decimal = inputAmount.lastIndexOf(".");
        small = inputAmount.substring(decimal + 1, decimal + 3);

        // For 1234567 glen is 1 and dlen is 2, giving "1," + "234," + "567,". Dropping the final
        // comma yields 1,234,567.89. For zero the result is 0.00.
        String num = Math.abs((long)amount) + "";
        int glen = num.length() % 3;
        int dlen = num.length() / 3;
        String res = glen > 0 ? num.substring(0, glen) + "," : "";
        for (int i = 0; i < dlen; i++) {
            res += num.substring(i * 3 + glen, i * 3 + 3 + glen) + ",";
        }
        big += (res.length() > 1 ? res.substring(0, res.length() - 1) : res) + "." + small;

        return big;

    }

    /**
     * Wires both fields: each TextWatcher validates its own field and writes the derived value
     * into the other, and the focus listeners choose which watcher is active.
     */
    public void editViewInput() {
        numEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.d("", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("", s.toString());
                //防止死循环
                try {
                    // While the amount field has focus, its watcher writes this field, so this
                    // watcher stays quiet to avoid recomputing in a loop.
                    if (currentFocusIndex == 2) return;
                    // A leading dot is wiped; the setText re-enters this watcher with empty text.
                    if (s.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    }
                    // An integer with a leading zero, such as 05, collapses to 0 rather than 5.
                    if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // More than four decimals are cut, not rounded, so 0.12345 becomes 0.1234.
                    if (s.toString().contains(".") && s.toString().split("\\.").length > 1 && s.toString().split("\\.")[1].length() > 4) {
                        numEditView.setText(s.toString().substring(0, s.toString().indexOf(".") + 5));
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }

                    // Both errors are cleared on each change and rebuilt by the rules below, so
                    // only the newest input's error shows.
                    numError.setText("");
                    moneyError.setText("");
                    // An empty quantity empties the amount and resets ydMoney, then skips
                    // validation.
                    if (s.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().toString().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }
                        else
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        return;
                    }

                    // Before the first price arrives, input is accepted without checks or a
                    // computed amount; this return leaves the whole method.
                    if (vendPrice == null) return;
                    double unitNumMin = Double.valueOf(vendPrice.get("mincoin").toString());//数量min值
                    double unitNumMax = Double.valueOf(vendPrice.get("maxcoin").toString());//数量max值
                    String unitNumMinStr = vendPrice.get("mincoin").toString();//数量min值
                    double balance = 0;//可用额可买的数量
                    double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                    if (balanceObject != null) {
                        balance = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;//可用额可买的数量，会因为当前汇率而改变
                    }

                    double count = Double.valueOf(numEditView.getText().toString());//输入的数量
                    // The first matching rule wins. With mincoin 0.001, maxcoin 10 and a balance
                    // worth 0.5 coins, 0.8 hits the first rule (amount error), 20 hits the maxcoin
                    // rule, and 0.0005 hits the mincoin rule. Logged out, the balance is 0, so a
                    // count above mincoin hits the second rule.
                    if (balance > unitNumMin && balance < unitNumMax && count > balance) {
                        moneyError.setText("取引可能金額を超えています");
                    } else if (balance < unitNumMin && count > unitNumMin) {
                        moneyError.setText("残高不足です");
                    } else if (balance < unitNumMin && count < unitNumMin) {
                        numError.setText("取引可能数量は" + unitNumMinStr + coinName.toUpperCase() + "以上です");
                    } else if (Double.parseDouble(s.toString()) > unitNumMax) {
                        numError.setText("注文可能数量を超えています");
                    } else if (Double.valueOf(s.toString()) < unitNumMin) {
                        numError.setText("取引可能数量は" + unitNumMinStr + coinName.toUpperCase() + "以上です");
                    } else if (count > balance) {
                        numError.setText("取引可能数量は" + unitNumMinStr + coinName.toUpperCase() + "以上です");
                    } else if (count < unitNumMin) {
                        numError.setText("取引可能数量は" + unitNumMinStr + coinName.toUpperCase() + "以上です");

                    }
                    // Only the amount field's border is set here; the quantity border is set at
                    // the end of the method, after the amount is computed.
                    if (moneyError.getText().toString().length() > 0)
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    else moneyEditView.setBackgroundResource(R.color.back_gray_f6);

                    numEditView.setSelection(numEditView.getText().toString().length());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        // Amount = price × quantity. It is rounded up the same way as in
                        // updateTotoalPrice: with a fraction, one is added before the int cast.
                        // Writing the amount fires its watcher, which returns because
                        // currentFocusIndex is 1.
                        double price = new BigDecimal(vendPrice.get("buyPrice").toString()).multiply(new BigDecimal(numEditView.getText().toString())).doubleValue();
                        moneyEditView.setText("" + price);
                        boolean b = StringHelper.subZeroAndDot("" + price).contains(".");
                        if (b) {
                            price++;
                        }
                        moneyEditView.setText("" + (int) price);
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (numError.getText().length() > 0)
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                else numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
            }
        });
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Records that this field is being edited, which switches off the amount
                    // watcher.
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
                    // Records that this field is being edited, which switches off the quantity
                    // watcher.
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                } else {
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        moneyEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("onTextchanged", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                    Log.d("beforeTextChanged", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                    Log.d("afterTextChanged", s.toString());

                //防止死循环
                if (currentFocusIndex == 1) return;
                if (s.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                }
                if (!s.toString().contains(".") && s.toString().startsWith("0") && s.toString().length() >= 2) {
                    moneyEditView.setText("0");
                }

                numError.setText("");
                moneyError.setText("");
                // An empty amount empties the quantity and resets ydMoney before any validation.
                if (s.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0)
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    else
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    return;
                }
                if (s.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                } else {
                    // Without a loaded price there is nothing to divide by, so the quantity is
                    // left as is.
                    if (vendPrice == null) return;
                    try {
                        double unitNumMin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double unitNumMax = Double.valueOf(vendPrice.get("maxcoin").toString());//数量max值
                        Log.d("66888", "" + unitNumMin);
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        // Smallest orderable amount in JPY, e.g. mincoin 0.001 × price 3000000 =
                        // 3000.
                        double minMoney = unitNumMin * buyPrice;//可买的量的cny数量
                        double balance = 0;//可用额可买的数量
                        // Stays 0 when logged out, so any amount of at least minMoney reports the
                        // amount as over the limit.
                        double totalAmount = 0;
                        if (balanceObject != null) {
                            balance = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;//可用额可买的数量，会因为当前汇率而改变
                            totalAmount = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString());//cny 可用额
                        }
                        double money = Double.valueOf(moneyEditView.getText().toString());
                        double count = Double.parseDouble(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("buyPrice").toString());//输入的量的数量
                        // First match wins. With price 3000000, mincoin 0.001 and a 100000 JPY
                        // balance: 2000 is below the 3000 minimum, 150000 exceeds the balance, and
                        // 50000 (about 0.0167 coins) passes every rule.
                        if (money < minMoney) {
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + coinName.toUpperCase() + "以上です");
                        }else if (money > totalAmount)//money大于可用额
                        {
                            moneyError.setText("取引可能金額を超えています");
                        } else if (balance < unitNumMin && money > minMoney) {
                            moneyError.setText("残高不足です");
                        } else if (count > unitNumMax) {//输入的数量大于可买的最大值
                            numError.setText("注文可能数量を超えています");
                        } else if (count < unitNumMin) {
                            numError.setText("取引可能数量は" + unitNumMin + coinName.toUpperCase() + "以上です");
                        } else if (money > balance * buyPrice) {//money大于可买的cny数量
                            numError.setText("取引可能数量を超えています");
                        } else if (balance < unitNumMin && money < minMoney) {
                            numError.setText("取引可能数量は" + unitNumMin + coinName.toUpperCase() + "以上です");
                        }
                        if (numError.getText().length() > 0)
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        else numEditView.setBackgroundResource(R.color.back_gray_f6);
                        if (moneyError.getText().length() > 0)
                            moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        else moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);


                        // The quantity is derived as in updateTotoalPrice's amount branch and
                        // written even when an error was set. The quantity watcher ignores this
                        // write because currentFocusIndex is 2.
                        String num1 = big(count);
                        if (num1.split("\\.").length > 1 && num1.split("\\.")[1].length() > 4) {
                            count = Double.valueOf(num1.substring(0, num1.indexOf(".") + 5));
                        }
                        String format = formatDecimal(count);
                        numEditView.setText(format);
                        double numText = Double.valueOf(formatDecimal(count)) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat df = new DecimalFormat("#");
                        ydMoney.setText(df.format(numText) + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //精确数据小数位4位
    public static String formatDecimal(double num) {
        // Locale.US always gives a dot decimal point, which the Double.valueOf calls on this
        // output need. FLOOR with four digits turns 0.00339 into 0.0033, and a grouping size of 0
        // drops thousands separators.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(4);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(num);
    }

    /**
     * Uses the device locale with NumberFormat's default of at most three fraction digits and
     * half-even rounding. Where the locale's decimal separator is a comma, the callers' split on a
     * dot finds no fraction.
     */
    private static String big(double amount) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.format(amount);
    }


    /**
     * Looks up the views that the watchers and pollers use. It also builds the clickable notes,
     * whose span offsets are character indices into the literal strings, so changing a string
     * means changing its offsets too.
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

        // Characters 21 to 24 of this text open an external page through an ACTION_VIEW intent.
        setGreenLink((TextView) inflate.findViewById(R.id.memo1),
                21,
                24,
                "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください",
                new ClickableSpan() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://jvcea.or.jp/refer_rate/");
                        intent.setData(content_url);
                        startActivity(intent);
                    }

                }, R.color.green);
        TextView memo2View = (TextView) inflate.findViewById(R.id.memo2);
        // memo2 is hidden, but its link is still built so only the visibility needs to change to
        // show it.
        memo2View.setVisibility(View.GONE);


        setGreenLink(memo2View,
                12,
                15,
                "【取引所最新の約定価格はこちらをご参照ください】",
                new ClickableSpan() {

                    @Override
                    public void onClick(View arg0) {
                        MainActivity.getMainActivity().setOptionIndex(1);
                    }

                }, R.color.green);
        ClickableSpan clickLink = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KycFormActivity.class);
                startActivity(intent);
            }
        };
        // The first four characters become a red, underlined link to KycFormActivity; authText is
        // shown by the click handlers when certification is not "1".
        SpannableStringBuilder builder = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(clickLink, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(builder);

        setErrorBorder();
    }

    public void setErrorBorder() {
    }

    /**
     * Underlines [start, end), colors it only while attached (getResources needs a host), and
     * makes it clickable; end past the string length makes setSpan throw.
     */
    public void setGreenLink(TextView view, int start, int end, String str, ClickableSpan clickLink, int color) {
        SpannableStringBuilder builderMemo = new SpannableStringBuilder(str);
        builderMemo.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded())
            builderMemo.setSpan(new ForegroundColorSpan(getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderMemo.setSpan(clickLink, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builderMemo);
    }

    /**
     * Parses the user reply with Gson and stores its auth value as the certification flag that the
     * click gates compare with "1". It runs on each logged-in onResume.
     */
    private void getAuth() {

        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean mUserBean = new Gson().fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(mUserBean.getData().getAuth());
            }
        });
    }
}
