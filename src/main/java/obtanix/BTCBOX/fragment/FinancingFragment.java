/*
 * Shows a BTC lending market page and lets a logged-in user submit a loan order. The view is
 * inflated once and reused. Once the activity exists, initView binds the widgets and starts a
 * DebitRunnable, and initCtrl wires the submit button and the agreement row. DebitRunnable fetches
 * market data, fills the summary fields and rebuilds the list of offers, then reposts itself
 * through handler every FREAHTIME ms while isRun is true. Visibility callbacks set isRun and start
 * or stop this loop, and the agreement dialog sets the is flag that gates order submission.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.RuleAlertDialog;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;
import obtanix.BTCBOX.widget.GraphView;
import obtanix.BTCBOX.widget.LinearLayoutForListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancingFragment extends BaseFragment {

    private TextView register_agreement;
    private TextView commit_btn;
    EditTextWithDel coin_amount,ga;
    /**
     * Agreement flag sent as is_agree: "0" until the rule dialog reports agreement and "1" after
     * it; while it is "0" the submit button only shows a dialog.
     */
    String is = "0";
    ImageView is_agree;
    Activity activity;
    private View view;
    /**
     * Used only to schedule the periodic DebitRunnable reposts and to remove them; handleMessage
     * adds nothing of its own.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    LinearLayoutForListView listView;
    private TextView warning,totaltrust, fee, loan, loanmax;
    /**
     * Delay in milliseconds between market refreshes.
     */
    private static final int FREAHTIME = 5000;
    private Thread mythread;
    private LinearLayout is_agree_ll;
    private DebitRunnable runnable;
    /**
     * Checked by DebitRunnable after each cycle; when it is false no further repost is scheduled,
     * which ends the loop.
     */
    public boolean isRun = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view, so later onCreateView calls return the same view with the
        // widgets already bound to it.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_financing, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before initView, because initView starts DebitRunnable, which calls
        // activity.runOnUiThread.
        activity = getActivity();
        initView();
        initCtrl();
    }

    /**
     * Shows the ga input only when UserHelper.getGA() ends with "1"; the null check covers calls
     * from setUserVisibleHint that arrive before initView has bound the widget.
     */
    void getGa(){
        if(ga!=null){
            if(UserHelper.getGA().endsWith("1")){
                ga.setVisibility(View.VISIBLE);
            }else {
                ga.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
            getGa();
            isRun = isVisibleToUser;
            // A new refresh thread is started only for a logged-in user, only on becoming visible,
            // and only once activity is set; every such call starts another thread running the
            // same shared runnable.
            if (UserHelper.getInstance().getLogin().equals("1") && isVisibleToUser == true && activity != null) {
                if (runnable == null) {
                    runnable = new DebitRunnable();
                }
                new Thread(runnable).start();
            }
    }


    private void initCtrl() {
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a form-encoded body by plain concatenation with the coin fixed to btc;
                // fee is the text as shown, which includes the "%" that DebitRunnable appends.
                String data = "coin=" + "btc" + "&amount=" + coin_amount.getText().toString().trim() + "&fee=" + fee.getText().toString().trim()
                        + "&is_agree" + "=" + is;
                // The ga code is appended only when getGA() equals "1".
                if (UserHelper.getGA().equals("1")) {
                    data = data + "&ga=" + ga.getText();
                }

                HashMap<String, Object> signMap = new HashMap<>();
                signMap.put("amount", coin_amount.getText().toString().trim());
                // Without agreement no request is sent, and the user only sees the rule dialog
                // message.
                if (TextUtils.equals("0", is)) {
                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.financing_rule_dialog), getString(R.string.ok));
                } else {
                    HttpUtil.AsyncPostRequest(activity, "https://api.exchange.example/product/loan/addorder?", data, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A status of "1" shows the server message and broadcasts an
                                // intent with the action "Fianacing".
                                if (jsonObject.getString("status").equals("1")) {
                                    BoxAlertDialog.getAlertDialog(activity, jsonObject.getString("msg"), getString(R.string.ok));
                                    Intent intent = new Intent();
                                    intent.setAction("Fianacing");
                                    activity.sendBroadcast(intent);
                                } else if (jsonObject.get("status").equals(0)) {
                                    BoxAlertDialog.getAlertDialog(activity, jsonObject.getString("msg"), getString(R.string.ok));

                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON, or that lacks the expected
                                // keys, is only logged, and the user gets no message.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        is_agree_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuleAlertDialog ruleAlertDialog = new RuleAlertDialog(activity);
                // Opens the loan agreement page in a RuleAlertDialog. Its isAgree callback is the
                // only place that changes is, and it also swaps the button label and the check
                // icon to match.
                ruleAlertDialog.init("","https://api.exchange.example/app/loan-greement.html", new RuleAlertDialog.DialogRuleCallBack() {
                    @Override
                    public void isAgree(boolean isAgreen) {
                        if (isAgreen) {
                            is = "1";
                            commit_btn.setText(getString(R.string.financing_unagreen_tv));
                            is_agree.setImageResource(R.drawable.icon_regist_rule_checked);
                        } else {
                            is = "0";
                            commit_btn.setText(getString(R.string.financing_agreen_tv));
                            is_agree.setImageResource(R.drawable.icon_regist_rule_uncheck);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onScrollToBottom() {

                    }
                }).show();
            }
        });

    }
    private void initView() {
        // The loop can start before the widgets below are looked up: the new thread hands its UI
        // work to runOnUiThread, which queues it behind the current UI work, so it runs only after
        // initView returns.
        runnable = new DebitRunnable();
        new Thread(runnable).start();
        warning = (TextView) view.findViewById(R.id.financing_tv_header);
        totaltrust = (TextView) view.findViewById(R.id.totaltrust);
        loan = (TextView) view.findViewById(R.id.loan);
        loanmax = (TextView) view.findViewById(R.id.loanmax);
        fee = (TextView) view.findViewById(R.id.fee);
        register_agreement = (TextView) view.findViewById(R.id.register_agreement);
        commit_btn = (TextView) view.findViewById(R.id.commit_btn);
        coin_amount = (EditTextWithDel) view.findViewById(R.id.coin_amount);
        ga = (EditTextWithDel) view.findViewById(R.id.ga);
        is_agree = (ImageView) view.findViewById(R.id.is_agree);
        listView = (LinearLayoutForListView) view.findViewById(R.id.borrowing_listview);
        is_agree_ll = ((LinearLayout) view.findViewById(R.id.is_agree_ll));
        getGa();

    }

    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();

        // Sets the loop flag again before starting a new refresh thread; only logged-in users get
        // the refresh.
        isRun = true;
        Log.d("TOTAL_TRUST","999");
        Log.d("TOTAL_TRUST_1",UserHelper.getInstance().getLogin().equals("1")+"");
        if (UserHelper.getInstance().getLogin().equals("1")) {
            if (runnable == null) {
                runnable = new DebitRunnable();
            }
            new Thread(runnable).start();
        }
    }

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();
        // Clearing isRun prevents the next repost, and removeCallbacks drops any repost already
        // queued on handler, so the loop ends once the page is hidden.
        isRun = false;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * One refresh cycle: it moves to the UI thread, issues the market request, and schedules the
     * next cycle on handler.
     */
    class DebitRunnable implements Runnable {

        @Override
        public void run() {
            // Widget updates must happen on the UI thread, and run is entered both from a plain
            // Thread and from handler reposts; runOnUiThread covers both cases.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The repost below is scheduled in the same UI task that issues this request,
                    // not from its callback, so the next cycle is queued whether or not parsing
                    // succeeds.
                    HttpUtil.AsyncGetRequest(activity, "https://api.exchange.example/product/loan/market/coin/btc/ajax/1", new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            View trust_view;
                            // The list is cleared before parsing, so a failed parse leaves it
                            // empty until the next successful refresh.
                            listView.removeAllViews();
                            Log.d("TOTAL_TRUST",result.toString());
                            try {
                                JSONObject data = new JSONObject(result).getJSONObject("data");
                                loanmax.setText(data.getString("loanmax").toString());
                                totaltrust.setText(data.getString("totaltrust").toString());
                                Log.d("TOTAL_TRUST",data.getString("totaltrust").toString());
                                loan.setText(data.getString("loan").toString());
                                warning.setText(data.getString("ratio").toString() + "%");
                                String na = data.getString("na");
                                JSONArray trust = data.getJSONArray("trust");
                                // The order form's fee comes from the first trust entry; an empty
                                // trust array throws JSONException here, which skips the list
                                // rebuild.
                                fee.setText(trust.getJSONObject(0).getString("fee").toString() + "%");
                                for (int i = 0; i < trust.length(); i++) {
                                    JSONObject trustObject = trust.getJSONObject(i);
                                    trust_view = LayoutInflater.from(activity).inflate(R.layout.item_borrow_fragment, null);
                                    TextView borrow1 = (TextView) trust_view.findViewById(R.id.trade_price_tv);
                                    TextView borrow2 = (TextView) trust_view.findViewById(R.id.trade_amount_tv);
                                    TextView time = (TextView) trust_view.findViewById(R.id.trade_buy_or_sell);
                                    borrow1.setText(StringHelper.subZeroAndDot(trustObject.getString("fee").toString())+ "%");
                                    String coin = trustObject.getString("coin");
                                    // Formats amountover with the number of decimals that
                                    // StringHelper.getNumberWei returns for btc.
                                    borrow2.setText(StringHelper.getPoint(trustObject.getString("amountover").toString(), StringHelper.getNumberWei("btc")));
                                    String need = trustObject.getString("amountover");
                                    GraphView graphview = (GraphView) trust_view.findViewById(R.id.graphView);
                                    // The bar takes at most the first six characters of amountover,
                                    // truncated to int, e.g. "12.345678" gives "12.345" and then
                                    // 12.
                                    graphview.setNum((int) Double.parseDouble(need.substring(0, Math.min(6, need.length()))));
                                    // Each row is labelled with the debit string plus a 1-based
                                    // index, so the third entry ends in 3.
                                    time.setText(getString(R.string.debit)+(i+1));
                                    listView.addView(trust_view);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // keep refreshing while the page is visible
                    if(isRun)
                     handler.postDelayed(runnable, FREAHTIME);
                }
            });
        }
    }

}
