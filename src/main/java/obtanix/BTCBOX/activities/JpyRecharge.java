/*
 * Shows two deposit-method rows and a notice row, fetches each method's current deposit limit from
 * the server, and submits a deposit request. onCreate builds movieList and the RecyclerView
 * adapter. onResume then calls getChartLimit, which writes limits and pay types into the first two
 * list entries and refreshes the adapter. getBrowerStr checks an entered amount and hands it to
 * charge, which posts it. On success, charge opens ContinueJpyRecharge with the amount, the type
 * and the returned message. Touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.Movie;
import obtanix.BTCBOX.Bean.QuickChargeLimit;
import obtanix.BTCBOX.Bean.QuickChargeNotice;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.RecAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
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

public class JpyRecharge extends  BaseActivity{
    PullRecyclerView toRefreshListView;

    /**
     * Created in initDataList; getChartLimit calls notifyDataSetChanged on it after editing
     * movieList entries.
     */
    public RecAdapter adapter;
    TextView recharge_record;//充值记录

    /**
     * Last deposit limits parsed in getChartLimit; null until the first successful response.
     */
    QuickChargeLimit qcLmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_normal_charge);
        setBarTitle(getString(R.string.userfragment_money_in_new));
        setBackVisible(new obtanix.BTCBOX.activities.MainActivity());
        toRefreshListView = (PullRecyclerView) findViewById(R.id.pull_refresh_list);
        toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = toRefreshListView.getLoadingLayoutProxy();
        // 设置下拉时显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // Formatted only once, so the last-updated label shows the time the screen was created,
        // for example 14:05:09.
        String label = format.format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));// 刚下拉时，显示的提示
        // 设置释放时显示
        startLabels.setReleaseLabel(getString(R.string.refresh));// 下来达到一定距离时，显示的提示
        // 设置正在刷新时显示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
        // 设置最近更新
        startLabels.setLastUpdatedLabel(label);
        initDataList();//初始化列表
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just after creation, so the limits are fetched again each time
        // the user returns, for example from ContinueJpyRecharge. It relies on movieList having
        // been built in onCreate.
        getChartLimit();
    }

    void initDataList() {
        // Raw list mixing Movie and QuickChargeNotice rows. The order matters because
        // getChartLimit casts indexes 0 and 1 to Movie, so the notice must stay after the two
        // method rows.
        movieList = new ArrayList();
        movieList.add(new Movie("住信SBIネット銀行振込入金", R.drawable.sbi, "入金可能（円）", "", true, 1));
        movieList.add(new Movie("イオン銀行振込入金", R.drawable.bank_aeon, "入金可能（円）", "", false, 1));
        movieList.add(new QuickChargeNotice("留意事項", "", "＜入金方法＞\n" +
                "まず、入金額の申請をお願いいたします。次の画面にて振込先が表示されますので、入金申請額と同じ金額をお振り込みください。 \n" +
                "※お客様への特別な理由を除いて、組戻への対応は致しかねますのでご了承ください。\n\n" +
                "【入金反映時間について】\n" +
                "（振込着金が営業時間内の場合） 順次当日中に反映\n" +
                "（振込着金が営業時間外の場合） 翌営業日までに反映"
        ));
        adapter = new RecAdapter();//这里是绑定了adapter 用于数据的控制显示
        adapter.dataList(movieList);//对adapter数据赋值
        adapter.contextJpy = JpyRecharge.this;//把当前Activity交给adapter
        RecyclerView auctionlist_rec = toRefreshListView.recyclerView;
        // 关闭条目变化时的动画
        SimpleItemAnimator animator = (SimpleItemAnimator) auctionlist_rec.getItemAnimator();
        // With change animations off, rows edited by getChartLimit redraw in place instead of
        // cross-fading.
        animator.setSupportsChangeAnimations(false);
        //设置列表布局
        auctionlist_rec.setLayoutManager(new LinearLayoutManager(JpyRecharge.this));
        //设置adapter
        auctionlist_rec.setAdapter(adapter);
        auctionlist_rec.setHasFixedSize(true);
        recharge_record = (TextView) findViewById(R.id.recharge_record);//充值记录
        recharge_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JpyRecharge.this, JpyRechargeRecordActivity.class);
                // 跳转至充值记录
                startActivity(intent);
            }
        });
    }

    /**
     * 提交入金申请
     */
    public void charge(final String money, final String type) {

        // The body is built by concatenation, so money 5000 and type 5 give money=5000&type=5. The
        // callback receives the raw response string.
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/transfer/cnyin?", "money=" + money + "&type=" + type, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Status "1" is success, and data.msg is kept to pass on later. Status "0"
                    // shows the server's msg. Any other status leaves the screen unchanged.
                    if (json.getString("status").equals("1")) {
                        JSONObject data = json.getJSONObject("data");
                        data.getString("id");
                        final String msg = data.getString("msg");

                        //创建AlertDialog对象
                        final AlertDialog alertDialog = new AlertDialog.Builder(JpyRecharge.this).create();
                        //显示对话框
                        alertDialog.show();
                        //获取Window对象
                        Window window = alertDialog.getWindow();
                        //设置自定义对话框的样式文件
                        window.setContentView(R.layout.repayalertdialog);
                        ((TextView)window.findViewById(R.id.title)).setText("");
                        ((TextView)window.findViewById(R.id.message)).setText(getString(R.string.jp_in_dialog_new));
                        //确定按钮
                        Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
                        positiveButton.setText(getString(R.string.ok));
                        //取消按钮
                        Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
                        // The cancel button is hidden, which leaves the confirm button as the way
                        // forward to ContinueJpyRecharge.
                        negativeButton.setVisibility(View.GONE);

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(JpyRecharge.this, ContinueJpyRecharge.class);
                                intent.putExtra("money", money);
                                // The server's msg from the success response travels under the key
                                // ID, alongside the money and type that were submitted.
                                intent.putExtra("ID",msg);
                                intent.putExtra("type",type);
                                startActivity(intent);
                                //隐藏对话框
                                alertDialog.dismiss();
                            }
                        });

                    } else if (json.getString("status").equals("0")) {
                        BoxAlertDialog.getAlertDialog(JpyRecharge.this, json.getString("msg"), getString(R.string.ok));
                    }

                } catch (JSONException e) {
                    // A malformed or unexpected response is only logged; no dialog is shown and no
                    // screen is opened.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reads the per-method limits from key "1" of the data object and writes them into the first
     * two list rows.
     */
    public void getChartLimit() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/transfer/transferCnyLimlit?type=old_version", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {

                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equals("1")) {
                        // data is read as a string and parsed again, so this works whether the
                        // server sends it as an object or as a JSON-encoded string.
                        String data = json.getString("data");
                        JSONObject custService = new JSONObject(data);

                        // Gson maps the nested "1" value onto QuickChargeLimit; getSbi and getAeon
                        // then supply the two limits.
                        qcLmit = new Gson().fromJson(custService.getString("1"), QuickChargeLimit.class);

                        // The rows are taken by position, so index 0 and index 1 must be the Movie
                        // rows added first in initDataList, or the cast fails.
                        Movie movie = (Movie) movieList.get(0);
                        Movie movie2 = (Movie) movieList.get(1);

                        movie.setPayType("5");//5はSBI
                        // The display text is the fixed label, a newline and then the limit. A
                        // limit of 1000000 shows the label on one line and 1000000 below it.
                        movie.setChargeLimit("入金可能（円）\n" + qcLmit.getSbi());
                        movie.setChargeLimitValue(qcLmit.getSbi());//存入可能的金额

                        movie2.setChargeLimit("入金可能（円）\n" + qcLmit.getAeon());//存入可能的金额
                        movie2.setPayType("2");
                        movie2.setChargeLimitValue(qcLmit.getAeon());
                        adapter.notifyDataSetChanged();
                    } else if (json.get("status").equals(0)) {
                        BoxAlertDialog.getAlertDialog(JpyRecharge.this, json.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    // As in charge, a parse failure is only logged and the rows keep their
                    // previous limits.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏软键盘(可用于所有Activity)
     */
    public void hideKeyboard(MotionEvent ev, View v, Activity activity) {
        try {
            // Nothing happens when no view has focus or the focused view is not an EditText.
            if (v != null) {
                if (v instanceof EditText) {
                    // Holds the screen coordinates of the view's top-left corner; the box is then
                    // extended by the view's size. Example: an EditText at (100, 200) sized 300x50
                    // covers x 100..400 and y 200..250, so a press at (50, 220) falls outside and
                    // hides the keyboard.
                    int[] l = {0, 0};
                    v.getLocationOnScreen(l);
                    int left = l[0],
                            top = l[1],
                            bottom = top + v.getHeight(),
                            right = left + v.getWidth();

                    // Edges count as inside, because only strictly smaller or larger coordinates
                    // trigger hiding.
                    if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bottom) {
                        //这是判断触摸的不是EditText
                        IBinder token = v.getWindowToken();
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
                        inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按下时检查是否需要收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so later moves and the release do not run the bounds
        // test.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            hideKeyboard(ev, v, this);
        }
        // The event is always passed on, so the touched view still gets its press whether or not
        // the keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

    //校验入金额后提交入金申请
    public void getBrowerStr(String type, String money, Movie movie) {

        // The digit pattern also matches the empty string, so emptiness is checked separately
        // first. _is is true for anything with a non-digit, such as 12a, -5 or 1.5.
        Boolean _is = !Pattern.compile("[0-9]*").matcher(money).matches();

        if (money.equals("")) {
            CustomAlertDialog.normalAlert("","入金額を入力してください",getString(R.string.ok),this);
            return;
        } else if (_is) {
            CustomAlertDialog.normalAlert("","最低入金額は1円です",getString(R.string.ok),this);
            return;
        } else if (Pattern.compile("0+").matcher(money).matches()) {
            CustomAlertDialog.normalAlert("","最低入金額は1円です",getString(R.string.ok),this);
            return;
        } else {
            // charge takes money first and then type, the reverse of this method's parameters.
            charge(money, type);
        }
    }

    /**
     * Raw List that getChartLimit reads by index and that is handed to the adapter; it is filled
     * in initDataList.
     */
    public List movieList;



}
