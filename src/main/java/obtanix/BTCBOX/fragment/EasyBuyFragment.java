/*
 * Runs the easy-buy screen for BTC. While the fragment is resumed, a one-second timer refreshes
 * data: when logged in it loads the balance, then the trading switch, then the vend price; when
 * logged out it loads only the switch and then the price. Each reply updates the shown balance,
 * price and per-order limit, and decides whether the buy button and both inputs are enabled. The
 * coin input and the yen input recompute each other on every edit and write validation messages
 * into two error labels. A buy first passes the login, certification, error-label and
 * duration-rate gates, then a confirmation dialog, and then three requests: an order-permission
 * check, a server-time fetch and the order post carrying that time. The canTrade field is shared
 * across those requests as a busy flag, so a new chain does not start while one is pending.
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyBuyFragment extends Fragment {
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    /**
     * Root view from onCreateView. initView, getSwitch and the click listeners look up children in
     * it, so it is set before onActivityCreated runs.
     */
    private View inflate;
    private TextView balance;
    PullToRefreshListView toRefreshListView;
    private TextView tradeLimit;
    private TextView price;
    private TextView ydMoney;
    private Timer mTimer;
    /**
     * Which input last gained focus: 1 for the coin field, 2 for the yen field, and 0 before
     * either has. Each text watcher returns early while the other field is focused, so one watcher
     * writing into the other field does not recompute back.
     */
    private int currentFocusIndex;
    /**
     * Last finance reply with status 1. It is null when logged out or before the first reply; the
     * affordable-coin amount is then taken as 0.
     */
    private JSONObject balanceObject;
    private EditText numEditView;
    private EditText moneyEditView;
    private TextView numError;
    private TextView moneyError;
    private TextView authText;
    /**
     * The btc object from the switch reply. is_trade toggles the stopAll view, and is_trade_buy
     * decides in getVendPrice whether buying is enabled. While it is null, getVendPrice treats
     * buying as disabled.
     */
    JSONObject btcSwitch;
    private Button colorTradeBtn;
    Button tradeBtn;
    /**
     * First entry of the price reply, holding buyPrice, mincoin, maxcoin, surTime and totTime. It
     * is null until the first reply, and both watchers skip validation while it is null.
     */
    private JSONObject vendPrice;
    /**
     * The buyPrice shown in the confirmation dialog. It is captured on confirm and sent as vprice
     * with the order.
     */
    private String confirmedPrice;
    /**
     * Busy flag for the order chain. It is true from clickTradeButton until a step fails or the
     * order reply arrives, and tradeClick and the dialog's confirm callback return early while it
     * is set.
     */
    boolean canTrade;

    /**
     * Stores the title in the fragment's arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static EasyBuyFragment newInstance(String title) {
        EasyBuyFragment easyBuyFragment = new EasyBuyFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, title);
        easyBuyFragment.setArguments(bundle);
        return easyBuyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_ebs_buy1, null);
        colorTradeBtn = (Button) inflate.findViewById(R.id.colorTradeBtn);
        // colorTradeBtn and tradeBtn use identical gating. Not logged in opens the login screen,
        // and not certified shows authText. Otherwise the tap is dropped if either error label has
        // text, either input is empty, or the stored duration rate is 0; only then is tradeClick
        // called.
        colorTradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1"))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // The certification value compared here is the one getAuth stores on each resume
                // while logged in.
                if (UserHelper.getCertification().equals("1"))
                {
                    authText.setVisibility(View.GONE);

                    if (moneyError.getText().length() > 0 || numError.getText().length() > 0)
                    {
                        return;
                    }
                    if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0)
                    {
                        return;
                    }
                    // The duration rate is surTime/totTime as stored by getVendPrice. For example,
                    // surTime 0 of totTime 30 gives 0, and taps are ignored until a price reply
                    // with a nonzero surTime arrives.
                    if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0)
                    {
                        return;
                    }
                    tradeClick();

                }
                else
                {
                    authText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same gates as colorTradeBtn, so either button starts the same confirmation flow.
        tradeBtn = (Button) inflate.findViewById(R.id.tradeBtn);
                tradeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!UserHelper.getInstance().getLogin().equals("1"))
                        {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }
                        if (UserHelper.getCertification().equals("1"))
                        {
                            authText.setVisibility(View.GONE);

                            if (moneyError.getText().length() > 0 || numError.getText().length() > 0)
                            {
                                return;
                            }
                            if (numEditView.getText().length() == 0 || moneyEditView.getText().length() == 0)
                            {
                                return;
                            }
                            if (Double.parseDouble(UserHelper.getInstance().getEbsDurationRate()) == 0)
                            {
                                return;
                            }
                            tradeClick();

                        }
                        else
                        {
                            authText.setVisibility(View.VISIBLE);
                        }

                    }
                });

        // The charge link applies the same login and certification gates, then opens JpyRecharge.
        TextView c = (TextView) inflate.findViewById(R.id.charge);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getInstance().getLogin().equals("1"))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (UserHelper.getCertification().equals("1"))
                {
                    authText.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), JpyRecharge.class));
                }
                else
                {
                    authText.setVisibility(View.VISIBLE);
                }
            }
        });
        return inflate;
    }

    /**
     * Checks that no order is pending, that both inputs are non-empty and that the coin error
     * label is empty. It then shows a confirmation dialog with the price, coin amount and the yen
     * total taken from ydMoney. The order proceeds only from the dialog's confirm callback.
     */
    public void tradeClick()
    {
        if (canTrade)
        {
            return;
        }
        String numStr = numEditView.getText().toString();
        String moneyStr = moneyEditView.getText().toString();
        // These local booleans shadow the numError field, which is reached through this.numError
        // below.
        boolean numError = numEditView.getText().toString().length() == 0;
        boolean moneyError = moneyEditView.getText().toString().length() == 0;
        if (numError || moneyError)
        {
            return;
        }
        if (!this.numError.getText().toString().equals(""))
        {
            return;
        }
        EBSOrderRemindDialog rd = new EBSOrderRemindDialog();
        String buyPrice = "";
        // If vendPrice is null or lacks buyPrice, the exception is swallowed. The dialog then
        // shows an empty price, and that empty value becomes vprice on confirm.
        try {
            buyPrice = vendPrice.get("buyPrice").toString();
        } catch (Exception e) {}

        rd.setText("買い注文", buyPrice, "BTC", numEditView.getText().toString(), ydMoney.getText().toString(), "");
        // Captured so the price sent is the one the user saw, even if the poll replaces vendPrice
        // while the dialog is open.
        final String dialogPrice = buyPrice;
        rd.setDialogListener(new EBSOrderRemindDialog.DialogListener() {
            @Override
            public void onConfirm(final DialogFragment fragment, boolean notShow) {
                fragment.dismiss();
                // Ignores a confirm that arrives after another order chain has already started.
                if (canTrade)
                {
                    return;
                }
                confirmedPrice = dialogPrice;
                clickTradeButton();
            }

            @Override
            public void onCancel(final DialogFragment fragment) {
                fragment.dismiss();
            }
        });
        rd.show(getFragmentManager(), "EBSOrderRemindDialog");
    }

    /**
     * Sets the busy flag, then asks the server whether an order may be added. Status "1" continues
     * to getServerTime with the flag still set. Any other status, or a reply that is not JSON,
     * clears the flag so the user can try again.
     */
    public void clickTradeButton()
    {
        if (canTrade)
        {
            return;
        }
        canTrade = true;
        HttpUtil.AsyncGetRequest(this.getActivity(), "https://appapi.tradeapp.example/ajax/vend/checkadd", new HttpCallBack() {

            @Override
            public void httpCallBack(String res) {
                try
                {
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.getString("status").equals("1"))
                    {
                        getServerTime();
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    /**
     * Fetches the server time and passes its data string to trade as form_time. A reply that is
     * not JSON or lacks data clears the busy flag and ends the chain.
     */
    public void getServerTime()
    {
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try
                {
                    JSONObject resObj = new JSONObject(res);
                    String data = resObj.getString("data");
                    trade(data);
                    return;
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                canTrade = false;
            }
        });
    }

    /**
     * vprice is the price shown in the confirmation dialog the user confirmed.
     */
    public void trade(String formTime) throws JSONException
    {
        // Parameters are joined in the order num, price, vprice, type=1, form_time. For example,
        // coin 0.01, yen 50000 and a confirmed price of 5000000 give
        // num=0.01&price=50000&vprice=5000000&type=1&form_time= followed by the server time.
        String params = "num=" + numEditView.getText().toString() + "&price=" + moneyEditView.getText().toString() + "&vprice=" + confirmedPrice + "&type=1&form_time=" + formTime;
        // Already set by clickTradeButton when the order was confirmed, so a second confirmation
        // cannot start another order while this one is pending.
        canTrade = true;
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/add/coin/btc", params, new HttpCallBack() {

            @Override
            public void httpCallBack(String res) {
                // If the fragment was detached while the request ran, getString and the views
                // cannot be used, so only the flag is cleared.
                if (!isAdded())
                {
                    canTrade = false;
                    return;
                }
                try
                {
                    JSONObject resObj = new JSONObject(res);
                    // Status "1" shows the server message and clears both inputs. Clearing fires
                    // the focused field's watcher, which resets ydMoney to its placeholder. Status
                    // "0" shows the message but keeps the inputs.
                    if (resObj.getString("status").equals("1"))
                    {
                        BoxAlertDialog.getAlertDialog(getActivity(), resObj.getString("msg"), getString(R.string.ok));
                        numEditView.setText("");
                        moneyEditView.setText("");
                    }
                    else if (resObj.getString("status").equals("0"))
                    {
                        BoxAlertDialog.getAlertDialog(getActivity(), resObj.getString("msg"), getString(R.string.ok));
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Cleared after any reply, including an unknown status or unparseable JSON, so the
                // buttons become usable again.
                canTrade = false;
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView runs first because editViewInput attaches listeners to the fields that initView
        // looks up.
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
        editViewInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, certification is refreshed once per resume. When logged out, the balance
        // is zeroed and balanceObject dropped so the limits compute from 0, and the price is
        // loaded at once without waiting for the timer.
        if(UserHelper.getInstance().getLogin().equals("1"))
        {
            getAuth();
        }else{
            balance.setText("0");
            balanceObject = null;
            getVendPrice();
        }

        // The timer is created only when none is running, so a resume never stacks a second
        // one-second poll.
        if(mTimer != null)
        {
            return ;
        }
//        1sec定期実行
        mTimer = new Timer();
        // Runs on the Timer's background thread, and with delay 0 the first tick fires
        // immediately. Each tick only starts async requests: logged-in ticks chain finance, switch
        // and price; logged-out ticks chain switch and price.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if(UserHelper.getInstance().getLogin().equals("1"))
                {
                    initData();
                }else{
                    getSwitch();
                }

            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so the field is nulled to let the next
        // onResume create a new one.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Loads the finance record. On status "1" it stores the record as balanceObject, shows
     * cny_balance without its fraction and chains to getSwitch. Any other status, or a parse
     * failure, ends this tick's chain.
     */
    private void initData() {
        HttpUtil.AsyncGetRequest(this.getActivity(), "https://appapi.tradeapp.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject resObj= new JSONObject(res);
                    if (resObj.getString("status").equals("1"))
                    {
                        balanceObject = resObj;
                        // cny_balance is parsed as a number and shown without its fraction.
                        int balanceInt = 0;
                        if(balanceObject != null) {
                            // For example, "12345.67" parses to 12345.67 and the int cast
                            // truncates it to 12345; negative values truncate toward zero.
                            balanceInt = (int) Double.parseDouble(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        balance.setText(Integer.toString(balanceInt));

                        // msg must hold a JSON object. Otherwise getJSONObject throws and
                        // getSwitch is skipped for this tick.
                        JSONObject msg = resObj.getJSONObject("msg");
                        String msgL = resObj.getString("msg");
                        JSONObject dataa = new JSONObject(msgL);
                        getSwitch();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the btc object from the first data entry. is_trade equal to the string "1" hides
     * stopAll, and any other value shows it. getVendPrice is chained only after a switch reply
     * with status "1".
     */
    public void getSwitch()
    {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getSwitch", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try {
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.getString("status").equals("1"))
                    {
                        JSONArray data = resObj.getJSONArray("data");
                        JSONObject value = (JSONObject) data.get(0);
                        btcSwitch = (JSONObject) value.get("btc");
                        // The check uses String equality, so is_trade counts as on only when the
                        // JSON holds the string "1".
                        inflate.findViewById(R.id.stopAll).setVisibility( btcSwitch.get("is_trade").equals("1")?View.GONE:View.VISIBLE);
                        getVendPrice();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the current vend price and derives the per-order limit, the displayed price and the
     * enabled state of buying. On the enabled path it also stores the duration rate that the buy
     * buttons test, and animates colorTradeBtn as a shrinking bar.
     */
    public void getVendPrice()
    {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.tradeapp.example/ajax/vend/getVendPrice", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                try{
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.getString("status").equals("1"))
                    {
                        JSONArray aDate = resObj.getJSONArray("data");
                        vendPrice = (JSONObject) aDate.get(0);

                        // myBuyMax is the number of coins the balance buys at buyPrice. For
                        // example, a balance of 100000 at price 5000000 gives 0.02; without a
                        // balance it stays 0.
                        double price = Double.valueOf(vendPrice.get("buyPrice").toString());
                        double myBuyMax = 0;
                        if(balanceObject != null) {
                            myBuyMax = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / price;
                        }
                        // Floors to at most four decimals, so the shown limit never rounds above
                        // what the balance covers; for example, 0.023456 becomes 0.0234.
                        DecimalFormat df = new DecimalFormat("#.####");
                        df.setMaximumFractionDigits(4);
                        df.setGroupingSize(0);
                        df.setRoundingMode(RoundingMode.FLOOR);
                        // Shows the smaller of the affordable amount and maxcoin. maxcoin is shown
                        // exactly as the server sent it, without formatting.
                        if (myBuyMax < Double.parseDouble(vendPrice.get("maxcoin").toString()))
                        {
                            tradeLimit.setText(df.format(myBuyMax));
                        }
                        else
                        {
                            tradeLimit.setText(vendPrice.get("maxcoin").toString());
                        }
                        // The decimal count for BTC vend prices comes from StringHelper. getPoint
                        // cuts the price to that many digits, and the result is formatted with
                        // thousands grouping and at most that many fraction digits.
                        int unit = Integer.parseInt(StringHelper.getCoinDecimalCount("btc", "vend"));

                        DecimalFormat fer = new DecimalFormat();
                        fer.setMaximumFractionDigits(unit);
                        fer.setGroupingSize(3);
                        String formatString = StringHelper.getPoint(String.valueOf(price), unit);
                        EasyBuyFragment.this.price.setText(fer.format(Double.valueOf(formatString)));

                        // Buying is enabled only when a switch reply has arrived and is_trade_buy
                        // is the string "1". Otherwise the button label changes, colorTradeBtn is
                        // hidden, and both inputs are cleared, greyed and disabled.
                        if (btcSwitch != null && btcSwitch.get("is_trade_buy").equals("1"))
                        {
                            colorTradeBtn.setVisibility(View.VISIBLE);
                            // isAdded guards getResources, which cannot be used once the fragment
                            // is detached from its activity.
                            if (isAdded())
                            {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.red));
                            }
                            tradeBtn.setText("買う");
                            // per is the remaining share of the price period, and pro is the share
                            // of one unit of totTime. For example, surTime 12 and totTime 30 give
                            // per 0.4 and pro about 0.0333. The per stored next is the rate the
                            // buy buttons compare with 0.
                            float per = Float.valueOf(vendPrice.get("surTime").toString()) / Float.valueOf(vendPrice.get("totTime").toString());
                            float pro = 1 / Float.valueOf(vendPrice.get("totTime").toString());//	1 / totTime
                            UserHelper.getInstance().setEbsDurationRate(Double.toString(per));
                            UserHelper.getInstance().setEbsRate(vendPrice.get("surTime").toString());
                            UserHelper.getInstance().setEbsDuration(vendPrice.get("totTime").toString());
                            // Scales colorTradeBtn's width from per+pro down to per over one
                            // second, pivoting at the parent's right edge, with the height
                            // unchanged. fillAfter keeps the final width, and since a new reply
                            // arrives about every second, the bar appears to shrink steadily, e.g.
                            // 0.4333 to 0.4.
                            Animation scaleAnim = new ScaleAnimation(per + pro, per, 1, 1, Animation.RELATIVE_TO_PARENT, 1, Animation.ABSOLUTE, 1);
                            scaleAnim.setDuration(1000);
                            scaleAnim.setFillAfter(true);
                            if (isAdded())
                            {
                                Animation scale_out = AnimationUtils.loadAnimation(getContext(), R.layout.bound_activity);
                            }

                            colorTradeBtn.startAnimation(scaleAnim);

                            numEditView.setEnabled(true);
                            moneyEditView.setEnabled(true);

                        }
                        else
                        {
                            tradeBtn.setText("取引停止中");
                            if (isAdded())
                            {
                                colorTradeBtn.setBackgroundColor(getResources().getColor(R.color.text_gray));
                            }
                            colorTradeBtn.setVisibility(View.GONE);
                            // Clears only when there is text, so the watchers are not refired on
                            // already-empty fields on every poll while buying is off.
                            if(numEditView.getText().toString().length() > 0 || moneyEditView.getText().toString().length() > 0)
                            {
                                numEditView.setText("");
                                moneyEditView.setText("");
                            }
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                            moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                            numEditView.setEnabled(false);
                            moneyEditView.setEnabled(false);
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats with thousands commas and exactly two decimals, cut toward zero. For example,
     * 1234567.891 gives the integer text "1234567"; c=1 and d=2 build "1,234,567", and the
     * fraction "89" gives "1,234,567.89". Positive values below 0.1 other than 0 skip formatting
     * and return plain string concatenation; negative values take the first branch instead.
     */
    public static String formatNumberWithCommaSplit(double used) {
        double a = used;
        String sign = "";
        String chengshu = "";
        if (a<0)
        {
            sign = "-";
        }
        else if(a != 0 && a < 0.1)
        {
            return "" + a;
        }
        String num2="";
        // setScale(2, DOWN) always leaves two fraction digits, which the substring takes right
        // after the last dot; for example, 0 becomes "0.00".
        num2 = BigDecimal.valueOf(a).setScale(2, RoundingMode.DOWN).toPlainString() + "00000000000000000";
        String num3 = num2.substring(num2.lastIndexOf(".") + 1,num2.lastIndexOf(".") + 3);
        String value = "" + Math.abs((long)a);
        // c is the length of the leading group before the first comma, and d is the number of full
        // three-digit groups. For "123", c=0 and d=1, giving "123,".
        int c = value.length() % 3;
        int d = value.length() / 3;
        if (c > 0)
        {
            chengshu = value.substring(0, c) + ",";
        }
        for (int i=0;i<d;i++)
        {
            chengshu = chengshu + value.substring(i * 3 + c, i * 3 + c + 3) + ",";
        }
        // Drops the trailing comma. For 0 the text "0," becomes "0", so the result is "0.00".
        if(chengshu.length() > 1)
        {
            chengshu = chengshu.substring(0,chengshu.length()-1);
        }
        return sign + chengshu + "." + num3;
    }

    /**
     * Wires the two inputs so each derives the other. Typing a coin amount sets the yen field to
     * price times amount, rounded up to whole yen. Typing yen sets the coin field to yen divided
     * by price, floored to four decimals. Each watcher clears both error labels and refills them
     * from mincoin, maxcoin and the balance, and currentFocusIndex decides which watcher is
     * active.
     */
    public void editViewInput()
    {
        numEditView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                Log.d("", charSequence.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                Log.d("", charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("", s.toString());

                try
                {
                    // While the yen field has focus, changes here come from the yen watcher
                    // writing the coin amount, so they are not recomputed.
                    if (currentFocusIndex == 2)
                    {
                        return;
                    }
                    // A leading dot empties the field, and that setText re-enters this watcher
                    // with an empty string.
                    if (s.toString().startsWith("."))
                    {
                        numEditView.setText("");
                        return;
                    }

                    // Collapses a leading zero without a dot: for example, "05" becomes "0", not
                    // "5". The setText re-enters the watcher with "0".
                    if (!s.toString().contains(".") && s.toString().startsWith("0"))
                    {
                        if (s.toString().length() >= 2)
                        {
                            numEditView.setText("0");
                            numEditView.setSelection(numEditView.getText().toString().length());
                        }
                    }
                    // Cuts the input to four decimals: for example, "0.123456" becomes "0.1234",
                    // and the re-entered call sees the shortened text.
                    if (s.toString().contains(".") && s.toString().split("\\.").length > 1)
                    {
                        if (s.toString().split("\\.")[1].length() > 4)
                        {
                            numEditView.setText(s.toString().substring(0, s.toString().indexOf(".") + 5));
                            numEditView.setSelection(numEditView.getText().toString().length());
                        }
                    }



                    numError.setText("");
                    moneyError.setText("");

                    // An empty coin amount clears the yen field and shows the placeholder.
                    // numError was just cleared, so the field always gets the focused shadow here.
                    if (s.toString().equals(""))
                    {
                        moneyEditView.setText("");
                        ydMoney.setText("-JPY");
                        if (numError.getText().toString().length() > 0)
                        {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        }else{
                            numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }
                        return;
                    }

                    if (vendPrice == null)
                    {
                        return;
                    }
                    double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                    double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                    double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                    // a is how many coins the balance buys, and b is the entered coin amount.
                    double a = 0;
                    if(balanceObject != null) {
                        a = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                    }
                    double b = Double.valueOf(numEditView.getText().toString());
                    // The first matching case wins. With mincoin 0.001, maxcoin 1, price 5000000
                    // and balance 50000, a is 0.01. Entering 0.02 then hits the first case on the
                    // yen label, while 0.0005 passes the first four and gets the minimum-amount
                    // message on the coin label. With no balance, a is 0, so any amount above
                    // mincoin gets the balance message.
                    if (a > mincoin && a < maxcoin && b > a)
                    {
                        moneyError.setText("取引可能金額を超えています");
                    }
                    else if (a < mincoin && b > mincoin)
                    {
                        moneyError.setText("残高不足です");
                    }
                    else if (a < mincoin && b < mincoin)
                    {
                        numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                    }
                    else	if (Double.parseDouble(s.toString()) > maxcoin)
                    {
                        numError.setText("注文可能数量を超えています");
                    }
                    else	if (Double.valueOf(s.toString()) < mincoin)
                    {
                        numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                    }
                    else if (b > a)
                    {
                        numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                    }
                    else if (b < mincoin)
                    {
                        numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                    }

                    // The yen field's border follows only moneyError; the coin field's border is
                    // set at the end of the method.
                    if (moneyError.getText().toString().length() > 0)
                    {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    }
                    else
                    {
                        moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                    }

                    // Keeps the cursor at the end after the rewrites above.
                    numEditView.setSelection(numEditView.getText().toString().length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (s.toString().equals("00"))
                {
                    numEditView.setText("0");
                    numEditView.setSelection(numEditView.getText().toString().length());

                    moneyEditView.setText("0");
                    ydMoney.setText( "-JPY");
                }
                else
                {
                    try {
                        // Yen is buyPrice times the coin amount, rounded up to whole yen when any
                        // fraction remains. For example, 5000000 × 0.00123 = 6150 stays 6150,
                        // while 3333333 × 0.001 = 3333.333 becomes 3334. Whether a dot survives
                        // StringHelper.subZeroAndDot decides the rounding.
                        BigDecimal a = new BigDecimal(vendPrice.get("buyPrice").toString());
                        BigDecimal b = a.multiply(new BigDecimal(numEditView.getText().toString()));
                        double value = b.doubleValue();
                        String aa = StringHelper.subZeroAndDot("" + value);
                        int result = 0;
                        if (aa.contains("."))
                            result = (int) (value + 1);
                        else
                            result = (int) value;

                        // Writing the yen field fires its watcher, which returns early while the
                        // coin field has focus.
                        moneyEditView.setText("" + result);
                        ydMoney.setText( moneyEditView.getText() + " " + "JPY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (numError.getText().length() > 0)
                {
                    numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                }else{
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }
            }
        });
        // Focus sets currentFocusIndex and swaps backgrounds. The index is not reset on blur, so
        // it keeps the last focused field.
        numEditView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    currentFocusIndex = 1;
                    numEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                }
                else{
                    numEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        moneyEditView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    currentFocusIndex = 2;
                    moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);

                }else{
                    moneyEditView.setBackgroundResource(R.color.back_gray_f6);
                }
            }
        });

        moneyEditView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                Log.d("", charSequence.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                Log.d("", charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                Log.d("", s.toString());
                
                // While the coin field has focus, changes here come from the coin watcher writing
                // yen, so they are not recomputed.
                if (currentFocusIndex == 1)
                {
                    return;
                }

                if (s.toString().startsWith("."))
                {
                    moneyEditView.setText("");
                    return;
                }
                if (!s.toString().contains(".") && s.toString().startsWith("0"))
                {
                    if (s.toString().length() >= 2)
                    {
                        moneyEditView.setText("0");
                    }
                }

                numError.setText("");
                moneyError.setText("");

                // An empty yen amount clears the coin field and resets the placeholder.
                if (s.toString().equals(""))
                {
                    numEditView.setText("");
                    ydMoney.setText( "-JPY");
                    if (numError.getText().length() > 0)
                    {
                        moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                    }
                    else{
                        moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                    }
                    return;
                }

                if (s.toString().equals("00"))
                {
                    numEditView.setText("0");
                    moneyEditView.setText("0");
                    moneyEditView.setSelection(numEditView.getText().toString().length());
                }
                else
                {
                    try {
                        if (vendPrice == null)
                        {
                            return;
                        }
                        // myCoin is the coins the balance buys, myMoney the balance in yen,
                        // coinNum the coins the typed yen buys, and minMoney the yen cost of
                        // mincoin.
                        double mincoin = Double.valueOf(vendPrice.get("mincoin").toString());
                        double maxcoin = Double.valueOf(vendPrice.get("maxcoin").toString());
                        double buyPrice = Double.valueOf(vendPrice.get("buyPrice").toString());
                        double myCoin = 0, myMoney = 0;
                        if(balanceObject != null) {
                            myCoin = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString()) / buyPrice;
                            myMoney = Double.valueOf(balanceObject.getJSONObject("data").get("cny_balance").toString());
                        }
                        double money = Double.valueOf(moneyEditView.getText().toString());
                        double coinNum = Double.valueOf(moneyEditView.getText().toString()) / Double.valueOf(vendPrice.get("buyPrice").toString());
                        double minMoney = mincoin * buyPrice;
                        // The first match wins. With mincoin 0.001, maxcoin 1, price 5000000 and
                        // balance 50000, minMoney is 5000. Typing 4000 shows the minimum message,
                        // 60000 exceeds the balance, and 20000 passes every case.
                        if (money < minMoney)
                        {
                            numError.setText("取引可能数量は" + vendPrice.get("mincoin").toString() + "BTC以上です");
                        }
                        else if (money > myMoney)
                        {
                            moneyError.setText("取引可能金額を超えています");
                        }
                        else if (myCoin < mincoin && money > minMoney)
                        {
                            moneyError.setText("残高不足です");
                        }
                        else if (coinNum > maxcoin)
                        {
                            numError.setText("注文可能数量を超えています");
                        }
                        else if (coinNum < mincoin)
                        {
                            numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                        }
                        else if (money > myCoin * buyPrice)
                        {
                            numError.setText("取引可能数量を超えています");
                        }
                        else if (myCoin < mincoin && money < minMoney)
                        {
                            numError.setText("取引可能数量は" + mincoin + "BTC以上です");
                        }

                        // The coin field shows an error border or plain grey, and the yen field
                        // shows an error border or the focused shadow.
                        if (numError.getText().length() > 0)
                        {
                            numEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            numEditView.setBackgroundResource(R.color.back_gray_f6);
                        }

                        if (moneyError.getText().length() > 0)
                        {
                            moneyEditView.setBackgroundResource(R.drawable.ebs_error_broder);
                        } else {
                            moneyEditView.setBackgroundResource(R.drawable.ebs_red_shadow);
                        }

                        // big uses the default locale's NumberFormat, which by default keeps at
                        // most three fraction digits. The substring cut applies only when that
                        // text has more than four digits after a dot. formatDecimal then floors
                        // the coin amount to four decimals, e.g. 20000 / 5000000 = 0.004 becomes
                        // "0.004".
                        String moneyPoint = big(coinNum);

                        if (moneyPoint.split("\\.").length > 1 && moneyPoint.split("\\.")[1].length() > 4)
                        {
                            coinNum = Double.valueOf(moneyPoint.substring(0,moneyPoint.indexOf(".")+5)) ;
                        }
                        // Writing the coin field fires its watcher, which returns early while the
                        // yen field has focus.
                        numEditView.setText("" + formatDecimal(coinNum));
                        // ydMoney shows the yen value of the floored coin amount, rounded by
                        // DecimalFormat("#"), so it can differ from the typed yen. For example,
                        // 1000 at price 3000000 gives 0.000333…, floored to 0.0003, which shows as
                        // 900 JPY.
                        Double c = Double.valueOf(formatDecimal(coinNum)) * Double.valueOf(vendPrice.get("buyPrice").toString());
                        DecimalFormat df = new DecimalFormat("#");
                        ydMoney.setText( df.format(c) + " " + "JPY");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Formats with US separators and at most four decimals, rounding toward negative infinity. For
     * example, 0.123456 gives "0.1234", -0.12345 gives "-0.1235" and 2.0 gives "2".
     */
    public static String formatDecimal(double value) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.setMaximumFractionDigits(4);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

    /**
     * Formats in the default locale without grouping. The default NumberFormat keeps at most three
     * fraction digits and rounds half-even.
     */
    private static String big(double value) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.format(value);
    }

    /**
     * Binds the child views of inflate and builds the three clickable texts. It must run before
     * editViewInput and before any poll reply, since both use these fields.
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

        // The three characters from index 21 become an underlined green link that opens an
        // external reference-rate page in the browser.
        setGreenLink((TextView) inflate.findViewById(R.id.memo1), 21, 24,
                "日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください",
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://jvcea.or.jp/refer_rate/"));
                        EasyBuyFragment.this.startActivity(intent);
                    }
                }, R.color.green);
        // The three characters from index 12 become a link that switches MainActivity, through its
        // static accessor, to option index 1.
        setGreenLink((TextView) inflate.findViewById(R.id.memo2), 12, 15,
                "【取引所最新の約定価格はこちらをご参照ください】",
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        MainActivity.getMainActivity().setOptionIndex(1);
                    }
                }, R.color.green);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), KycFormActivity.class));
            }
        };
        // The first four characters become a red, underlined link that opens KycFormActivity.
        SpannableStringBuilder builder = new SpannableStringBuilder("本人確認が完了後、操作を行ってください");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(clickSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(redSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(builder);
        setErrorBorder();
    }
    public void setErrorBorder()
    {
    }

    /**
     * Underlines the range [index1, index2) of text and makes it clickable. The color is applied
     * only while the fragment is attached, because getResources needs a host. LinkMovementMethod
     * is what lets the ClickableSpan receive taps.
     */
    public void setGreenLink(TextView tv, int index1, int index2, String text, ClickableSpan clickSpan, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new UnderlineSpan(), index1, index2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isAdded()) {
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(color));
            builder.setSpan(greenSpan, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(clickSpan, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);
    }

    /**
     * Parses the user record with Gson and stores its auth value as the certification flag that
     * the buttons compare with "1". The stored value is read only on a later tap, so a slow reply
     * affects only taps after it arrives.
     */
    private void getAuth()
    {
        HttpUtil.AsyncGetRequest(this.getActivity(), "https://appapi.tradeapp.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                UserBean userBean = new Gson().fromJson(res, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    private void initCtrl() {}
}
