/*
 * Shows a pull-to-refresh list of quick deposit methods with their current limits and fees,
 * followed by a notice row and then the user's deposit history, loaded a page at a time.
 * initDataList builds the four method rows and the notice row. The two requests in getChartLimit
 * then write limits and fees into rows 0 to 3 by index, so the list must exist before their
 * responses arrive. getPayList appends one page of history rows; pulling up advances the page and
 * pulling down rebuilds everything from page 1. getBrowerStr checks an entered amount, shows a
 * confirmation with amount plus fee, posts the deposit and opens the returned signed URL through
 * an ACTION_VIEW intent.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import obtanix.BTCBOX.Bean.Movie;
import obtanix.BTCBOX.Bean.QuickChargeLimit;
import obtanix.BTCBOX.Bean.QuickChargeList;
import obtanix.BTCBOX.Bean.QuickChargeNotice;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.RecAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.PullRecyclerView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickChareActivity extends BaseActivity {

    /**
     * Raw list mixing Movie rows, the notice row and QuickChargeList history items. The callbacks
     * assume indices 0 to 3 are SBI, Aeon, convenience store and Pay-easy, in that order.
     */
    public List movieList;
    /**
     * Last limit object parsed from the "2" entry of the limit response.
     */
    QuickChargeLimit qcLmit;
    public RecAdapter adapter;
    PullRecyclerView toRefreshListView;
    /**
     * One-based page for the history request. pagemax stays 0 until the first history response, so
     * a pull-up before then only stops the indicator (1 < 0 is false).
     */
    int page = 1;
    int pagemax;
    /**
     * Bare fee strings from the fee response, read by getBrowerStr when formatting the Aeon (type
     * "1") and SBI (type "2") messages.
     */
    private String aeonFee;
    private String sbiFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_expand);
        setBarTitle(getString(R.string.userfragment_quick_charge));
        setBackVisible(new MainActivity());
        setOption(10);

        toRefreshListView = (PullRecyclerView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on the pull-down and pull-up gestures that initCtrl handles.
        toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout proxy = toRefreshListView.getLoadingLayoutProxy();
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

        // Formatted once here, for example "14:05:09". Later refreshes in this class never update
        // the label.
        String lastUpdateTime = sdf2.format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(lastUpdateTime);
        // initDataList runs first because every response callback indexes movieList and notifies
        // adapter.
        initDataList();
        getChartLimit();
        getPayList();
        initCtrl();
    }

    void initDataList()
    {
        movieList = new ArrayList<Movie>();
        movieList.add(new Movie("住信SBIネット銀行即時入金", R.drawable.sbi, "現在の入金可能額（円）", "入金手数料（円、税込）",true,2));
        movieList.add(new Movie("イオン銀行即時入金", R.drawable.bank_aeon, "現在の入金可能額（円）", "入金手数料（円、税込）",false,2));
        movieList.add(new Movie("コンビニ入金", R.drawable.bank_list, "現在の入金可能額（円）", "入金手数料（円、税込）",false,2));
        movieList.add(new Movie("Pay-easy入金", R.drawable.bank_atm, "現在の入金可能額（円）", "入金手数料（円、税込）",false,2));
        // The notice row sits at index 4, so history items from getPayList start at index 5.
        movieList.add(new QuickChargeNotice("留意事項","入金履歴",
                "● 本サービスは入金の即時反映を保証するものではなく、お客様の入金手続きや通信環境等によって入金の反映に時間がかかる場合があります\\n"
                        + "● 本サービスの利用には所定の手数料がかかります。予めご了承のうえご利用ください。\\n"
                        + "● コンビニ入金、ペイジー入金を利用した入金額相当の資産の移転は7日間制限されます。\\n"
                        + "● 入金手続き後の取消しや組戻しは対応できませんので、予めご了承ください。"));

        // A new adapter is made on every call, so a pull-down replaces the adapter and drops
        // loaded history along with the old list.
        adapter = new RecAdapter();
        adapter.dataList(movieList);
        adapter.context = this;

        RecyclerView mRecyclerView = toRefreshListView.recyclerView;
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Without change animations, the notifyDataSetChanged calls after each response redraw
        // rows in place instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        // 设置RecyclerView 布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
    }

    public  void getChartLimit(){
        // The limit and fee requests run independently and may finish in either order. Each one
        // writes only its own fields on rows 0 to 3.
        HttpUtil.AsyncGetRequest(QuickChareActivity.this, "https://appapi.exchange.example/ajax/transfer/transferCnyLimlit?type=old_version", new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    Log.d("conv", json.toString());
                    // Success needs the string "1". The error dialog appears only when status
                    // parses as the number 0; any other status leaves the rows as they are.
                    if (json.getString("status").equals("1")) {
                        // "data" is read as a string and parsed again. Its "2" entry is itself a
                        // JSON string that Gson maps to QuickChargeLimit.
                        JSONObject data = new JSONObject(json.getString("data"));
                        String limit_json = data.getString("2");
                        qcLmit = new Gson().fromJson(limit_json, QuickChargeLimit.class);
                        Movie mbank = (Movie) movieList.get(0);
                        Movie maeon = (Movie) movieList.get(1);
                        Movie mconv = (Movie) movieList.get(2);
                        Movie matm = (Movie) movieList.get(3);

                        // Pay type codes are SBI "2", Aeon "1", convenience store "3" and Pay-easy
                        // "4". The same codes key the fee response and the switch in getBrowerStr.
                        mbank.setPayType("2");
                        // The label gets the prefix plus the limit, while the bare limit is stored
                        // separately as the value.
                        mbank.setChargeLimit("現在の入金可能額（円）"+ qcLmit.getSbi());
                        mbank.setChargeLimitValue(qcLmit.getSbi());
                        maeon.setChargeLimit("現在の入金可能額（円）" + qcLmit.getAeon());
                        maeon.setPayType("1");
                        maeon.setChargeLimitValue(qcLmit.getAeon());

                        mconv.setChargeLimit("現在の入金可能額（円）" + qcLmit.getConv());
                        mconv.setPayType("3");
                        mconv.setChargeLimitValue(qcLmit.getConv());

                        matm.setChargeLimit("現在の入金可能額（円）" + qcLmit.getAtm());
                        matm.setPayType("4");
                        matm.setChargeLimitValue(qcLmit.getAtm());
                        adapter.notifyDataSetChanged();
                    } else if (json.get("status").equals(0)) {
                        BoxAlertDialog.getAlertDialog(QuickChareActivity.this, json.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        HttpUtil.AsyncGetRequest(QuickChareActivity.this, "https://appapi.exchange.example/ajax/Transfer/goldorderConf", new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.getString("status").equals("1")) {
                        // Fee entries are keyed by the same pay type codes. Only the Aeon and SBI
                        // fees are also kept in fields, for getBrowerStr.
                        aeonFee = json.getJSONObject("data").getJSONObject("1").getString("fee");
                        String conv = json.getJSONObject("data").getJSONObject("3").getString("fee");
                        String atm = json.getJSONObject("data").getJSONObject("4").getString("fee");
                        sbiFee = json.getJSONObject("data").getJSONObject("2").getString("fee");
                        Movie mbank = (Movie) movieList.get(0);
                        Movie maeon = (Movie) movieList.get(1);
                        Movie mconv = (Movie) movieList.get(2);
                        Movie matm = (Movie) movieList.get(3);

                        mbank.setFeeLimit("入金手数料（円、税込）" + sbiFee);
                        maeon.setFeeLimit("入金手数料（円、税込）"+ aeonFee);
                        mconv.setFeeLimit("入金手数料（円、税込）"+ conv);
                        matm.setFeeLimit("入金手数料（円、税込）"+ atm);
                        // getBrowerStr adds these bare fee values to the entered amount.
                        mbank.setFeeLimitValue(sbiFee);
                        maeon.setFeeLimitValue(aeonFee);
                        mconv.setFeeLimitValue(conv);
                        matm.setFeeLimitValue(atm);
                        adapter.notifyDataSetChanged();

                    } else if (json.get("status").equals(0)) {
                        BoxAlertDialog.getAlertDialog(QuickChareActivity.this, json.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getPayList() {
        // Each successful response appends to movieList instead of replacing it, so history rows
        // build up page by page until a pull-down rebuilds the list.
        HttpUtil.AsyncGetRequest(QuickChareActivity.this, "https://appapi.exchange.example/ajax/transfer/payorder/type/0/status/0?p=" + page, new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // "data" is read before the status check, so a response without it throws
                    // JSONException. That exception is caught, and the finally block still stops
                    // the indicator.
                    String data = json.getString("data");

                    if (json.getString("status").equals("1")) {
                       QuickChargeList qcl = new Gson().fromJson(data, QuickChargeList.class);
                        for(QuickChargeList item : qcl.datas)
                        {
                            movieList.add(item);
                        }
                        // pagemax is refreshed on every page and bounds further pull-ups.
                        pagemax = qcl.getPage().getPagemax();
                        adapter.dataList(movieList);
                        adapter.notifyDataSetChanged();
                        Log.d("qcl", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on a non-"1" status and on a parse error alike, so the
                    // refresh indicator always stops once a response is handled.
                    toRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * True only when the string parses as an int. For example, "250" gives true, while "", null,
     * "1.5" and "3000000000" (beyond int range) give false.
     */
    private static boolean isIntAmount(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    private void initCtrl() {
        toRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

			/*
             * 下拉刷新
			 */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                getChartLimit();
                // page is reset before getPayList so the reload starts at page 1. initDataList
                // then replaces the rows before the limit, fee and history requests fill them
                // again.
                page = 1;
                initDataList();
                getChartLimit();
                getPayList();
            }
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// With page 2 and pagemax 3, page becomes 3 and one more page loads. At page 3
				// only the indicator is stopped.
				if (page < pagemax ) {
					page++;
                    getPayList();
                } else {
					toRefreshListView.onRefreshComplete();
                }
            }
        });

    }
    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText's screen rectangle.
     * For example, a field at left 100 with width 300 spans 100 to 400, so rawX 450 hides it while
     * 400 does not.
     */
    public void hideKeyboard(MotionEvent ev, View v, Activity act) {
        try {
            if (v != null && v instanceof EditText) {

                int[] leftTop = { 0, 0 };
                v.getLocationOnScreen(leftTop);
                int left = leftTop[0], top = leftTop[1], bottom = top
                        + v.getHeight(), right = left + v.getWidth();
                if (ev.getRawX() < left || ev.getRawX() > right
                        || ev.getRawY() < top || ev.getRawY() > bottom) {
                    IBinder token = v.getWindowToken();

                    InputMethodManager im = (InputMethodManager) act
                            .getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(token,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN triggers the check. The event always continues to super, so normal
        // touch handling is unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            hideKeyboard(event, v, this);

        }
        return super.dispatchTouchEvent(event);
    }


    public void getBrowerStr(final String type, final String money, final Movie dataMovie)
    {
         // True when money contains any non-digit, such as "12a" or "-5". The empty string matches
         // [0-9]*, so it is caught first by the equals check.
         Boolean isNum = !Pattern.compile("[0-9]*").matcher(money).matches();
          // Checks run in order. "" asks for an amount, non-digits get the minimum-1-yen message,
          // digits beyond int range such as "99999999999" ask for an amount, and "0" or "000" get
          // the minimum message.
          if(money.equals(""))
         {
             CustomAlertDialog.normalAlert("","入金額を入力してください",getString(R.string.ok),this);
             return;
         }
         else if(isNum)
         {
             CustomAlertDialog.normalAlert("","最低入金額は1円です",getString(R.string.ok),this);
             return;
         }
           else if(!isIntAmount(money))
         {
             CustomAlertDialog.normalAlert("","入金額を入力してください",getString(R.string.ok),this);
             return;
         }
           else if(Integer.valueOf(money)<=0)
         {
             CustomAlertDialog.normalAlert("","最低入金額は1円です",getString(R.string.ok),this);
             return;
         }
        String drawLimit = "";
        String QcType = "";
        String notice = "";
        // Any type other than "1" to "4" leaves notice, QcType and drawLimit empty, and the dialog
        // is still shown with them.
        switch (type)
        {
            case "1":
                drawLimit = String.format(getResources().getString(R.string.aeon_msg),aeonFee);
                notice = getString(R.string.aeon_notice);
                QcType = getString(R.string.aeon_type);
                break;
            case "2":
                int type_code;
                // Auth type "2" selects the company SBI message; every other value selects the
                // personal one.
                if(UserHelper.getInstance().getAuthType().equals("2"))
                {
                    type_code = R.string.sbi_company_msg;
                }
                else
                {
                    type_code = R.string.sbi_personal_msg;
                }
                drawLimit = String.format(getResources().getString(type_code),sbiFee);
                notice = getString(R.string.sbi_notice);
                QcType = getString(R.string.sbi_type);
                break;
            case "3":
                notice = getString(R.string.conv_notice);
                drawLimit = getString(R.string.conv_msg);
                QcType = getString(R.string.conv_type);
                break;
            case "4":
                notice = getString(R.string.atm_notice);
                drawLimit = getString(R.string.atm_msg);
                QcType = getString(R.string.atm_type);
                break;
        }
        // The total is amount plus fee, for example "10000" + "216" = 10216. A fee that is null or
        // not an integer requests the fee config again and shows nothing.
        if (!isIntAmount(dataMovie.getFeeLimitValue())) {
            getChartLimit();
            return;
        }
        Integer sum = Integer.valueOf(money) + Integer.valueOf(dataMovie.getFeeLimitValue());
        // The right button ("はい") posts the deposit and the left button ("いいえ") only closes the
        // dialog.
        BoxAlertDialog.getQuickChargeAlertDialog(QuickChareActivity.this, "BTCBOX通知",money,  dataMovie.getFeeLimitValue() ,sum.toString(),notice,QcType,drawLimit , "いいえ","はい", new BoxAlertDialog.DialogBothCallBack() {

            @Override
            public void setROnClickListener(Dialog dialog, View view) {
                dialog.dismiss();
                // money has already passed the digit-only checks above, so it goes into the form
                // body unchanged.
                String postData= "type=" + type + "&money=" + money +"&device=mobile";
                HttpUtil.AsyncPostRequest(QuickChareActivity.this, "https://appapi.exchange.example/ajax/transfer/quickpay", postData, new HttpCallBack() {


                    @Override
                    public void httpCallBack(String result) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);

                            if (json.getString("status").equals("1")) {
                                // On success "data" holds a sign that is appended to the submit
                                // URL, and the URL is handed to whatever activity handles
                                // ACTION_VIEW.
                                String form_url = "https://appapi.exchange.example/api/app/appsubmit?sign=" + json.getString("data");
                                Intent intent =new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(form_url));
                                startActivity(intent);
                            }else {
                                // Any status other than "1" shows the server's msg text.
                                CustomAlertDialog.normalAlert("",json.getString("msg"),getString(R.string.ok),QuickChareActivity.this);
                            }
                       } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void setLeftOnClickListener(Dialog dialog, View view) {
                dialog.dismiss();
            }

        });

    }

}
