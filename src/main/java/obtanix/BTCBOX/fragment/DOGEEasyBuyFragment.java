/*
 * Runs a buy screen for one coin: the user types either a coin quantity or a yen amount, and each
 * field's watcher fills in the other and checks the value against the coin limits and the balance.
 * From onResume until onPause a Timer fires every second. When logged in it chains initData,
 * getSwitch and getVendPrice, and otherwise getSwitch and getVendPrice, refreshing the balance,
 * the trade switch, the price, the limit and the countdown bar. A buy goes from a button check to
 * tradeClick's confirmation dialog, then clickTradeButton, getServerTime and trade, with canTrade
 * blocking a second order until the flow ends. currentFocusIndex stops the two field watchers from
 * driving each other when one of them writes into the other field.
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
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DOGEEasyBuyFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private View inflate;
    private TextView balance;
    private TextView tradeLimit;
    private TextView authText;
    private TextView price;
    private TextView ydMoney;
    private EditText numEditView;
    private EditText moneyEditView;
    private TextView numError;
    private TextView moneyError;
    private Button colorTradeBtn;
    /**
     * Last finance response with status "1"; data.cny_balance is read as the yen balance. onResume
     * sets it to null when logged out, and every maximum-quantity calculation then uses 0.
     */
    private JSONObject balanceObject;
    /**
     * Non-null only between onResume and onPause, so at most one polling Timer exists at a time.
     */
    private Timer mTimer;
    /**
     * Set to 1 when the quantity field gains focus and 2 when the amount field does. Each watcher
     * returns early while the other field holds focus, so its own setText into that field does not
     * start a recalculation there. It starts at 0, and then both watchers run.
     */
    private int currentFocusIndex;
    /**
     * First element of the getVendPrice data array, holding buyPrice, mincoin, maxcoin, surTime
     * and totTime. It is null until the first successful response, and both watchers return early
     * until then.
     */
    private JSONObject vendPrice;
    /**
     * Price shown in the confirmation dialog, sent as vprice. A poll that replaces vendPrice after
     * the confirm does not change what the order carries.
     */
    private String confirmedPrice;
    PullToRefreshListView toRefreshListView;
    Button tradeBtn;
    /**
     * The "doge" object of the first getSwitch data element. is_trade controls the stopAll view
     * and is_trade_buy controls buying. While it is null, getVendPrice takes the stopped branch.
     */
    JSONObject btcSwitch;
    /**
     * True from the moment an order is confirmed until its flow ends. tradeClick returns
     * early while it is set, so a second tap cannot post a second order.
     */
    boolean canTrade;


    /**
     * Factory that attaches the text under TABLAYOUT_FRAGMENT as the fragment's arguments.
     */
    public static DOGEEasyBuyFragment newInstance(String text) {
        DOGEEasyBuyFragment fragment = new DOGEEasyBuyFragment();

        Bundle args = new Bundle();
        args.putString(TABLAYOUT_FRAGMENT, text);
        fragment.setArguments(args);

        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the layout root's own layout params are not applied from a
        // container.
        inflate = inflater.inflate(R.layout.activity_ebs_doge_buy, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // Both buy buttons run the same gate: login, then certification, then empty error texts
        // and filled fields, then a non-zero duration rate, and only then tradeClick.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    // 未ログイン
                    //未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Certification "1" hides the identity-check notice. Any other value shows it, and
                // its first four characters link to KycFormActivity.
                if (UserHelper.getCertification().equals("1")) {
                    authText.setVisibility(View.GONE);
                    // A non-empty error text means the last watcher run rejected the input, so the
                    // tap is ignored.
                    if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                        return;
                    }
                    if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                        return;
                    }
                    // getVendPrice stores surTime/totTime here, so with surTime 0 the rate is 0
                    // and taps do nothing.
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0) {
                        return;
                    }
                    tradeClick();
                } else {
                    authText.setVisibility(View.VISIBLE);
                    // 認証未完了
                    //未认证
                }
            }
        });
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        // Same gate as colorTradeBtn, so a tap on either button reaches the same tradeClick.
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    // 未ログイン
                    //未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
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
                    // 認証未完了
                    //未认证
                }
            }
        });
        TextView charge = (TextView) inflate.findViewById(R.id.charge);
        // The deposit link needs the same login and certification checks, but it ignores the
        // fields and the rate.
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    // 未ログイン
                    //未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (UserHelper.getCertification().equals("1")) {
                    authText.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), JpyRecharge.class));
                } else {
                    authText.setVisibility(View.VISIBLE);
                }
            }
        });
        return inflate;
    }

    /**
     * Shows the order confirmation dialog built from the current fields and vendPrice. It sends
     * nothing itself; the order starts only from onConfirm.
     */
    public void tradeClick() {

        // An order is already in flight.
        if (canTrade){
            return;
        }
        String numInput = numEditView.getText().toString();
        String moneyInput = moneyEditView.getText().toString();
        if (numEditView.getText().toString().length() == 0 || moneyEditView.getText().toString().length() == 0) {
            return;
        } else {
            // Only the quantity error is rechecked here; the amount error was checked by the
            // calling button handler.
            if (numError.getText().toString().equals("")) {
                final EBSOrderRemindDialog dialog = new EBSOrderRemindDialog();

                String buyprice = "";
                // Any exception here, including vendPrice still being null, leaves buyprice as the
                // empty string, and that value is what onConfirm later stores.
                try {
                    buyprice = vendPrice.get("buyPrice").toString() ;
                } catch (Exception e) {

                }
                // The dialog shows the order kind, price, coin, the quantity as typed and the
                // ydMoney text as the total.
                dialog.setText("買い注文",buyprice,"DOGE", numEditView.getText().toString(),
                        ydMoney.getText().toString(),"");
                // Final copy for the listener, so the price confirmed is the one displayed, not
                // whatever vendPrice holds when the user taps.
                final String dialogPrice = buyprice;

                dialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment fragment, boolean isAgreement) {
                        fragment.dismiss();
                        // canTrade is checked again because another order may have started while
                        // the dialog was open.
                        if (canTrade) {
                            return;
                        }
                        // Must be set before clickTradeButton, because trade reads confirmedPrice
                        // when it builds the request.
                        confirmedPrice = dialogPrice;
                        clickTradeButton();
                    }

                    @Override
                    public void onCancel(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "EBSOrderRemindDialog");
                return;
            }
        }
    }

    /**
     * Sets canTrade and calls the pre-check endpoint. Status "1" continues to getServerTime; any
     * other status or unparsable body clears canTrade and ends the flow.
     */
    public void clickTradeButton() {
        canTrade = true;
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinvend.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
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

    public void getServerTime() {
        // Posts an empty body and passes the response's data field on as form_time. A missing
        // field or bad JSON clears canTrade.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.coinvend.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    Log.d("ttg", result.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("data");
                    Log.d("ttg", status);
                    trade(status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    canTrade = false;
                }
            }
        });
    }

    /**
     * Sends the quantity and amount fields as typed, plus the buy price confirmed in the dialog as
     * vprice.
     */
    public void trade(String form_time) throws JSONException {
        // For example, quantity 100, amount 1500, confirmed price 15 and form_time T give
        // "num=100&price=1500&vprice=15&type=1&form_time=T". The raw field texts are used, not the
        // rounded ydMoney text.
        String requestBody = "num=" + numEditView.getText().toString() + "&price=" + moneyEditView.getText().toString() + "&vprice=" + confirmedPrice + "&type=1&form_time=" + form_time;
        // The flag is already set from the confirm; it is set again before the request goes out.
        canTrade = true;
        Log.d("parassss",requestBody);
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.coinvend.example/ajax/vend/add/coin/doge", requestBody, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // getString and getActivity need an attached fragment, so a late response only
                // releases the flag.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // On success the message is shown and both fields are cleared. Clearing the
                    // quantity field runs its watcher's empty branch unless the amount field has
                    // focus.
                    if (status.equals("1")) {
                        Log.d("G8", "G8");
                        BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if(status.equals("0")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every attached path, including a parse error, so the buttons work
                // again after any parsed or failed response.
                canTrade = false;
            }
        });
    }

    /**
     * The order matters: initView finds the fields that editViewInput attaches watchers to, and
     * both need the view from onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    /**
     * When logged in, this refreshes certification through getAuth. When logged out, it resets the
     * balance to 0 and fetches the price once at once, so the screen fills before the first tick.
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

        // Prevents a second Timer if onResume runs again without onPause in between.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // Starts at delay 0 with a 1000 ms period, on the Timer's thread. Each tick only starts
        // requests, so login state is read again every second.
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

    /**
     * The Timer is cancelled and dropped because a cancelled java.util.Timer cannot be scheduled
     * again. onResume then builds a new one.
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
     * Fetches the finance data and, on status "1", stores it and shows the balance as a whole
     * number; 12345.67 is shown as "12345". It then chains getSwitch.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinvend.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        balanceObject = jsonObject;

                        int jpy = 0;
                        if (balanceObject != null) {
                            jpy = (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        balance.setText(Integer.toString(jpy));
                        // msg must be a JSON object. Otherwise getJSONObject throws, and the catch
                        // skips getSwitch for this tick.
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        String s = jsonObject.getString("msg");
                        JSONObject mm = new JSONObject(s);
                        getSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the trade switch for this coin, updates the stopAll view and chains getVendPrice. Poll
     * order: finance, then switch, then price.
     */
    public void getSwitch() {
        // 交易开关状态
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinvend.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        JSONObject tt = (JSONObject) array.get(0);
                        btcSwitch = (JSONObject) tt.get("doge");


                        // get returns an Object, so only the String "1" matches; a numeric 1 would
                        // show the stopAll view.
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
     * Refreshes vendPrice and everything derived from it: the trade limit, the displayed price,
     * the UserHelper timing values and the enabled state of the buy controls.
     */
    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinvend.example/ajax/vend/getVendPrice/type/curr/coin/doge", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        vendPrice = (JSONObject) array.get(0);


                        Log.d("decimalCount23", vendPrice.toString());
                        //根据资产计算最大可交易量
                        double priceyen = Double.valueOf(vendPrice.get("buyPrice").toString());
                        Log.d("decimalCount2", priceyen + "");
                        double MaxDoge = 0;
                        if (balanceObject != null) {
                            // Balance divided by price. For example, 10000 yen at 25 gives 400.
                            // With a price of 0 the result is Infinity, which is never below
                            // maxcoin, so the limit shows maxcoin.
                            MaxDoge = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / priceyen;
                        }


                        // Floors to at most four decimals without grouping, so 400.123456 becomes
                        // "400.1234".
                        DecimalFormat dfs = new DecimalFormat("#.####");
                        dfs.setMaximumFractionDigits(4);
                        dfs.setGroupingSize(0);
                        dfs.setRoundingMode(RoundingMode.FLOOR);


                        //与叛交易上限比较大小
                        if (MaxDoge < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            tradeLimit.setText(dfs.format(MaxDoge));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }


                        // The price is cut to the coin's decimal count by StringHelper.getPoint,
                        // grouped in threes, then passed through StringHelper.buling for this
                        // coin.
                        int decimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount("doge", "vend"));
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(decimalCount);

                        df.setGroupingSize(3);
                        String formatStr = StringHelper.getPoint(String.valueOf(priceyen), decimalCount);

                        Log.d("decimalCount23", decimalCount + "");
                        Log.d("decimalCount23", formatStr + "");
                        Log.d("decimalCount23", df.format(Double.valueOf(formatStr)));

                        price.setText(df.format(Double.valueOf(formatStr)));
                        price.setText(StringHelper.buling(price.getText().toString(), "doge"));

                        // Buying needs a switch response with is_trade_buy "1"; otherwise the
                        // fields are disabled and cleared.
                        if (btcSwitch != null && btcSwitch.get("is_trade_buy").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                // getResources needs an attached fragment, because the callback
                                // can arrive after detach.
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            }
                            tradeBtn.setText("買う");
                            // For example, surTime 30 and totTime 60 give rateTe 0.5 and rateFloat
                            // about 0.0167. The bar then shrinks in width from 0.5167 to 0.5 over
                            // 1000 ms, which is one second's share per timer tick.
                            Float rateTe = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            Float rateFloat = 1f / Float.valueOf(vendPrice.get("totTime").toString());
                            // The button handlers read this rate back to refuse orders once
                            // surTime reaches 0.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(rateTe));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // The X pivot is the parent's full width, so the bar shrinks toward
                            // its right side. fillAfter keeps the final width until the next tick.
                            Animation animation = new ScaleAnimation(rateTe + rateFloat, rateTe, 1, 1, Animation.RELATIVE_TO_PARENT, 1f, Animation.ABSOLUTE, 1f);
                            animation.setDuration(1000);
                            animation.setFillAfter(true);
                            if (isAdded()) {
                                Animation am = AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }
                            colorTradeBtn.startAnimation(animation);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            // Stopped state: the buy button text changes, the countdown bar hides
                            // and both fields are greyed and disabled.
                            tradeBtn.setText("取引停止中");
                            if (isAdded()) {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            }
                            colorTradeBtn.setVisibility(View.GONE);
                            // Clears only when something is there, because setText runs the
                            // watchers and this branch repeats every second.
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
     * Formats with thousands commas and exactly two decimals, truncated toward zero. Positive
     * values below 0.1 are returned through plain double-to-string instead.
     */
    public static String formatNumberWithCommaSplit(double number) {
        String sign = "";
        String fullNum = "";
        if (number < 0) {
            sign = "-";
        } else {
            if(number == 0) {
            } else if (number  < 0.1){
                // Double.toString can give exponent form here; for example, 0.0001 returns
                // "1.0E-4".
                return number + "";
            }
        }
        // setScale(2) always leaves a point and two digits, and the padded zeros keep the
        // substring below in range.
        String numberStr = BigDecimal.valueOf(number).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";
        int dotPos = numberStr.lastIndexOf(".");

        String decimals = numberStr.substring(dotPos + 1, dotPos + 3);
        fullNum = Math.abs((long) number) + "";
        // For 1234567.891 the digits are "1234567": remainder 1 and quotient 2 build "1,234,567,".
        // The trailing comma is removed and ".89" is appended, giving "1,234,567.89". 0 becomes
        // "0.00" and -1234.5 becomes "-1,234.50".
        int remainder = fullNum.length() % 3;
        int quotient = (fullNum.length() / 3);
        String tmpNum = "";
        if (remainder > 0) {
            tmpNum = fullNum.substring(0, remainder) + ",";
        }
        for (int i = 0; i < quotient; i++) {
            tmpNum += fullNum.substring(remainder + i * 3,
                    remainder + i * 3 + 3) + ",";
        }
        fullNum = tmpNum;
        fullNum = sign
                + (fullNum.length() > 1 ? fullNum
                .substring(0, fullNum.length() - 1) : fullNum)
                + ".";

        fullNum += decimals;
        return fullNum;
    }

    /**
     * Attaches the two field watchers and the focus listeners that set currentFocusIndex. The
     * quantity watcher derives the amount and the amount watcher derives the quantity.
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
                    // The amount field has focus, so this change came from the amount watcher
                    // writing the quantity.
                    if (currentFocusIndex == 2) {
                        return;
                    }
                    // A leading point is rejected, and a leading zero without a point is reset, so
                    // "05" becomes "0". Each setText runs this watcher again within the call.
                    if (editable.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    } else if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // Cuts the quantity to four decimals, so "1.234567" becomes "1.2345".
                    if (editable.toString().contains(".") && editable.toString().split("\\.").length > 1 && editable.toString().split("\\.")[1].length() > 4) {
                        numEditView.setText(editable.toString().substring(0, editable.toString().indexOf(".") + 5));
                        numEditView.setSelection(numEditView.getText().toString().length());
                    }
                    // Both errors are cleared first so that only the checks below decide the new
                    // state.
                    numError.setText("");
                    moneyError.setText("");
                    // An empty quantity clears the amount and resets the total. The amount watcher
                    // ignores that write because the quantity field has focus.
                    if (editable.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-" + "JPY");

                        if (numError.getText().toString().length() > 0) {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        return;
                    } else {
                        if (vendPrice == null) return;
                        //根据资产计算最大可交易量
                        double minCoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxCoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        String minCoinStr = vendPrice.get("mincoin").toString();
                        double priceJpy = Double.valueOf(vendPrice.get("buyPrice").toString());
                        double MaxBtc = 0;
                        if (balanceObject != null) {
                            MaxBtc = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / priceJpy;
                        }
                        double coinInput = Double.valueOf(numEditView.getText().toString());

                        // The first matching branch wins. With mincoin 10, balance 1000 and price
                        // 25, MaxBtc is 40: an input of 50 sets the amount error for going over
                        // the tradable amount, and 5 sets the minimum-quantity error. Logged out,
                        // an input of 50 is above mincoin and sets the insufficient-balance error.
                        if (MaxBtc > minCoin && MaxBtc < maxCoin && coinInput > MaxBtc) {
                            moneyError.setText("取引可能金額を超えています");
                        } else if (MaxBtc < minCoin && coinInput > minCoin) {
                            moneyError.setText("残高不足です");
                        } else if (MaxBtc < minCoin && coinInput < minCoin) {
                            numError.setText("取引可能数量は" + minCoinStr + "DOGE以上です");
                        } else if (Double.parseDouble(editable.toString()) > maxCoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (Double.valueOf(editable.toString()) < minCoin) {
                            numError.setText("取引可能数量は" + minCoinStr + "DOGE以上です");
                        } else if (coinInput > MaxBtc) {
                            numError.setText("取引可能数量は" + minCoinStr + "DOGE以上です");
                        } else if (coinInput < minCoin) {
                            numError.setText("取引可能数量は" + minCoinStr + "DOGE以上です");
                        }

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
                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-" + "JPY");
                } else {
                    try {
                        // Amount equals price times quantity, multiplied in BigDecimal. If the
                        // printed result still contains a point after StringHelper.subZeroAndDot,
                        // it is rounded up to the next yen, so 75.9 becomes 76. This write skips
                        // the amount watcher only while currentFocusIndex is 1.
                        BigDecimal value = new BigDecimal(vendPrice.get("buyPrice").toString()).multiply(new BigDecimal(numEditView.getText().toString()));
                        double zhuan;
                        zhuan = value.doubleValue();
                        moneyEditView.setText(zhuan + "");
                        // Round a fractional amount up to the next whole yen
                        zhuan = (int) (StringHelper.subZeroAndDot(zhuan + "").contains(".") ? zhuan + 1 : zhuan);
                        moneyEditView.setText((int) zhuan + "");
                        ydMoney.setText(moneyEditView.getText() + " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Computed after the amount is written, so the border matches the final quantity
                // error.
                if (numError.getText().length() > 0) {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                } else {
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }
            }
        });
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Marks the quantity field as the driver, so the amount watcher ignores the
                    // writes this field's watcher makes.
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
                    // Marks the amount field as the driver, so the quantity watcher ignores the
                    // quantity this field's watcher writes.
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
                // The quantity field has focus, so this change came from the quantity watcher
                // writing the amount.
                if (currentFocusIndex == 1) {
                    return;
                }
                if (editable.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else {
                    if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                        moneyEditView.setText("0");
                    }
                }
                numError.setText("");
                moneyError.setText("");
                // An empty amount clears the quantity and resets the total.
                if (editable.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-" + "JPY");
                    if (numError.getText().length() > 0) {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    } else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    }
                } else if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                } else {
                    Log.d("6688", editable.toString());
                    if (vendPrice == null) return;
                    try {
                        // With mincoin 10 and price 25, minJpy is 250, so 200 yen sets the
                        // minimum-quantity error. With balance 1000, 1200 yen sets the over-amount
                        // error. Logged out, the balance is 0, so any amount from 250 up hits that
                        // second branch.
                        double minCoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxCoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        Log.d("66888",minCoin+"");
                        double priceJpy = Double.valueOf(vendPrice.get("buyPrice").toString());

                        double balanceJpy = 0;
                        double maxMoney;
                        if (balanceObject != null) {
                            maxMoney = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / priceJpy;
                            balanceJpy = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        } else {
                            maxMoney = 0;
                        }


                        double jpyInput = Double.valueOf(moneyEditView.getText().toString());
                        // Quantity is the amount divided by price, so 1000 yen at 25 gives 40.
                        double numInput = Double.valueOf(moneyEditView.getText().toString())/Double.valueOf(vendPrice.get("buyPrice").toString());
                        double minJpy = minCoin * priceJpy;
                        if (jpyInput < minJpy) {
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "DOGE以上です");
                        } else if (jpyInput > balanceJpy) {
                            moneyError.setText("取引可能金額を超えています");
                        } else if (maxMoney < minCoin && jpyInput > minJpy) {
                            moneyError.setText("残高不足です");
                        } else if (numInput > maxCoin) {
                            numError.setText("注文可能数量を超えています");
                        } else if (numInput < minCoin) {
                            numError.setText("取引可能数量は"+minCoin+"DOGE以上です");
                        } else if (jpyInput > maxMoney * priceJpy) {
                            numError.setText("取引可能数量を超えています");
                        } else if (maxMoney < minCoin && jpyInput < minJpy) {
                            numError.setText("取引可能数量は"+minCoin+"DOGE以上です");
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

                        // big formats with the default-locale NumberFormat and no grouping, so any
                        // rounding it does happens before the four-decimal cut.
                        String numInputStr = big(numInput);
                        if (numInputStr.split("\\.").length > 1 && numInputStr.split("\\.")[1].length() > 4) {
                            numInput = Double.valueOf(numInputStr.substring(0, numInputStr.indexOf(".") + 5));
                        }
                        // Floors to four places and drops trailing zeros: 1000/30 becomes
                        // "33.3333" and 40.0 becomes "40". toPlainString avoids output like
                        // "4E+1".
                        String numStr = BigDecimal.valueOf(numInput).setScale(4, RoundingMode.FLOOR).stripTrailingZeros().toPlainString();
                        // The quantity watcher ignores this write because currentFocusIndex is 2.
                        numEditView.setText(numStr);
                        // The total is recomputed from the floored quantity and shown with no
                        // decimals. For example, 33.3333 × 30 = 999.999 is shown as "1000", while
                        // the amount field keeps what was typed.
                        double money = Double.valueOf(numStr) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat df3 = new DecimalFormat("#");
                        ydMoney.setText(df3.format(money)+ " JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Floors to at most four decimals with no grouping, so 1.23456 becomes "1.2345".
     */
    public static String formatDecimal(double price) {
        DecimalFormat dfs = new DecimalFormat();
        dfs.setMaximumFractionDigits(4);
        dfs.setGroupingSize(0);
        dfs.setRoundingMode(RoundingMode.FLOOR);
        String result = "0";
        result = dfs.format(price);
        return result;
    }

    /**
     * Prints a double without thousands separators, so the point-based string checks in the amount
     * watcher see only digits and one point.
     */
    private static String big(double baseDouble) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.format(baseDouble);
    }

    /**
     * Binds the fields used throughout the screen and builds the three link texts. It runs before
     * editViewInput, which needs these fields.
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
        TextView memo = (TextView) inflate.findViewById(R.id.memo1);
        // Characters 21 to 24 of the note become a green underlined link that opens the
        // reference-rate page through a VIEW intent.
        setGreenLink(memo, 21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);
        TextView memo2 = (TextView) inflate.findViewById(R.id.memo2);
        // memo2 is hidden, yet its span is still built; tapping it would switch MainActivity to
        // option index 1.
        memo2.setVisibility(View.GONE);
        setGreenLink(memo2, 12, 15, "【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan() {
            @Override
            public void onClick(View v) {
                MainActivity.getMainActivity().setOptionIndex(1);
            }
        }, R.color.green);


        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };

        String string = "本人確認が完了後、操作を行ってください";
        SpannableStringBuilder ss = new SpannableStringBuilder(string);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);

        // The first four characters of the notice become a red, underlined tap target opening
        // KycFormActivity. The movement method is what delivers taps to the ClickableSpan.
        ss.setSpan(clickableSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());

        ss.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ss.setSpan(underlineSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        authText.setText(ss);

        // Called last, after all views are bound.
        setErrorBorder();
    }

    /**
     * Applies underline, colour and click handling to the same character range and enables taps
     * through LinkMovementMethod. The colour is skipped when the fragment is detached, because
     * getResources needs an attached fragment.
     */
    public void setGreenLink(TextView memo, int start, int end, String memoStr, ClickableSpan clickableSpan, int colorId) {
        SpannableStringBuilder ssMemo = new SpannableStringBuilder(memoStr);
        UnderlineSpan underlineSpanMemo = new UnderlineSpan();
        ssMemo.setSpan(underlineSpanMemo, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()) {
            ForegroundColorSpan foregroundColorSpanMemo = new ForegroundColorSpan(getResources().getColor(colorId));
            ssMemo.setSpan(foregroundColorSpanMemo, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssMemo.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        memo.setMovementMethod(LinkMovementMethod.getInstance());
        memo.setText(ssMemo);

    }

    /**
     * Parses the user response with Gson and stores its auth value as the certification that the
     * button handlers compare with "1".
     */
    private void getAuth() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinvend.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                Gson gson = new Gson();
                UserBean userBean = gson.fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }


    /**
     * Empty body; initView calls it after binding views, so code added here runs once per view
     * creation.
     */
    public void setErrorBorder() {
    }

    /**
     * Empty body; onActivityCreated calls it between initView and editViewInput.
     */
    private void initCtrl() {
    }

}
