/*
 * Shows a sell form for ETH: a quantity field and a yen amount field that mirror each other, a
 * balance, a trade limit, the current sell price and a countdown bar. While the fragment is
 * resumed, a one-second timer refreshes the data through a chain of requests: finance, then
 * getSwitch, then getVendPrice. Logged-out users skip the finance step. Both trade buttons check
 * login and certification, then open a confirmation dialog. Confirming runs a three-step request
 * chain (checkadd, servertime, add), and the canTrade flag keeps a second order from starting
 * while one is in progress. currentFocusIndex decides which field's watcher computes the other
 * field, so programmatic updates do not bounce back and forth.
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

public class ETHEasySellFragment extends Fragment {
    private EditText numEditView;
    private EditText moneyEditView;
    private TextView price;
    private TextView numError;
    private TextView moneyError;
    private TextView authText;
    private TextView balance;
    private TextView ydMoney;
    private TextView tradeLimit;
    private View inflate;
    private Timer mTimer;
    private Button colorTradeBtn;
    private Button tradeBtn;
    /**
     * 0 until a field gains focus, 1 after the quantity field, 2 after the amount field. Losing
     * focus does not reset it, so it keeps the field focused last.
     */
    private int currentFocusIndex;
    PullToRefreshListView toRefreshListView;
    /**
     * Last finance reply with status "1". It is set to null on a logged-out resume, and readers
     * then treat the ETH balance as 0.
     */
    private JSONObject balanceObject;
    /**
     * First element of the price reply's data array. It supplies sellPrice, mincoin, maxcoin,
     * surTime and totTime; it stays null until the first price reply arrives.
     */
    private JSONObject vendPrice;
    /**
     * The sellPrice text shown in the confirmation dialog at the moment the user confirmed;
     * trade() sends it as vprice.
     */
    private String confirmedPrice;
    /**
     * The "eth" entry of the switch reply. is_trade controls the stop overlay and is_trade_sell
     * controls whether the form is enabled.
     */
    JSONObject ethSwitch;
    /**
     * Acts as an in-progress lock for the order chain: true from clickTradeButton until the chain
     * fails or the final reply arrives.
     */
    boolean canTrade;
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";

    /**
     * Stores the tab text in the arguments bundle under TABLAYOUT_FRAGMENT; nothing in this class
     * reads it back.
     */
    public static ETHEasySellFragment newInstance(String tabText) {
        ETHEasySellFragment leftExchangeContainerFragment = new ETHEasySellFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, tabText);
        leftExchangeContainerFragment.setArguments(bundle);

        return leftExchangeContainerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_ebs_eth_sell, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login flag of "1" means logged in; any other value sends the user to the login
                // screen.
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Only certification "1" may trade; otherwise the prompt in authText is shown,
                    // and it links to the identity form.
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        // Any non-empty error text, or either field being empty, stops the click
                        // silently.
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        // The rate stored by getVendPrice is surTime/totTime. Zero means the
                        // current price window has no time left, so no dialog opens.
                        double rate = Double.parseDouble(UserHelper.getInstance().getEbsDurationRate());
                        if (rate == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // Applies the same login, certification, error and rate checks as colorTradeBtn before
        // calling tradeClick.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (UserHelper.getCertification().equals("1")) {
                        authText.setVisibility(View.GONE);
                        if (moneyError.getText().length() > 0 || numError.getText().length() > 0) {
                            return;
                        }
                        if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0) {
                            return;
                        }
                        double rate = Double.parseDouble(UserHelper.getInstance().getEbsDurationRate());
                        if (rate == 0) {
                            return;
                        }
                        tradeClick();
                    } else {
                        authText.setVisibility(View.VISIBLE);
                    }
                    if (!UserHelper.getInstance().getLogin().equals("1")) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }

                }
            }
        });

        // Opens the deposit and withdrawal screen, but only for logged-in, certified users.
        TextView chargeBtn = (TextView) inflate.findViewById(R.id.charge);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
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
     * Returns at once while an order chain holds the lock, then re-checks the fields, because it
     * can also be reached with state that changed after the button checks.
     */
    public void tradeClick() {
        if (canTrade) return;//防止快速连续点击

        String numText = numEditView.getText().toString();
        String moneyText = moneyEditView.getText().toString();
        if (numText.length() == 0 || moneyText.length() == 0) {
            return;
        }
        CharSequence error = numError.getText();
        if (error != null && !error.equals("")) {
            return;
        }
        EBSOrderRemindDialog ebsOrderRemindDialog = new EBSOrderRemindDialog();
        String marketPrice = "";
        // If no price has arrived yet or sellPrice is absent, the exception is ignored and the
        // dialog shows an empty market price. That empty text later becomes vprice.
        try {
            marketPrice = vendPrice.get("sellPrice").toString();
        } catch (Exception e) {

        }
        // The dialog shows the quantity field text and the ydMoney label text, for example "37020
        // JPY".
        ebsOrderRemindDialog.setText("売り注文", marketPrice, "ETH", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Captured here so the price sent is the one the user saw, even though the one-second poll
        // may replace vendPrice while the dialog is open.
        final String dialogPrice = marketPrice;
        ebsOrderRemindDialog.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean isSuccess) {
                //模拟点击下单
                dialog.dismiss();
                // Set before clickTradeButton because trade() reads the field when it builds its
                // parameters.
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }
        });
        ebsOrderRemindDialog.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    /**
     * Takes the lock, then asks the server whether an order may be added. Status "1" moves on to
     * getServerTime and keeps the lock held; any other status or an unparsable reply releases it.
     */
    public void clickTradeButton() {
        if (canTrade) return;
        canTrade = true;
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinshop.example/ajax/vend/checkadd", new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("status").equals("1")) {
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
     * Fetches the server time and passes its "data" string to trade() as form_time. A reply
     * without that string releases the lock.
     */
    public void getServerTime() {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.coinshop.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    String time = object.getString("data");
                    trade(time);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    public void trade(String time) throws JSONException {
        // vprice is the sellPrice confirmed in the dialog. Quantity and amount are the raw field
        // text.
        String parmas = "num=" + numEditView.getText().toString() + "&price=" + moneyEditView.getText().toString() +
                "&vprice=" + confirmedPrice + "&type=2&form_time=" + time;
        // The lock is already set by clickTradeButton. The callback releases it after any reply,
        // including one that cannot be parsed.
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.coinshop.example/ajax/vend/add/coin/eth", parmas, new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                // If the fragment has been detached by the time the reply arrives, only the lock
                // is released, because getActivity and getString need an attached fragment.
                if (!isAdded()) {
                    canTrade = false;
                    return;
                }
                try {
                    JSONObject object = new JSONObject(ret);
                    // On status "1" the message is shown and both fields are cleared, which fires
                    // the watchers on an empty value. Status "0" only shows the message; other
                    // statuses show nothing.
                    if (object.getString("status").equals("1")) {
                        BoxAlertDialog.getAlertDialog(getActivity(), object.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    } else if (object.getString("status").equals("0")) {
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
        // initView must run before editViewInput, because the listeners are attached to the views
        // that initView looks up.
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, only the certification flag is refreshed here. When logged out, the
        // balance display is reset to "0" and one price fetch runs straight away.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            getAuth();
        } else {
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }
        // The timer is created here and cancelled in onPause. While it is still running, only the
        // login-dependent fetch above runs again.
        if (mTimer != null) {
            return;
        }

        // Starts immediately and repeats every 1000 ms. The 1000 ms period matches the length of
        // the countdown animation in getVendPrice.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Logged-in ticks run finance, then switch, then price; logged-out ticks start at
                // the switch step.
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
        // Setting the timer to null lets the next onResume create a new one; a cancelled Timer
        // cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Loads the user's finance data and shows eth_balance with at most 8 fraction digits; for
     * example, 0.123456789 shows as "0.12345679".
     */
    private void initData() {
        String url = "https://appapi.coinshop.example/ajax/user/finance/";
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("status").equals("1")) {
                        balanceObject = object;
                        double balanceD = 0d;
                        if (balanceObject != null) {
                            balanceD = Double.valueOf(balanceObject.getJSONObject("data").get("eth_balance").toString());
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("#.########");
                        balance.setText(decimalFormat.format(balanceD));
                        // getSwitch below is reached only if "msg" parses as a JSON object.
                        // Otherwise the JSONException is caught and this tick refreshes neither
                        // the switch nor the price.
                        object.getJSONObject("msg");
                        String zichan = object.getString("msg");
                        new JSONObject(zichan);
                        getSwitch();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads data[0].eth. The stop overlay is hidden only when is_trade equals "1", and the price
     * fetch is chained only on status "1".
     */
    public void getSwitch() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinshop.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("status").equals("1")) {
                        JSONObject jsonObject = (JSONObject) object.getJSONArray("data").get(0);
                        ethSwitch = (JSONObject) jsonObject.get("eth");
                        inflate.findViewById(R.id.stopAll).setVisibility(ethSwitch.get("is_trade").equals("1") ? View.GONE : View.VISIBLE);
                        getVendPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getVendPrice() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinshop.example/ajax/vend/getVendPrice/type/curr/coin/eth", new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object.getString("status").equals("1")) {
                        vendPrice = (JSONObject) object.getJSONArray("data").get(0);
                        double priceD = Double.valueOf(vendPrice.get("sellPrice").toString());
                        // The trade limit is the smaller of the displayed balance and maxcoin. For
                        // example, balance text "0.5" and maxcoin "10" show 0.5. When logged out,
                        // the balance text is "0" and balanceObject is null, so the limit shows 0.
                        if (vendPrice != null && vendPrice.get("maxcoin") != null &&
                                Double.parseDouble(balance.getText().toString()) < Double.parseDouble(vendPrice.get("maxcoin").toString())) {
                            //MaxCoin > BalanceCoin 用BalanceCoin
                            double balanceD = 0d;
                            if (balanceObject != null) {
                                JSONObject data = balanceObject.getJSONObject("data");
                                balanceD = Double.valueOf(data.get("eth_balance").toString());
                            }
                            DecimalFormat decimalFormat = new DecimalFormat("#.####");
                            tradeLimit.setText(decimalFormat.format(balanceD));
                        } else {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        //小数位数
                        int eth_decimal_curr_vend = Integer.parseInt(StringHelper.getCoinDecimalCount("eth", "vend"));
                        double eth_Price = Double.valueOf(String.valueOf(priceD));
                        DecimalFormat format = new DecimalFormat();
                        format.setMaximumFractionDigits(eth_decimal_curr_vend);// 设置小数点位数  -- 结尾不用0替补 0被强制不显示
                        format.setGroupingSize(3);
                        eth_Price = Double.valueOf(StringHelper.getPoint(String.valueOf(eth_Price), eth_decimal_curr_vend));
                        String eth_num = format.format(eth_Price);

                        price.setText(eth_num);

                        // Selling is open only when the switch has arrived and is_trade_sell is
                        // "1". Otherwise the inputs are emptied and disabled and the bar is
                        // hidden.
                        if (ethSwitch != null && ethSwitch.get("is_trade_sell").equals("1")) {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            if (isAdded())
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.green));
                            tradeBtn.setText("売る");

                            // baseWidth is the fraction of the price window that remains, and
                            // perWidth is one second's share of it. With surTime 30 and totTime
                            // 60, the bar's X scale animates from 0.5167 down to 0.5 over one
                            // second.
                            float baseWidth = Float.valueOf(vendPrice.get("surTime").toString())
                                    / Float.valueOf(vendPrice.get("totTime").toString());
                            float perWidth = 1 / Float.valueOf(vendPrice.get("totTime").toString());
                            // Stored so that the button handlers can refuse to trade once the
                            // remaining fraction reaches zero.
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(baseWidth));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // The X pivot is RELATIVE_TO_PARENT 1.0, which is the parent's full
                            // width, so the bar shrinks toward that edge. Y stays at scale 1, so
                            // the Y pivot has no visible effect.
                            Animation animation = new ScaleAnimation(baseWidth + perWidth, baseWidth, 1.0f, 1, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 1);
                            animation.setDuration(1000);
                            animation.setFillAfter(true);
                            if (isAdded())
                                AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            colorTradeBtn.startAnimation(animation);
                            // Re-enabled on every poll, because the stopped branch below disables
                            // the inputs.
                            tradeBtn.setEnabled(true);
                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);
                        } else {
                            tradeBtn.setText("取引停止中");
                            colorTradeBtn.setVisibility(View.GONE);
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


    //千分位表示
    public static String formatNumberWithCommaSplit(double data) {
        String sign = "";
        if (data < 0) {
            sign = "-";
        } else if (data != 0 && data < 0.1) {
            return data + "";
        }

        // 保留两位小数显示
        String floatStr = (BigDecimal.valueOf(data).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000");
        // The two fraction digits are cut from the plain decimal string padded with zeros. They are
        // truncated, not rounded: 1234.567 gives "56".
        int index = floatStr.lastIndexOf(".");
        String float_str = floatStr.substring(index + 1, index + 3);

        // The integer part is split into an uneven head of length % 3 digits, followed by full
        // groups of three. For "1234567" that is "1" and then "234" and "567", each followed by a
        // comma.
        String longStr = "" + Math.abs((long) data);
        int tmpSize = longStr.length() % 3;
        int itemSize = longStr.length() / 3;
        String resultStr = "";
        int toIndex;
        if (tmpSize > 0) {
            resultStr = longStr.substring(0, tmpSize) + ",";
        }
        for (int i = 0; i < itemSize; i++) {
            toIndex = tmpSize + i * 3;
            resultStr += longStr.substring(toIndex, toIndex + 3) + ",";
        }

        // Removes the trailing comma left by the loop; "0," becomes "0".
        if (resultStr.length() > 1) {
            resultStr = resultStr.substring(0, resultStr.length() - 1);
        }

        resultStr = sign + resultStr + "." + float_str;
        return resultStr;
    }

    public void editViewInput() {
        // Gaining focus marks the quantity field as the driving field and highlights it; losing
        // focus only resets the background.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
            public void onFocusChange(View view, boolean hasFocus) {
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
                    // Runs only when the quantity field was focused last. This stops the amount
                    // watcher's setText on this field from triggering another recalculation.
                    if (currentFocusIndex == 2 || currentFocusIndex == 0)
                        return;
                    numError.setText("");
                    // A leading "." empties the field. Leading zeros without a dot collapse to
                    // "0", so "07" becomes "0".
                    if (editable.toString().startsWith(".")) {
                        numEditView.setText("");
                        return;
                    } else if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                        numEditView.setText("0");
                        numEditView.setSelection(numEditView.getText().length());
                    }
                    // Cuts the input to four fraction digits; "1.23456" becomes "1.2345".
                    if (editable.toString().contains(".") && editable.toString().split("\\.").length > 1) {
                        if (editable.toString().split("\\.")[1].length() > 4) {
                            numEditView.setText(editable.toString().substring(0, editable.toString().indexOf(".") + 5));
                            numEditView.setSelection(numEditView.getText().length());
                        }
                    }

                    // An empty quantity also empties the amount and resets the estimate label to
                    // "-JPY".
                    if (editable.toString().equals("")) {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().length() > 0)
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        else {
                            numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                        }
                        return;
                    }
                    // Validation and the yen calculation wait for the first price reply. The
                    // return exits the whole watcher, not just the try block.
                    if (vendPrice == null)
                        return;
                    double minEth = Double.valueOf(vendPrice.get("mincoin").toString());
                    double maxEth = Double.valueOf(vendPrice.get("maxcoin").toString());
                    double moneyEth = 0d;
                    if (balanceObject != null) {
                        JSONObject data = balanceObject.getJSONObject("data");
                        if (data != null) {
                            moneyEth = Double.valueOf(balanceObject.getJSONObject("data").get("eth_balance").toString());
                        }
                    }
                    double numD = Double.valueOf(numEditView.getText().toString());
                    Double.valueOf(vendPrice.get("sellPrice").toString());
                    // The first matching rule sets the error. For example, with mincoin 0.01,
                    // maxcoin 10, balance 0.5 and input 0.6, the first four rules fail and numD >
                    // moneyEth gives the exceeded-quantity message.
                    if (moneyEth < minEth && numD > minEth) {
                        numError.setText("残高不足です");
                    } else if (moneyEth < minEth && numD < minEth) {
                        numError.setText("取引可能数量は" + minEth + "ETH以上です");
                    } else if (Double.parseDouble(editable.toString()) > maxEth) {
                        numError.setText("取引可能数量を超えています");
                    } else if (Double.valueOf(editable.toString()) < minEth) {
                        numError.setText("取引可能数量は" + minEth + "ETH以上です");
                    } else if (numD > moneyEth) {
                        numError.setText("取引可能数量を超えています");
                    } else if (numD < minEth) {
                        numError.setText("取引可能数量は" + minEth + "ETH以上です");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "00" resets both fields to "0". Otherwise the amount is sellPrice × quantity,
                // truncated to a whole yen: 300000 × 0.1234 gives "37020" and "37020 JPY".
                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().length());
                    moneyEditView.setText("0");
                    ydMoney.setText("-JPY");
                } else {
                    try {
                        int ethnum = (int) (Double.valueOf(vendPrice.get("sellPrice").toString()) * Double.valueOf(numEditView.getText().toString()));
                        // The amount watcher ignores this setText, because currentFocusIndex is 1
                        // here.
                        moneyEditView.setText(Integer.toString(ethnum));
                        ydMoney.setText(moneyEditView.getText() + " JPY");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A red border when an error is set, otherwise the focus highlight.
                if (numError.getText().length() > 0)
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                else {
                    numEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                }
            }

        });
        // Focus marks the amount field as the driving field (index 2).
        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
                // Skips only when the quantity field drives; index 0 still lets this watcher run.
                if (currentFocusIndex == 1)
                    return;
                numError.setText("");
                if (editable.toString().startsWith(".")) {
                    moneyEditView.setText("");
                    return;
                } else if (!editable.toString().contains(".") && editable.toString().startsWith("0") && editable.toString().length() >= 2) {
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                }
                // An empty amount clears the quantity and resets the estimate label.
                if (editable.toString().equals("")) {
                    numEditView.setText("");
                    ydMoney.setText("-JPY");
                    if (numError.getText().length() > 0)
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    else {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_green_shadow);
                    }
                    return;
                }
                if (editable.toString().equals("00")) {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().length());
                    return;
                }
                try {

                    if (vendPrice == null)
                        return;
                    // The limits are checked in yen, with the minimum order equal to mincoin ×
                    // sellPrice. For example, mincoin 0.01 at 300000 gives 3000 yen, so an input
                    // of 2000 yields the minimum-quantity message.
                    double minEth = Double.valueOf(vendPrice.get("mincoin").toString());
                    double maxEth = Double.valueOf(vendPrice.get("maxcoin").toString());
                    double moneyEth = 0d;
                    if (balanceObject != null)
                        moneyEth = Double.valueOf(balanceObject.getJSONObject("data").get("eth_balance").toString());
                    double moneyD = Double.valueOf(moneyEditView.getText().toString());
                    double priceEth = Double.valueOf(vendPrice.get("sellPrice").toString());
                    String numEth;
                    // The quantity implied by the typed yen amount; this value is written back
                    // into the quantity field below.
                    double numD = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("sellPrice").toString());
                    if (moneyD < minEth * priceEth) {
                        numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "ETH以上です");
                    } else if (moneyEth < minEth && moneyD > minEth * priceEth) {
                        numError.setText("残高不足です");
                    } else if (numD > maxEth) {
                        numError.setText("注文可能数量を超えています");
                    } else if (numD < minEth) {
                        numError.setText("取引可能数量は" + minEth + "ETH以上です");
                    } else if (moneyD > moneyEth * priceEth) {
                        numError.setText("取引可能数量を超えています");
                    } else if (moneyEth < minEth && moneyD < minEth * priceEth) {
                        numError.setText("取引可能数量は" + minEth + "ETH以上です");
                    }

                    // Errors from this watcher are shown on the quantity field's border, not on
                    // the amount field.
                    if (numError.length() > 0)
                        numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    else {
                        numEditView.setBackgroundResource(R.color.back_gray_f6);
                    }

                    DecimalFormat df1 = new DecimalFormat("#");
                    // The implied quantity is limited to four fraction digits and floored. For
                    // example, 10000 / 300000 gives 0.0333, and the label then shows 9990 JPY, the
                    // value recomputed from that quantity rather than the typed amount.
                    String numbigde = big(numD);
                    if (numbigde.split("\\.").length > 1) {
                        if (numbigde.split("\\.")[1].length() > 4) {
                            numEth = numbigde.substring(0, numbigde.indexOf(".") + 5);
                            numD = Double.valueOf(numEth);
                        }
                    }
                    numEth = formatDecimal(numD);
                    // The quantity watcher ignores this setText, because currentFocusIndex is 2
                    // here.
                    numEditView.setText(numEth);
                    double numBtc = Double.valueOf(formatDecimal(numD)) * Double.valueOf(vendPrice.get("sellPrice").toString());
                    ydMoney.setText(df1.format(numBtc) + " JPY");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * The US locale keeps "." as the decimal separator, so Double.valueOf can parse the result
     * back. Grouping size 0 adds no separators, and FLOOR rounding gives 0.12349 → "0.1234" and
     * -0.12341 → "-0.1235".
     */
    public static String formatDecimal(double num) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(4);
        format.setGroupingSize(0);
        format.setRoundingMode(RoundingMode.FLOOR);

        return format.format(num);
    }


    /**
     * Formats with the default locale's number format and its default fraction-digit limit,
     * without grouping separators.
     */
    private static String big(double value) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        return nf.format(value);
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


        TextView type2 = (TextView) inflate.findViewById(R.id.memo1);
        // 21 and 24 are character indices into the given text; the span between them becomes the
        // link that opens the reference-price page in a browser.
        setGreenLink(type2, 21, 24, "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                startActivity(intent);
            }
        }, R.color.green);
        TextView type3 = (TextView) inflate.findViewById(R.id.memo2);
        setGreenLink(type3, 12, 15, "【取引所最新の約定価格はこちらをご参照ください】", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Sends the custom broadcast, then switches the main screen to option index 1.
                Intent intent = new Intent().setAction("ACTION_ETH_PPRICE");
                getActivity().sendBroadcast(intent);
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
        String httpstr = "本人確認が完了後、操作を行ってください";
        SpannableStringBuilder spannableString2 = new SpannableStringBuilder(httpstr);
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
        // The first four characters of the prompt are made clickable, red and underlined, and open
        // the identity form. LinkMovementMethod is needed for the click to register.
        spannableString2.setSpan(clickableSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        spannableString2.setSpan(redSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(spannableString2);
        setErrorBorder();

    }


    /**
     * The link is underlined and clickable over [startIndex, endIndex). The colour span is added
     * only while attached, because getResources needs a host.
     */
    public void setGreenLink(TextView view, int startIndex, int endIndex, String displayStr, ClickableSpan listener, int color) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(displayStr);
        spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(listener, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spannableString);
    }

    /**
     * Refreshes the user record and stores its auth value as the certification flag that the
     * button handlers check.
     */
    private void getAuth() {
        String urlStr = "https://appapi.coinshop.example/ajax/user/user";
        HttpUtil.AsyncGetRequest(getActivity(), urlStr, new HttpCallBack() {
            @Override
            public void httpCallBack(String ret) {
                UserBean userBean = new Gson().fromJson(ret, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });

    }

    public void setErrorBorder() {
    }

    private void initCtrl() {

    }
}
