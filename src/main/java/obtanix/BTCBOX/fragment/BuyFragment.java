/*
 * Drives the buy screen for one coin. It has a single order form (price and amount) and a batch
 * form (low and high price, amount and order count). Both forms use the balance and fee that
 * initData loads and the order book that TradeRunnable refreshes. The host must call setEname, and
 * normally setName, before onActivityCreated, because initView builds labels from ename. initView
 * caches the views and then calls initCtrl, which shows the logged-in or logged-out layout and
 * attaches watchers that recompute totals and buyable amounts as the user types. Confirming an
 * order fetches the server time and posts the order with it as form_time.
 */
package obtanix.BTCBOX.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MobileJpActivity;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.BatchOrderDiveRemindDialog;
import obtanix.BTCBOX.utils.BatchOrderRemindDialog;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.OrderRemindDialog;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.StringUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.LinearLayoutForListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BuyFragment extends BaseFragment {
    private static final String TAG = "BUYFRAGMENT";
    /**
     * Host activity, assigned in onActivityCreated before initView runs. Every request, dialog and
     * toast in this class uses it as its context, so none of them can run before that point.
     */
    private BaseActivity activity;
    /**
     * Fields without the Batch suffix belong to the single order form, and those with it belong to
     * the batch form. initView looks each one up only while it is still null, so later calls reuse
     * the same view objects.
     */
    TextView buyable,buyableBatch,coinName;
    TextView amountBuyable,amountBuyableBatch;
    EditText buy_amount;
    EditText buy_high_price_batch;
    EditText buy_low_price_batch;

    EditText buy_amount_batch;
    Button batchQuestion,batchSwitch;
    EditText buy_price;
    TextView value,valueBatch;
    TextView value_bt,value_bt_batch;
    TextView cnyAmountTv,cnyAmountTvBatch;
    TextView commit,commitBatch;
    View charge,chargeBatch;
    TextView amountTotal,amountTotalBatch;
    private List<String> stringList = null;
    /**
     * Coin code. The upper-case form goes into labels, the lower-case form into the fee URL and
     * the fee JSON key, and the raw form into the order URLs. If it is null when initView runs,
     * toUpperCase throws.
     */
    private String ename;
    /**
     * Passed to StringHelper.getNumberWei for how amounts are shown and to Constant.jpyName2eName
     * for the order book URL. It stays empty unless setName is called.
     */
    String name = "";
    LinearLayoutForListView buyListll;
    LinearLayoutForListView sellListll;
    /**
     * The logged and unlogged layouts switch with the login state. limitView and batchView hold
     * the two forms, and batchSwitchView holds the button that opens the batch form.
     */
    LinearLayout loggedLayout, unLoggedLayout,batchView,limitView,backLimit,batchSwitchView;
    /**
     * Root view, inflated once per fragment instance. Every later findViewById in this class
     * searches inside it.
     */
    private View inflate;
    /**
     * Balance string from the finance response. It stays null until that response is parsed, and
     * while it is null the watchers and the seek bar skip the buyable calculation.
     */
    String cnyAmount;//人民币
    String textValue;//选择的滑动条

    String buyPrice;
    /**
     * Looked up in initCtrl. Its listener turns a percentage of the balance into a batch amount.
     */
    SeekBar seekBar;
    DecimalFormat df = new DecimalFormat("###.###");
    private BroadcastReceiver dynamicReceiver;//动态注册的广播接收者对象
    /**
     * Fee text shown in the confirmation dialogs. It stays "0" until the fee request returns
     * status 1.
     */
    private String userRate="0";
    /**
     * Records which form the switch buttons selected last: true after batchSwitch, false after
     * backLimit.
     */
    private Boolean isBatch=false;
    private Thread coinThread;
    /**
     * 0 until the user first toggles the forms, 1 after opening the batch form and 2 after going
     * back to the limit form. onResume re-syncs the switch row only when this is non-zero.
     */
    int batchClick=0;
    /**
     * initCtrl runs again whenever initView is rerun from onActivityResult. addTextChangedListener
     * adds a listener rather than replacing one, so this flag keeps the watchers from being
     * attached twice. The setOn...Listener calls replace the previous listener, so they need no
     * guard.
     */
    private boolean textWatchersAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the cached view is returned as it is, which keeps all cached view fields
        // pointing at live views.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_buy, null);
        }
        return inflate;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // activity has to be set before initView, because the listeners and initCtrl pass it to
        // dialogs and HTTP calls.
        super.onActivityCreated(savedInstanceState);
        LogUtil.e("BuyFragment", "onActivityCreated");
        this.activity = (BaseActivity) getActivity();
        initView();
        // getData only flips isStart. Loading happens in initCtrl through initData, and the order
        // book loads from onResume.
        getData();
    }

    /**
     * Looks up and caches the views, sets the coin labels, wires the form toggles, the login and
     * recharge buttons and the focus styling, and then calls initCtrl. It is safe to call again:
     * lookups are skipped for cached fields, and setOn...Listener replaces the earlier listener.
     */
    private void initView(){

        // The refresh runnable is created here as well as in onResume, so it exists whichever runs
        // first.
        if (runnable==null){
            runnable=new TradeRunnable();
        }
        if (buyable == null) {
            buyable = (TextView) inflate.findViewById(R.id.buyable_amount);
        }
        if (buyableBatch == null) {
            buyableBatch = (TextView) inflate.findViewById(R.id.buyable_amount_batch);
        }
        // Both labels read the resource text followed by the upper-cased coin code, for example
        // the buy_in text plus "ETH".
        buyable.setText(getString(R.string.buy_in) + ename.toUpperCase() +"：");
        buyableBatch.setText(getString(R.string.buy_in) + ename.toUpperCase() +"：");
        if (amountBuyable == null) {
            amountBuyable = (TextView) inflate.findViewById(R.id.amount_buyable);
        }
        if (amountBuyableBatch == null) {
            amountBuyableBatch = (TextView) inflate.findViewById(R.id.amount_buyable_batch);
        }
        if (cnyAmountTv == null) {
            cnyAmountTv = (TextView) inflate.findViewById(R.id.cny_available);
        }
        if (cnyAmountTvBatch == null) {
            cnyAmountTvBatch = (TextView) inflate.findViewById(R.id.cny_available_batch);
        }
        if (value == null) {
            value = (TextView) inflate.findViewById(R.id.value);
        }
        if (valueBatch == null) {
            valueBatch = (TextView) inflate.findViewById(R.id.value_batch);
        }
        if (value_bt == null) {
            value_bt = (TextView) inflate.findViewById(R.id.value_bt);
        }
        if (value_bt_batch == null) {
            value_bt_batch = (TextView) inflate.findViewById(R.id.value_bt_batch);
        }
        if (loggedLayout == null) {
            loggedLayout = (LinearLayout) inflate.findViewById(R.id.logged_ll);
        }

        if (unLoggedLayout == null) {
            unLoggedLayout = (LinearLayout) inflate.findViewById(R.id.unlogged_ll);
        }
        if (amountTotal==null){
            amountTotal=(TextView)inflate.findViewById(R.id.total);
        }
        if (amountTotalBatch==null){
            amountTotalBatch=(TextView)inflate.findViewById(R.id.total_batch);
        }
        if (buy_price==null){
            buy_price=(EditText)inflate.findViewById(R.id.buy_price);
        }
        if (buy_low_price_batch==null){
            buy_low_price_batch=(EditText)inflate.findViewById(R.id.buy_price_low_batch);
        }
        if (buy_high_price_batch==null){
            buy_high_price_batch=(EditText)inflate.findViewById(R.id.buy_price_high_batch);
        }
        if (buy_amount==null){
            buy_amount=(EditText)inflate.findViewById(R.id.buy_amount);
        }
        if (buy_amount_batch==null){
            buy_amount_batch=(EditText)inflate.findViewById(R.id.buy_amount_batch);
        }
        if (commit==null){
            commit=(TextView)inflate.findViewById(R.id.commit);
        }
        if (commitBatch==null){
            commitBatch=(TextView)inflate.findViewById(R.id.commit_batch);
        }
        if (charge==null){
            charge=inflate.findViewById(R.id.charge_money);
        }
        if (chargeBatch==null){
            chargeBatch=inflate.findViewById(R.id.charge_money_batch);
        }
        if (batchQuestion==null){
            batchQuestion=(Button)inflate.findViewById(R.id.batchQuestion);
        }
        if (batchSwitch==null){
            batchSwitch=(Button)inflate.findViewById(R.id.batchSwitch);
        }
        if (batchView==null){
            batchView=(LinearLayout) inflate.findViewById(R.id.batch_view);
        }
        if (backLimit==null){
            backLimit=(LinearLayout) inflate.findViewById(R.id.back_limit);
        }
        if (limitView==null){
            limitView=(LinearLayout) inflate.findViewById(R.id.limit_view);
        }
        if (batchSwitchView==null){
            batchSwitchView=(LinearLayout) inflate.findViewById(R.id.batchSwitchView);
        }
        // Hidden here. initCtrl shows it again only when the user is logged in.
        batchSwitchView.setVisibility(View.GONE);
        if (coinName==null){
            coinName=(TextView)inflate.findViewById(R.id.coinName);
        }
        coinName.setText("("+ename.toUpperCase()+")");
        // An empty field that loses focus gets the plain background. Gaining focus, or leaving
        // while text is present, gives the green border. For example, if the user types "100" and
        // moves away, the border stays green.
        buy_high_price_batch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus&&buy_high_price_batch.getText().toString().isEmpty()){
                    if (hasFocus||buy_high_price_batch.getText().toString().isEmpty()){
                        buy_high_price_batch.setBackground(getResources().getDrawable(R.drawable.editsimple));
                    }
                }else{
                    buy_high_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                }
            }
        });
        buy_low_price_batch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus&&buy_low_price_batch.getText().toString().isEmpty()){
                    if (hasFocus||buy_low_price_batch.getText().toString().isEmpty()){
                        buy_low_price_batch.setBackground(getResources().getDrawable(R.drawable.editsimple));
                    }
                }else{
                    buy_low_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                }
            }
        });
        // The buyable counts start at "0" until a price is typed and the balance is known.
        amountBuyable.setText("0");
        amountBuyableBatch.setText("0");
        // Shows the batch form only if the layout starts with limitView gone. Otherwise the limit
        // form stays and the batch form is hidden.
        if (limitView.getVisibility()==View.GONE){
            batchView.setVisibility(View.VISIBLE);
        }else{
            batchView.setVisibility(View.GONE);
        }
        // Opens the batch form and hides the switch row. The listener also records the choice in
        // isBatch and batchClick for onResume.
        batchSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchView.setVisibility(View.VISIBLE);
                limitView.setVisibility(View.GONE);
                batchSwitchView.setVisibility(View.GONE);
                isBatch=true;
                batchClick=1;
            }
        });
        // Returns to the limit form and shows the switch row again. The listener also records the
        // choice.
        backLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchView.setVisibility(View.GONE);
                limitView.setVisibility(View.VISIBLE);
                batchSwitchView.setVisibility(View.VISIBLE);
                isBatch=false;
                batchClick=2;
            }
        });
        // Shows the batch order notice. The empty callback means OK only closes the dialog.
        batchQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxAlertDialog.getAlertDialogBuySell(activity, "buy", getString(R.string.batch_order_notice), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                    @Override
                    public void setOnClickListener() {

                    }
                });
            }
        });
        // Request code 3 is checked in onActivityResult.
        unLoggedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, LoginActivity.class), 3);
            }
        });

        // A user with a bound mobile goes straight to JpyRecharge. Otherwise an alert appears, and
        // its OK button opens MobileJpActivity.
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserHelper.getInstance().getIsBindMobile()) {
                     startActivity(new Intent(activity, JpyRecharge.class));
                } else {
                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.sms_auther), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                        @Override
                        public void setOnClickListener() {
                            Intent intent = new Intent(activity, MobileJpActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        // With a bound mobile, this finishes the host activity and broadcasts the "ACTION_SETTING"
        // action, which is handled outside this class. Otherwise it shows the same mobile prompt
        // as charge.
        chargeBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.getInstance().getIsBindMobile()) {
                        getActivity().finish();
                        Intent intent = new Intent().setAction("ACTION_SETTING");
                        getActivity().sendBroadcast(intent);
                } else {
                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.sms_auther), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                        @Override
                        public void setOnClickListener() {
                            Intent intent = new Intent(activity, MobileJpActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        // Must run after all lookups above, because initCtrl dereferences these fields without
        // null checks.
        initCtrl();
        // Both order book lists are looked up in the host activity, not in inflate. TradeRunnable
        // fills them on each refresh.
        if (buyListll==null){
            buyListll = (LinearLayoutForListView) activity.findViewById(R.id.buy_list_ll);
        }

        if (sellListll==null){
            sellListll = (LinearLayoutForListView) activity.findViewById(R.id.sell_list_ll);
        }
    }

    /**
     * Runs for every request code. Only request 3 with result code 0 (the value of
     * Activity.RESULT_CANCELED) reruns initView, and that also reruns initCtrl. The login check
     * below then runs in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==3&&resultCode==0) {
            initView();
        }
        // Same login branch as in initCtrl. A logged-in user gets the balance and fee reloaded and
        // both forms enabled. Otherwise only the unlogged layout is shown and commit is disabled.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
            loggedLayout.setVisibility(View.VISIBLE);
            unLoggedLayout.setVisibility(View.GONE);
            buy_price.setFocusable(true);
            buy_amount.setFocusable(true);
            commit.setVisibility(View.VISIBLE);
            commit.setClickable(true);
            batchSwitchView.setVisibility(View.VISIBLE);
        } else {
            loggedLayout.setVisibility(View.GONE);
            batchSwitchView.setVisibility(View.GONE);
            LogUtil.i("BUYYY", UserHelper.getInstance().getLogin());
            unLoggedLayout.setVisibility(View.VISIBLE);
            commit.setVisibility(View.GONE);
            commit.setClickable(false);
        }
    }

    /**
     * 提交数据
     */
    private void commitBatchBuy(final boolean isLoginDisplay) {
        // Step one of a batch order. An empty POST fetches the server time, and its "data" string
        // goes to batchBuy as form_time. If the response can't be parsed, only the stack trace is
        // printed and no order is sent.
        String url = "https://appapi.tradedesk.example/ajax/trade/servertime";
        String param = "";
        HttpUtil.AsyncPostRequest(activity, url, param, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    String timeStr = null;
                    JSONObject object = new JSONObject(result);
                    timeStr = object.getString("data");
                    batchBuy(timeStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the batch fields again by id, at the time the server time arrives, and posts them with
     * type=1 and fee_version 1.0. buy_num_batch, the order count, is read only through inflate and
     * has no cached field. Values go into the form string exactly as typed.
     */
    public void batchBuy(String time){
        String url = "https://appapi.tradedesk.example/ajax/trade/batchAdd/coin/"+ename;
        String number = ((TextView)inflate.findViewById(R.id.buy_amount_batch)).getText().toString();
        String low_pirce = ((TextView)inflate.findViewById(R.id.buy_price_low_batch)).getText().toString();
        String high_pirce = ((TextView)inflate.findViewById(R.id.buy_price_high_batch)).getText().toString();
        String sum = ((TextView)inflate.findViewById(R.id.buy_num_batch)).getText().toString();
        String params = "fee_version=" + "1.0" +
                "&high_pirce=" +high_pirce +
                "&low_pirce=" + low_pirce +
                "&number=" + number +
                "&type=1" +
                "&sum=" + sum +
                "&form_time=" + time;
        HttpUtil.AsyncPostRequest(activity, url, params, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // status is turned into a string before the comparison, so both a number 1 and
                    // a string "1" count as success. commit compares differently.
                    if (object.get("status").toString().equals("1")){
                        Log.d("response",result);
                        // On success the server msg is shown and all four batch fields are
                        // cleared. Clearing them fires the watchers, which reset the totals and
                        // estimates.
                        BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                        ((TextView)inflate.findViewById(R.id.buy_amount_batch)).setText("");
                        ((TextView)inflate.findViewById(R.id.buy_price_low_batch)).setText("");
                        ((TextView)inflate.findViewById(R.id.buy_price_high_batch)).setText("");
                        ((TextView)inflate.findViewById(R.id.buy_num_batch)).setText("");
                        // The balances are reloaded too, so the seek bar works on the new balance.
                        initData();
                    }else{
                        object.get("msg").toString();
                        // A failed order shows the server msg. The fields keep their values so the
                        // user can correct them.
                        BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends two independent requests: the balance and the user's fee for this coin. Either may
     * finish first. Each callback writes only its own fields, cnyAmount and userRate.
     */
    private void initData() {
        //先获取账户余额信息
        String url = "https://appapi.tradedesk.example/ajax/user/finance/";
        HttpUtil.AsyncGetRequest(activity, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    // msg must itself parse as a JSON object. If it does not, the JSONException
                    // skips the balance update and cnyAmount keeps its old value.
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.get("msg").toString();
                    new JSONObject(msg);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // Both forms show the same balance, passed through StringHelper.getPoint with
                    // 2.
                    cnyAmount = dataObj.getString("cny_balance");
                    cnyAmountTv.setText(StringHelper.getPoint(cnyAmount, 2));
                    cnyAmountTvBatch.setText(StringHelper.getPoint(cnyAmount, 2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 获取手续费
        String url2 = String.format("https://appapi.tradedesk.example/ajax/user/userrate/type/%s?fee_version=1.0", ename.toLowerCase());
        // Only status 1 updates userRate. Any other status keeps the earlier value, which starts
        // at "0".
        HttpUtil.AsyncGetRequest(activity, url2, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status =jsonObject.optInt("status");
                    if (status==1){
                        JSONObject jsonObject1=jsonObject.optJSONObject("data");
                        JSONObject jsonObject2=jsonObject1.getJSONObject(ename.toLowerCase());
                        Log.d("coinFee2-",jsonObject2.toString());
                        // Combines both rates into one label. For example, M "0.1" and T "0.2"
                        // give "M: 0.1% / T: 0.2". That label goes through
                        // StringHelper.subZeroAndDot, and then "%" is appended.
                        String coinFee="M: "+jsonObject2.getString("M")+"% / T: "+jsonObject2.getString("T");
                        Log.d("coinFee6-",coinFee);
                        userRate=StringHelper.subZeroAndDot(coinFee)+"%";
                        Log.d("coinFee3-",userRate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the login state and attaches all input behaviour. Text watchers are added only on
     * the first call; click, touch and seek bar listeners are set on every call. It needs the
     * views that initView caches.
     */
    public void initCtrl() {
        // A logged-in user triggers initData here. That is where cnyAmount and userRate get their
        // first values.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
            loggedLayout.setVisibility(View.VISIBLE);
            unLoggedLayout.setVisibility(View.GONE);
            buy_price.setFocusable(true);
            buy_amount.setFocusable(true);
            commit.setVisibility(View.VISIBLE);
            commit.setClickable(true);
            batchSwitchView.setVisibility(View.VISIBLE);
        } else {
            loggedLayout.setVisibility(View.GONE);
            batchSwitchView.setVisibility(View.GONE);
            LogUtil.i("BUYYY", UserHelper.getInstance().getLogin());
            unLoggedLayout.setVisibility(View.VISIBLE);
            commit.setVisibility(View.GONE);
            commit.setClickable(false);
        }
        // Any touch event on value_bt copies the top ask shown in value into buy_price. That fires
        // the price watcher. Returning false lets the touch go on to normal handling.
        value_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                buy_price.setText(value.getText().toString());
                return false;
            }
        });
        // TradeRunnable writes the same text into value and valueBatch, so copying from value
        // gives the batch top ask. The green border is set directly because the field may not have
        // focus.
        value_bt_batch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                buy_high_price_batch.setText(value.getText().toString());
                buy_high_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                return false;
            }
        });
        ((TextView)inflate.findViewById(R.id.maybe_high)).setText("- "+ename.toUpperCase());
        ((TextView)inflate.findViewById(R.id.maybe_low)).setText("- "+ename.toUpperCase());
        // Everything up to the matching closing brace runs once per fragment instance.
        if (!textWatchersAdded) {
        textWatchersAdded = true;
        // Recomputes the batch total and the buyable amount at the low price on every edit.
        buy_low_price_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal places allowed for prices of this coin. With 0, the field switches to
                // whole-number input. Otherwise extra fractional digits are cut off.
                int number = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                if (0 == number){
                    buy_low_price_batch.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    String str = s.toString();
                    String[] strings = str.split("\\.");
                    // Trims only when the text has exactly one dot. For example, with 2 places,
                    // "123.456" becomes "123.45" and the cursor moves to the end. That setText
                    // calls this watcher again with text that already fits.
                    if (strings.length==2){
                        if (strings[1].length() > number){
                            String str1 = strings[1];
                            buy_low_price_batch.setText(strings[0]+"."+strings[1].substring(0,number));
                            buy_low_price_batch.setSelection(buy_low_price_batch.getText().length());
                        }
                    }
                }
                // A lone "." or another unparsable entry throws NumberFormatException from
                // BigDecimal or Float.parseFloat. It is caught, and the labels keep their previous
                // text.
                try {
                // Batch total = amount × low price, with no rounding. For example, "2" × "1.5"
                // gives "3.0".
                if (StringUtil.isNotBlank(buy_amount_batch.getText().toString()) && StringUtil.isNotBlank(buy_low_price_batch.getText().toString())) {
                    amountTotalBatch.setText(""
                            + new BigDecimal(buy_amount_batch.getText().toString())
                            .multiply(new BigDecimal(buy_low_price_batch
                                    .getText().toString())));
                    Log.d("suM",amountTotalBatch.getText().toString());
                }
                if (StringUtil.isNotBlank(buy_low_price_batch.getText().toString())) {
                    // A zero price resets the estimate and total and returns before the division
                    // below. BigDecimal division by zero throws ArithmeticException, which this
                    // catch does not handle.
                    if (Float.parseFloat(buy_low_price_batch.getText().toString())==0){
                        ((TextView)inflate.findViewById(R.id.maybe_low)).setText("- "+ename.toUpperCase());
                        amountTotalBatch.setText("0");
                        return;
                    }
                    // Buyable = balance ÷ price, cut to 5 places. For example, 1000 ÷ 3 =
                    // 333.33333, which is then shown through getPoint with getNumberWei(name).
                    if (null != cnyAmount) {
                        String s1= new BigDecimal(cnyAmount)
                                .divide(new BigDecimal(buy_low_price_batch.getText().toString()), 5, BigDecimal.ROUND_DOWN) + "";
                        ((TextView)inflate.findViewById(R.id.maybe_low)).setText(StringHelper.getPoint(s1,  StringHelper.getNumberWei(name) )+ename.toUpperCase());
                        // amountBuyableBatch is also written by the high-price watcher, so it
                        // shows whichever price was edited last.
                        amountBuyableBatch.setText(StringHelper.getPoint(s1,  StringHelper.getNumberWei(name) ));
                    }
                }else {
                    // An empty low price resets both the total and the low estimate.
                    amountTotalBatch.setText("0");
                    ((TextView)inflate.findViewById(R.id.maybe_low)).setText("- "+ename.toUpperCase());
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Same digit trimming as the low price. The total does not change here, because it uses
        // the low price. Only the high-price estimate and amountBuyableBatch are updated.
        buy_high_price_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int number = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                if (0 == number){
                    buy_high_price_batch.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    String str = s.toString();
                    String[] strings = str.split("\\.");
                    if (strings.length==2){
                        if (strings[1].length() > number){
                            String str1 = strings[1];
                            buy_high_price_batch.setText(strings[0]+"."+strings[1].substring(0,number));
                            buy_high_price_batch.setSelection(buy_high_price_batch.getText().length());
                        }
                    }
                }

                try {
                if (StringUtil.isNotBlank(buy_high_price_batch.getText().toString())) {
                    // A zero high price only resets its label and returns, which also avoids
                    // dividing by zero.
                    if (Float.parseFloat(buy_high_price_batch.getText().toString())==0){
                        ((TextView)inflate.findViewById(R.id.maybe_high)).setText("- "+ename.toUpperCase());
                        return;
                    }
                    if (null != cnyAmount) {
                        String s1= new BigDecimal(cnyAmount)
                                .divide(new BigDecimal(buy_high_price_batch.getText().toString()), 5, BigDecimal.ROUND_DOWN) + "";
                        ((TextView)inflate.findViewById(R.id.maybe_high)).setText(StringHelper.getPoint(s1,  StringHelper.getNumberWei(name) )+ename.toUpperCase());
                        amountBuyableBatch.setText(StringHelper.getPoint(s1, StringHelper.getNumberWei(name) ));
                    }
                }else{
                    ((TextView)inflate.findViewById(R.id.maybe_high)).setText("- "+ename.toUpperCase());
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 价格输入
        buy_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Price watcher for the single form. It trims digits like the batch prices, then
            // updates the total and the buyable amount.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int number = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                if (0 == number){
                    buy_price.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    String str = s.toString();
                    String[] strings = str.split("\\.");
                    if (strings.length==2){
                        if (strings[1].length() > number){
                            String str1 = strings[1];
                            buy_price.setText(strings[0]+"."+strings[1].substring(0,number));
                            buy_price.setSelection(buy_price.getText().length());
                        }
                    }
                }
                try {
                // Total = price × amount, passed through getPoint with 4. It is recomputed here
                // and in the amount watcher, so editing either field keeps it current.
                if (StringUtil.isNotBlank(buy_amount.getText().toString()) && StringUtil.isNotBlank(buy_price.getText().toString())) {
                    amountTotal.setText(""
                            + new BigDecimal(buy_price.getText()
                            .toString())
                            .multiply(new BigDecimal(buy_amount.getText().toString())));
                    int tt = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                    amountTotal.setText(StringHelper.getPoint(amountTotal.getText().toString(), 4));
                }
                if (StringUtil.isNotBlank(buy_price.getText().toString())) {
                    // A zero price sets both labels to "0" and returns before the division.
                    if (Float.parseFloat(buy_price.getText().toString())==0){
                        amountBuyable.setText("0");
                        amountTotal.setText("0");
                        return;
                    }
                    // The buyable amount uses the same 5-place ROUND_DOWN division as the batch
                    // form. It stays unchanged while the balance is unknown.
                    if (null != cnyAmount) {
                        LogUtil.e("ssss-cny",  cnyAmount);
                        String s1= new BigDecimal(cnyAmount)
                                .divide(new BigDecimal(buy_price.getText().toString()), 5, BigDecimal.ROUND_DOWN) + "";
                        LogUtil.e("ssss", s1);
                        LogUtil.e("ssss_wei", StringHelper.getNumberWei(name) + "");
                        amountBuyable.setText(StringHelper.getPoint(s1,  StringHelper.getNumberWei(name)));
                    }
                }else{
                    // An empty price resets both labels.
                    amountBuyable.setText("0");
                    amountTotal.setText("0");
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 数目输入
        buy_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Amounts always keep at most 4 fractional digits, whatever the coin. For example,
            // "0.123456" becomes "0.1234".
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = s.toString();
                String[] strings = str.split("\\.");
                if (strings.length==2){
                    if (strings[1].length() > 4){
                        Log.d("tag",strings[1]);
                        buy_amount.setText(strings[0]+"."+strings[1].substring(0,4));
                        buy_amount.setSelection(buy_amount.getText().length());
                    }

                }
                try {
                if (StringUtil.isNotBlank(buy_amount.getText().toString()) && StringUtil.isNotBlank(buy_price.getText().toString())) {
                    amountTotal.setText(""
                            + new BigDecimal(buy_price.getText()
                            .toString())
                            .multiply(new BigDecimal(buy_amount.getText().toString())));
                    int tt = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                    amountTotal.setText(StringHelper.getPoint(amountTotal.getText().toString(), 4));
                    Log.d("tradeeee",amountTotal.getText().toString());
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // This check is outside the try, so clearing either field shows a total of "0"
                // even after a parse error.
                if(buy_amount.getText().toString().equals("") || buy_price.getText().toString().equals("")){
                    amountTotal.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the batch total as amount × low price. When either field is empty, the total shows
        // "0". The high price plays no part.
        buy_amount_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                if (StringUtil.isNotBlank(buy_amount_batch.getText().toString()) && StringUtil.isNotBlank(buy_low_price_batch.getText().toString())) {
                    amountTotalBatch.setText(""
                            + new BigDecimal(buy_amount_batch.getText().toString())
                            .multiply(new BigDecimal(buy_low_price_batch
                                    .getText().toString())));
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(buy_amount_batch.getText().toString().equals("") || buy_low_price_batch.getText().toString().equals("")){
                    amountTotalBatch.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buy_amount_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                if (StringUtil.isNotBlank(buy_amount_batch.getText().toString()) && StringUtil.isNotBlank(buy_low_price_batch.getText().toString())) {
                    amountTotalBatch.setText(""
                            + new BigDecimal(buy_amount_batch.getText().toString())
                            .multiply(new BigDecimal(buy_low_price_batch
                                    .getText().toString())));
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(buy_amount_batch.getText().toString().equals("") || buy_low_price_batch.getText().toString().equals("")){
                    amountTotalBatch.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        }
        // 提交
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single form is not validated before the dialog. The dialog receives the
                // field texts as they are, plus userRate.
                OrderRemindDialog orderRemindDialog = new OrderRemindDialog();
                orderRemindDialog.setText(getString(R.string.trade_dialog_type_buy),buy_price.getText().toString(),ename,
                        buy_amount.getText().toString(),amountTotal.getText().toString(),userRate);
                orderRemindDialog.setDialogListener(new OrderRemindDialog.DialogListener() {
                    @Override
                    public void onCancel(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                        dialog.dismiss();
                        // The flag comes from the dialog's confirm callback and is passed to
                        // commit.
                        commit(isLoginDisplay);
                    }
                });
                orderRemindDialog.show(getFragmentManager(), "OrderRemindDialog");
            }
        });

        // 批量提交
        commitBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForm shows its own toast. Only a fully valid form reaches the dialogs.
                if (!checkForm()) {
                    return;
                }
                String number = ((TextView)inflate.findViewById(R.id.buy_amount_batch)).getText().toString();
                String low_pirce = ((TextView)inflate.findViewById(R.id.buy_price_low_batch)).getText().toString();
                String high_pirce = ((TextView)inflate.findViewById(R.id.buy_price_high_batch)).getText().toString();
                String sum = ((TextView)inflate.findViewById(R.id.buy_num_batch)).getText().toString();

                // The amount is scaled by 10 to the power of its text length, then divided by the
                // order count, keeping the remainder. For "1.5" the length is 3, so 1.5 × 1000 =
                // 1500; with sum 4 the remainder is 0. The scaling and remainder are exact, so a
                // fractional sum also works.
                BigDecimal tt = new BigDecimal(number).movePointRight(number.length()).remainder(new BigDecimal(sum));
                Log.d("suM",tt.toString());
                Log.d("suM", sum+ "");
                // A non-zero remainder picks BatchOrderDiveRemindDialog. For example, "1.5" with
                // sum 7 gives 1500 mod 7 = 2. Its confirm goes through submit, which opens a
                // second dialog. A zero remainder goes straight to BatchOrderRemindDialog and
                // commitBatchBuy.
                if (tt.signum()!=0){
                    BatchOrderDiveRemindDialog orderRemindDialog = new BatchOrderDiveRemindDialog();
                    String params ="high_pirce=" +high_pirce +"&" +
                            "low_pirce=" + low_pirce +"&" +
                            "number=" + number +"&" +
                            "type=1" +"&" +
                            "sum=" + sum;
                    orderRemindDialog.setText("一括買い",buy_low_price_batch.getText().toString()+" - "+buy_high_price_batch.getText().toString(),ename,
                            buy_amount_batch.getText().toString(),amountTotalBatch.getText().toString(),userRate,sum,params);
                    orderRemindDialog.setDialogListener(new BatchOrderDiveRemindDialog.DialogListener() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                            dialog.dismiss();
                            // The type argument "1" matches the type=1 that batchBuy posts.
                            submit(high_pirce,low_pirce,number,"1",sum);
                        }
                    });
                    orderRemindDialog.show(getFragmentManager(), "OrderRemindDialog");
                }else {
                    BatchOrderRemindDialog orderRemindDialog = new BatchOrderRemindDialog();
                    String params ="high_pirce=" +high_pirce +"&" +
                            "low_pirce=" + low_pirce +"&" +
                            "number=" + number +"&" +
                            "type=1" +"&" +
                            "sum=" + sum;
                    orderRemindDialog.setText("一括買い",buy_low_price_batch.getText().toString()+" - "+buy_high_price_batch.getText().toString(),ename,
                            buy_amount_batch.getText().toString(),amountTotalBatch.getText().toString(),userRate,sum,params);
                    orderRemindDialog.setDialogListener(new BatchOrderRemindDialog.DialogListener() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                            dialog.dismiss();
                            // Sends the order by way of the server time request. batchBuy reads
                            // the fields again, not the strings captured above.
                            commitBatchBuy(isLoginDisplay);
                        }
                    });
                    orderRemindDialog.show(getFragmentManager(), "OrderRemindDialog");
                }
            }
        });


        //获取seekBar控件
        seekBar = (SeekBar) inflate.findViewById(R.id.seekBar);
        //为seekBar添加监听事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //当进度发生改变时调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //通过log输出当前进度（progress值）
                Log.d("BUYFRAGMENT", "当前进度值:" + progress + "  / 100 ");
                //设置当前sb的百分比进度
                ((TextView)inflate.findViewById(R.id.progress_batch)).setText(String.valueOf(progress) + "%");
                //通过sb的值计算出交易量
                if (null == cnyAmount || !StringUtil.isNotBlank(valueBatch.getText().toString())) {
                    // The percentage label above is updated first. The amount is filled only once
                    // both the balance and the top ask are known.
                    return;
                }
                // The price is the top ask in valueBatch from the order book refresh, not the low
                // price the user typed.
                double money = Double.parseDouble(valueBatch.getText().toString());
                // Example: balance 1000, progress 25 and top ask 50 give 0.25 × 1000 ÷ 50 = 5.0.
                // That value goes into buy_amount_batch and fires its watchers. Progress 0 clears
                // the field instead.
                double sb = (double)progress / 100;
                //如果sb的值大于零
                if (progress > 0) {
                    //计算出币的量 ＝ sb值＊人民币÷价格
                    double itcAmount = (Double.parseDouble(cnyAmount) * sb) / money;
                    //设置交易中币的量等于计算出的值（截到币的小数位），否则清空
                    ((TextView)inflate.findViewById(R.id.buy_amount_batch)).setText(StringHelper.getPoint(String.valueOf(itcAmount), StringHelper.getNumberWei(name)));
                } else {
                    ((TextView)inflate.findViewById(R.id.buy_amount_batch)).setText("");
                }
            }

            //当进度条按动时会调用直到进度条松开为止
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            //当进度条按动松开时会调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Opens the standard batch confirmation after the divide warning has been confirmed. The
     * arguments only build the params string passed to setText. Confirming calls commitBatchBuy,
     * which reads the fields again.
     */
    private void submit(String high_pirce,String low_pirce,String number,String type,String sum){
        BatchOrderRemindDialog orderRemindDialog = new BatchOrderRemindDialog();
        String params ="high_pirce=" +high_pirce +"&" +
                "low_pirce=" + low_pirce +"&" +
                "number=" + number +"&" +
                "type=" + type +"&" +
                "sum=" + sum;
        orderRemindDialog.setText("一括買い",buy_low_price_batch.getText().toString()+" - "+buy_high_price_batch.getText().toString(),ename,
                buy_amount_batch.getText().toString(),amountTotalBatch.getText().toString(),userRate,sum,params);
        orderRemindDialog.setDialogListener(new BatchOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                dialog.dismiss();
                commitBatchBuy(isLoginDisplay);
            }
        });
        orderRemindDialog.show(getFragmentManager(), "OrderRemindDialog");
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. The low price
     * must not exceed the high price; equal prices pass. The amount may be zero but not negative.
     * The order count must be from 2 to 100 inclusive.
     */
    private boolean checkForm() {
        String number = ((TextView)inflate.findViewById(R.id.buy_amount_batch)).getText().toString();
        String low_pirce = ((TextView)inflate.findViewById(R.id.buy_price_low_batch)).getText().toString();
        String high_pirce = ((TextView)inflate.findViewById(R.id.buy_price_high_batch)).getText().toString();
        String num = ((TextView)inflate.findViewById(R.id.buy_num_batch)).getText().toString();
        // A lone "." is rejected before Double.parseDouble reaches it, because that string would
        // throw NumberFormatException.
        if (low_pirce.trim().equals("") || low_pirce.trim().equals(".")) {
            ToastUtil.updateUI(activity,"最安値を入力してください");
            return false;
        } else if (high_pirce.trim().equals("") || high_pirce.trim().equals(".")) {
            ToastUtil.updateUI(activity,"最高値を入力してください");
            return false;
        }else if (Double.parseDouble(low_pirce) > Double.parseDouble(high_pirce)){
            ToastUtil.updateUI(activity,"最高価格が最低価格より高く設定してください");
            return false;
        }else if (number.equals("") || number.equals(".") || Double.parseDouble(number) < 0 ) {
            ToastUtil.updateUI(activity,"有効な数量を入力してください");
            return false;
        } else if (num.equals("") || Double.parseDouble(num) < 0) {
            ToastUtil.updateUI(activity,"注文件数を入力してください");
            return false;
        } else if (Double.parseDouble(num) < 2 || Double.parseDouble(num) > 100) {
            ToastUtil.updateUI(activity,"注文件数には２−１００の間の数字を入力してください");
            return false;
        }
        return true;
    }

    /**
     * 提交数据
     */
    private void commit(final boolean isLoginDisplay) {
        // Step one of a single order. The server time goes into the order as form_time. If that
        // response fails to parse, no order is sent.
        String url = "https://appapi.tradedesk.example/ajax/trade/servertime";
        String param = "";
        HttpUtil.AsyncPostRequest(activity, url, param, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    String timeStr = null;
                    JSONObject object = new JSONObject(result);
                    timeStr = object.getString("data");
                    Log.d("param","");
                    // The fields are read when the time arrives, not when the user confirmed, so
                    // edits made in between are sent. Values are trimmed but not encoded.
                    String params = "price=" + buy_price.getText().toString().trim()
                            + "&fee_version=" + "1.0"
                            + "&number=" + buy_amount.getText().toString().trim()
                            + "&type=buy"
                            + "&form_time=" + timeStr;
                    String buyPrice = buy_price.getText().toString().trim();
                    String buyNumber = buy_amount.getText().toString().trim();
                    HashMap<String, String> trackParams = new HashMap<String, String>();
                    trackParams.put("price", buy_price.getText().toString().trim());
                    trackParams.put("number", buy_amount.getText().toString().trim());
                    // The progress dialog is shown before the order request and closed when its
                    // response arrives.
                    activity.progressDialogShow(getString(R.string.buy_sell_ordering));
                    // The order URL ends with ename as it stands, with no change of case.
                    String url = "https://appapi.tradedesk.example/ajax/trade/add/coin/" +ename;
                    HttpUtil.AsyncPostRequest(activity, url, params, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            // The dialog is dismissed before parsing, so a JSONException cannot
                            // leave it open.
                            activity.progressDialogDismiss();
                            try {
                                JSONObject object = new JSONObject(result);
                                // Compares the parsed value with the Integer 1. A string "1" does
                                // not match and falls through to the msg checks.
                                if (object.get("status").equals(1)) {
                                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.buy_sell_success), getString(R.string.ok));
                                    buy_price.setText("");
                                    buy_amount.setText("");
                                    initData();
                                    // After success the fields are cleared, and initData reloads
                                    // the balance for the next estimate.
                                    if (isLoginDisplay) {
                                        UserHelper.getInstance().setLoginDisplay(true);
                                    }
                                } else if (object.getString("msg").indexOf(getString(R.string.buy_sell_msg_before)) != -1) {
                                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.buy_sell_msg_before_tv), getString(R.string.ok));
                                } else {
                                    BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the order book. onResume posts it to handler, and all of its work runs on the UI
     * thread, because it touches views.
     */
    class TradeRunnable implements Runnable {
        @Override
        public void run() {
            // The request and the repost both start from the UI thread, even though handler only
            // calls run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.AsyncGetRequest(activity, getcoinUrl(), new HttpCallBack() {

                        @Override
                        public void httpCallBack(String result) {
                            // The rows are cleared as soon as a response arrives, so a parse
                            // failure leaves the lists empty instead of stale.
                            buyListll.removeAllViews();
                            sellListll.removeAllViews();
                            List<String> coinArray = new ArrayList<String>();
                            try {
                                // Only the first element of data is used. Its buy and sell arrays
                                // each hold entries of [price, amount].
                                JSONArray array = new JSONObject(result).getJSONArray("data");
                                JSONObject object = new JSONObject(array.get(0).toString());
                                JSONArray jsonArray = object.getJSONArray("buy");
                                JSONArray jsonArray1 = jsonArray.optJSONArray(0);//买入最高价
                                // Shows at most five bids, in the order received, labelled from 1.
                                // Fewer entries give fewer rows.
                                for (int i = 1; i <= Math.min(5, jsonArray.length()); i++) {
                                    JSONArray array1 = jsonArray.getJSONArray(i - 1);
                                    View view = LayoutInflater.from(activity).inflate(R.layout.item_coin_trade_activity, null);
                                    final TextView price_tv = (TextView) view.findViewById(R.id.trade_price_tv);//委买价格
                                    TextView nt = (TextView) view.findViewById(R.id.trade_amount_tv);//委买数量
                                    TextView trade_buy_or_sell = (TextView) view.findViewById(R.id.trade_buy_or_sell);
                                    // Tapping a bid price copies it into buy_price, which fires
                                    // the price watcher.
                                    price_tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buy_price.setText(price_tv.getText().toString());
                                        }
                                    });
                                    String price_str = new BigDecimal(array1.get(0).toString()).toString();
                                    String nt_str = (new BigDecimal(array1.get(1).toString())).toString();
                                    // Prices use the coin's trade decimal count, and amounts use
                                    // getNumberWei(name).
                                    price_tv.setText(StringHelper.getPoint(price_str, Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"))));
                                    nt.setText(StringHelper.getPoint(nt_str, StringHelper.getNumberWei(name)));
                                    trade_buy_or_sell.setText(activity.getString(R.string.buy) + String.valueOf(i));
                                    trade_buy_or_sell.setTextColor(activity.getResources().getColor(R.color.red));
                                    price_tv.setTextColor(activity.getResources().getColor(R.color.red));
                                    nt.setTextColor(activity.getResources().getColor(R.color.red));
                                    buyListll.addView(view);
                                }


                                JSONArray jsonArrayS = object.getJSONArray("sell");
                                // The first sell entry supplies the top ask for value and
                                // valueBatch. An empty sell array throws JSONException here,
                                // leaving the bid rows shown but no sell rows and no new top ask.
                                String str = new BigDecimal(jsonArrayS.getJSONArray(0)
                                        .get(0).toString()) + "";//卖出最低价
                                int number = Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"));
                                value.setText(StringHelper.getPoint(str, number));
                                valueBatch.setText(StringHelper.getPoint(str, number));
                                // Sell rows are added in reverse, so the list reads from entry 5
                                // down to entry 1.
                                for (int i = Math.min(5, jsonArrayS.length()); i > 0; i--) {
                                    View view = LayoutInflater.from(activity).inflate(R.layout.item_coin_trade_activity, null);
                                    JSONArray array1 = jsonArrayS.getJSONArray(i - 1);
                                    final TextView price_tv = (TextView) view.findViewById(R.id.trade_price_tv);
                                    TextView tradeBuyOrSell = (TextView) view.findViewById(R.id.trade_buy_or_sell);
                                    TextView nt = (TextView) view.findViewById(R.id.trade_amount_tv);
                                    tradeBuyOrSell.setText(activity.getString(R.string.sell) + String.valueOf(i));
                                    String price_str = new BigDecimal(array1.get(0).toString()).toString();
                                    String nt_str = (new BigDecimal(array1.get(1).toString())).toString();
                                    price_tv.setText(StringHelper.getPoint(price_str, Integer.parseInt(StringHelper.getCoinDecimalCount(ename,"trade"))));
                                    nt.setText(StringHelper.getPoint(nt_str, StringHelper.getNumberWei(name)));
                                    // Tapping an ask price also fills the single form's price.
                                    price_tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buy_price.setText(price_tv.getText().toString());
                                        }
                                    });
                                    tradeBuyOrSell.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    price_tv.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    nt.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    sellListll.addView(view);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }//end try
                        }
                    });//end httprequest
                    // The next run is scheduled in this same pass, right after the request call,
                    // and is skipped once onPause has cleared isRun.
                    if (isRun) {
                        handler.postDelayed(runnable, REFRESHTIME);
                    }
                }
            });
        }
    }

    /**
     * Math.random in the query gives each call a different URL.
     */
    private String getcoinUrl() {
        return "https://appapi.tradedesk.example/ajax/coin//trades/type/" + Constant.jpyName2eName(name) + "?t="
                + Math.random();
    }

    /**
     * Delay in milliseconds between order book refreshes.
     */
    static final int REFRESHTIME = 5000;
    /**
     * Only post, postDelayed and removeCallbacks use it. handleMessage just defers to the default.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Set by onResume and cleared by onPause. TradeRunnable reposts itself only while it is true.
     */
    public boolean isRun = true;
    private TradeRunnable runnable;
    /**
     * Sets isStart on the first call only. It loads nothing.
     */
    private void getData() {
        if (!isStart) {
            isStart = true;

        }
    }

    private boolean isStart = false;

    /**
     * name defaults to "" when this is not called.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because initView dereferences
     * ename.
     */
    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setValue(String value) {
        this.textValue = value;
    }

    @Override
    public void onPause() {
        // Clearing isRun stops a refresh that is already running from rescheduling. removeCallbacks
        // drops a post that is still waiting in the queue.
        isRun = false;
        // Guards a pause that comes before the runnable or handler exists.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set before posting, so the first run can reschedule itself.
        isRun = true;
        if(runnable==null){
            runnable=new TradeRunnable();
        }
        // Each resume posts one immediate refresh to handler, and that refresh keeps
        // rescheduling itself through the handler.
        handler.post(runnable);

        super.onResume();
        // Once the user has toggled the forms, the switch row is shown only while the batch form
        // is hidden. For example, if the batch form is visible, the row is set to GONE.
        if (batchClick!=0){
            batchSwitchView.setVisibility((batchView.getVisibility()==View.VISIBLE) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();
    }

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();
    }
}
