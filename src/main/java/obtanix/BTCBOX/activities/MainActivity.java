/*
 * Hosts the app's five main tabs in a non-swipeable pager and keeps the bottom bar, title bar and
 * visible page in step. initView finds views, registers two broadcast receivers and builds the
 * fragments array and adapter. initData selects tab 0, and initListener then attaches the adapter
 * and click handlers, so the three must run in that order. Tab changes all funnel through
 * changItem, whether they come from bar taps, login results or broadcasts. onCreate also starts
 * several background requests whose replies go to shared stores such as UserHelper, ShareUtil,
 * Constant and SharedPreferences rather than to the views.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.fragment.EBSIndexFragment;
import obtanix.BTCBOX.fragment.FinancingFragment;
import obtanix.BTCBOX.fragment.FragmentFactory;
import obtanix.BTCBOX.fragment.HangQingVersionTwoFragment;
import obtanix.BTCBOX.fragment.HomeFragment;
import obtanix.BTCBOX.fragment.UserFragment;
import obtanix.BTCBOX.nets.APIS;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LazyViewPager;
import obtanix.BTCBOX.utils.RuleTipUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.StopChargeRemindDialog;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.MyFragmentPageAdapter;
import obtanix.BTCBOX.widget.MyViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle returned by getMainActivity. onCreate and onResume set it, and onDestroy
     * clears it only while it still points to this instance, so destroying an older instance never
     * wipes a newer one.
     */
    private static MainActivity mainActivity;
    private static final String TAG = "MAINACTIVITY";
    /**
     * Tab indices equal positions in the fragments array and in the tag list built in initView,
     * and changItem switches on them, so the three orders must stay aligned.
     */
    private static final int TAB_HANGQING = 0;
    private static final int TAB_HOME = 1;
    private static final int TAB_EBS = 2;
    private static final int TAB_FINANCING = 3;
    private static final int TAB_USER = 4;


    private BoxApplication jubiApplication;
    private MyViewPager mainPager;
    private LinearLayout main_hangqing;


    private LinearLayout homePageLayout;
    private LinearLayout tradePageLayout;
    private LinearLayout userPageLayout;
    private ImageView main_user_iv;
    private ImageView main_trade_iv;
    private ImageView main_home_iv;

    private ImageView main_hangqing_iv;
    private TextView main_user_tv;
    private TextView main_trade_tv;
    private TextView main_home_tv;
    private TextView main_hangqing_tv;
    private LinearLayout ebs_linear_layout;
    private TextView ebs_text;
    private ImageView ebs_image;

    private List<Fragment> listFragment;


    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Starts at 3, but initData calls changItem(0), so it is 0 once onCreate finishes; afterwards
     * each case of changItem stores the chosen tab index here.
     */
    private Integer selectedID = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any views are built, so getMainActivity already returns this instance
        // while initialisation runs.
        mainActivity = this;
        setContentView(R.layout.activity_main);

        jubiApplication = (BoxApplication) getApplication();

        // Runs once at start-up; ClearReceiver runs it again whenever the APIS.GET_TOKEN broadcast
        // arrives.
        setClearClock();

        // initView must come first: initData and initListener use the pager, the receivers and the
        // adapter it creates.
        initView();
        initData();
        initListener();

        RuleTipUtil.requestTipInfo(this);
        RuleTipUtil.requestTransfernfo(this);
        RuleTipUtil.requestRuleInfo(this);

        getUserAuthStatus();
        // Stores the query fragment from getUdidParam so that it can be appended to later request
        // URLs.
        UserHelper.getInstance().setUDID(getUdidParam());
        // Both operands are literals and the first contains the second, so the flag is always
        // added; FLAG_SECURE blocks screenshots and blanks the window in the recent-apps list.
        if ("https://api.coinapp.example".contains("api.coinapp.example"))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);



        getFirebaseToken();

    }

    /**
     * The cached FCM token may be null until registration completes, so only a non-empty token is
     * saved under "token", the same key setClearClock reads. The topic subscription is
     * asynchronous, and its outcome is shown as a short toast.
     */
    private void getFirebaseToken() {

        String token = FirebaseInstanceId.getInstance().getToken();

        if (!TextUtils.isEmpty(token)) {

            ShareUtil.putString("token", token);
        }

        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "success";
                        if (!task.isSuccessful()) {
                            msg = "fail";
                        }
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Builds a query fragment that starts with "&" so it can be appended to an existing query. For
     * example, an android id "abc" gives udid "abcDev2" and
     * "&udid=abcDev2&systemName=<Build.BRAND>&systemVersion=<release>&appVersion=<versionName>&systemPlatform=Android".
     * If the package lookup throws, the method returns the empty string.
     */
    public String getUdidParam() {
        String udidParam = "";
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String androidId = Settings.System.getString(getApplicationContext().getContentResolver(), "android_id");
            String appVersion = packageInfo.versionName;
            String systemVersion = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String systemName = Build.BRAND;
            String udid = androidId + "Dev2";
            udidParam = "&udid=" + udid + "&systemName=" + systemName + "&systemVersion=" + systemVersion
                    + "&appVersion=" + appVersion + "&systemPlatform=Android";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return udidParam;
    }

    /**
     * Public entry for other screens to switch tabs. Indices 0 to 4 select a tab; any other value
     * only hits changItem's default case, which leaves every bar item gray and the page unchanged.
     */
    public void setOptionIndex(int index) {
        changItem(index);
    }

    /**
     * Returns a JSON string with "mac" and "device_id". device_id falls back from the telephony id
     * to the MAC, and then to Settings.Secure.ANDROID_ID when both are empty. Any exception thrown
     * along the way, such as a missing permission, is printed and the method returns null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();

            String device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            android.net.wifi.WifiManager wifi =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainActivity == this) {
            mainActivity = null;
        }
        this.unregisterReceiver(clearReceiver);
        this.unregisterReceiver(dynamicReceiver);
    }

    private void initView() {
        // dynamicReceiver is a field initializer and already exists, but clearReceiver has to be
        // created before it can be registered below.
        clearReceiver = new ClearReceiver();
        IntentFilter filter =  new IntentFilter();
        filter.addAction("LOG");
        filter.addAction("ACTION_SETTING");
        filter.addAction("ACTION_REGISTER");
        this.registerReceiver(dynamicReceiver, filter);

        IntentFilter clear =  new IntentFilter();
        clear.addAction(APIS.GET_TOKEN);
        this.registerReceiver(clearReceiver, clear);

        main_hangqing_iv = (ImageView) findViewById(R.id.main_hangqing_iv);
        main_home_iv = (ImageView) findViewById(R.id.main_homepage_iv);
        main_trade_iv = (ImageView) findViewById(R.id.trade_iv);
        main_user_iv = (ImageView) findViewById(R.id.user_iv);
        main_user_tv = (TextView) findViewById(R.id.user_tv);
        main_trade_tv = (TextView) findViewById(R.id.trade_tv);
        main_home_tv = (TextView) findViewById(R.id.main_homepage_tv);
        main_hangqing_tv = (TextView) findViewById(R.id.main_hangqing_tv);
        mainPager = (MyViewPager) findViewById(R.id.main_viewpager);
        // Keeps up to three pages on each side of the current one alive. For example, from tab 0
        // pages 0 to 3 stay built, and from tab 2 all five do.
        mainPager.setOffscreenPageLimit(3);
        main_hangqing = (LinearLayout) findViewById(R.id.main_hangqing);
        homePageLayout = (LinearLayout) findViewById(R.id.main_homepage_item);
        tradePageLayout = (LinearLayout) findViewById(R.id.main_trade_item);
        userPageLayout = (LinearLayout) findViewById(R.id.main_user_item);


        ebs_linear_layout = (LinearLayout) findViewById(R.id.ebs_trade_linear);
        ebs_text = (TextView) findViewById(R.id.ebs_text);
        ebs_image = (ImageView) findViewById(R.id.ebs_image);

        supportFragmentManager = getSupportFragmentManager();

        // The tag order matches the TAB constants. The lookups below reuse fragments that the
        // FragmentManager already holds under these tags, such as after recreation, instead of
        // adding duplicates.
        List<String> listFragment_tag = new ArrayList<>();

        listFragment_tag.add("HangQingFragment");
        listFragment_tag.add("HomeFragment");
        listFragment_tag.add("easyBuySellFragment");
        listFragment_tag.add("FinancingFragment");
        listFragment_tag.add("UserFragment");

        // A found fragment is cast to the expected type, so this tag must only ever name a
        // HangQingVersionTwoFragment; the same holds for the four lookups below.
        Fragment fragment_0 = supportFragmentManager.findFragmentByTag(listFragment_tag.get(0));
        if (fragment_0 == null) {
            hangQingFragment = new HangQingVersionTwoFragment();
            Log.e("fragement", "new");
        } else {
            Log.e("fragement", "uncun");
            hangQingFragment = (HangQingVersionTwoFragment) fragment_0;
        }

        Fragment fragment_1 = supportFragmentManager.findFragmentByTag(listFragment_tag.get(1));
        if (fragment_1 == null) {
            homeFragment = new HomeFragment();
        } else {
            homeFragment = (HomeFragment) fragment_1;
        }

        Fragment fragment_2 = supportFragmentManager.findFragmentByTag(listFragment_tag.get(2));
        if (fragment_2 == null) {
            easyBuySellFragment = new EBSIndexFragment();
        } else {
            easyBuySellFragment = (EBSIndexFragment) fragment_2;
        }

        Fragment fragment_3 = supportFragmentManager.findFragmentByTag(listFragment_tag.get(3));
        if (fragment_3 == null) {
            financingFragment = new FinancingFragment();
        } else {
            financingFragment = (FinancingFragment) fragment_3;
        }

        Fragment fragment_4 = supportFragmentManager.findFragmentByTag(listFragment_tag.get(4));
        if (fragment_4 == null) {
            userFragment = new UserFragment();
        } else {
            userFragment = (UserFragment) fragment_4;
        }


        // Index equals the TAB constant; both getFragment and MainPagerAdapter read pages from
        // this array.
        fragments = new Fragment[]{
                hangQingFragment, //行情界面
                homeFragment,
                easyBuySellFragment,
                financingFragment,
                userFragment //用户界面
        };

        mainPagerAdapter = new MainPagerAdapter(supportFragmentManager);

        mainPagerAdapter.setTagName(listFragment_tag);
        mainPager.setCurrentItem(0);
    }

    /**
     * The adapter is attached here, after initData has already asked for tab 0. All five bar items
     * share onClick, which maps view ids to tab indices.
     */
    private void initListener() {
        //设置适配器
        mainPager.setAdapter(mainPagerAdapter);
        main_hangqing.setOnClickListener(this);
        tradePageLayout.setOnClickListener(this);
        userPageLayout.setOnClickListener(this);
        homePageLayout.setOnClickListener(this);
        ebs_linear_layout.setOnClickListener(this);


    }

    private void initData() {
        // Both requests are asynchronous, so their results arrive after the first tab is shown.
        coinDecimalInfo();

        coinOpen();

        super.setBackHide();
        super.setBarTitle(getString(R.string.main_platform_title));
        // Option code 3 matches the one changItem sets for TAB_HANGQING, the first tab shown.
        super.setOption(3);

        //设置不允许左右滑动
        mainPager.setEnabled(false);
        // Every callback is empty. Because swiping is disabled, pages change only through
        // changItem.
        mainPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mainPager.setCurrentItem(0, false);  // 初始化
        changItem(0);  // 改变底部按钮的颜色状态
    }


    MainPagerAdapter mainPagerAdapter;

    /**
     * Looks up the bar views again on every call, then resets all five icons and labels to gray
     * before highlighting one. That reset is why each case only has to colour its own item.
     */
    public void changItem(int index) {

        main_hangqing_iv = (ImageView) findViewById(R.id.main_hangqing_iv);
        main_home_iv = (ImageView) findViewById(R.id.main_homepage_iv);
        main_trade_iv = (ImageView) findViewById(R.id.trade_iv);
        main_user_iv = (ImageView) findViewById(R.id.user_iv);
        main_user_tv = (TextView) findViewById(R.id.user_tv);
        main_trade_tv = (TextView) findViewById(R.id.trade_tv);
        main_home_tv = (TextView) findViewById(R.id.main_homepage_tv);
        main_hangqing_tv = (TextView) findViewById(R.id.main_hangqing_tv);


        main_hangqing_iv.setImageResource(R.mipmap.hangqing_no);
        main_home_iv.setImageResource(R.drawable.home_gray);
        main_user_iv.setImageResource(R.drawable.user_gray);
        main_trade_iv.setImageResource(R.drawable.trade_gray);
        ebs_image.setImageResource(R.drawable.icon_ebs_unselected);

        main_hangqing_tv.setTextColor(getResources().getColor(R.color.text_gray));
        main_home_tv.setTextColor(getResources().getColor(R.color.text_gray));
        main_trade_tv.setTextColor(getResources().getColor(R.color.text_gray));
        main_user_tv.setTextColor(getResources().getColor(R.color.text_gray));
        ebs_text.setTextColor(getResources().getColor(R.color.text_gray));
        // Each case moves the pager without animation and sets the title, the option code, and for
        // some tabs the activity the option opens. For example, changItem(4) shows page 4, sets
        // option 2 with SettingActivity, turns the user item orange and stores selectedID 4.
        switch (index) {
            case TAB_HANGQING:
                mainPager.setCurrentItem(TAB_HANGQING, false);
                super.setBarTitle(getString(R.string.main_platform_title));
                main_hangqing_tv.setTextColor(getResources().getColor(R.color.text_green));
                main_hangqing_iv.setImageResource(R.mipmap.hangqing_selected);
                super.setOption(3);
                super.onOptionItem(new ClockActivity());
                selectedID = 0;

                break;
            case TAB_HOME:
                mainPager.setCurrentItem(TAB_HOME, false);
                super.setBarTitle(getString(R.string.main_home_title));
                main_home_tv.setTextColor(getResources().getColor(R.color.text_green));
                main_home_iv.setImageResource(R.drawable.home_orange);
                super.setOption(10);
                selectedID = 1;

                break;
            case TAB_EBS:
                selectedID = 2;
                mainPager.setCurrentItem(TAB_EBS, false);
                super.setOption(10);
                ebs_text.setTextColor(getResources().getColor(R.color.text_green));
                ebs_image.setImageResource(R.drawable.ebs_icon_selected);
                super.setBarTitle(getString(R.string.ebs_title));

                break;

            case TAB_FINANCING:
                mainPager.setCurrentItem(TAB_FINANCING, false);
                super.setBarTitle(getString(R.string.main_jiedai_title));
                main_trade_tv.setTextColor(getResources().getColor(R.color.text_green));
                main_trade_iv.setImageResource(R.drawable.trade_orange);
                super.setOption(1);
                super.onOptionItem(new RepayActivity());
                selectedID = 3;

                break;
            case TAB_USER:
                selectedID = 4;
                mainPager.setCurrentItem(TAB_USER, false);
                super.setOption(2);
                super.onOptionItem(new SettingActivity());
                main_user_tv.setTextColor(getResources().getColor(R.color.text_green));
                main_user_iv.setImageResource(R.drawable.user_orange);
                super.setBarTitle(getString(R.string.main_user_title));
                break;

            default:
                break;
        }
    }

    private Fragment[] fragments;

    /**
     * Tabs 0 to 2 open directly. Tabs 3 and 4 need UserHelper's login flag to equal "1"; otherwise
     * LoginActivity starts with request code 3 or 4, equal to the wanted tab, so onActivityResult
     * can open it after login.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_hangqing:
                changItem(0);
                break;
            case R.id.main_homepage_item:
                changItem(1);
                break;
            case R.id.ebs_trade_linear:
                changItem(2);
                break;
            case R.id.main_trade_item:
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 3);

                } else {
                    changItem(3);
                }
                break;
            case R.id.main_user_item:

                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 4);
                } else {
                    changItem(TAB_USER);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues; a cancelled login leaves the current tab unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                changItem(TAB_FINANCING);
                break;
            case 4:
                changItem(TAB_USER);
                break;
        }
    }

    HangQingVersionTwoFragment hangQingFragment; //行情主页
    HomeFragment homeFragment;
    EBSIndexFragment easyBuySellFragment;
    FinancingFragment financingFragment;
    UserFragment userFragment;

    /**
     * Valid ids are 0 to 4; any other id throws ArrayIndexOutOfBoundsException.
     */
    public Fragment getFragment(int id) {
        return fragments[id];
    }

    private FragmentManager supportFragmentManager;

    private myFragmentPagerAdapter adapter;
    private LazyViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Builds pages through FragmentFactory from the position, and takes its count from the length
     * of the fragments array.
     */
    private class myFragmentPagerAdapter extends FragmentPagerAdapter {
        public myFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            //返回的布局页面
            return FragmentFactory.createFragment(position, MainActivity.this);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the instances prepared in initView rather than new ones, so the pager shows the same
     * fragments that were reused or created there.
     */
    class MainPagerAdapter extends MyFragmentPageAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private ClearReceiver clearReceiver;
    /**
     * Reacts to the APIS.GET_TOKEN broadcast by re-running the alert-clearing check.
     */
    class ClearReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            setClearClock();

        }
    }

    boolean isExit = false;
    /**
     * Only a second call within 2000 ms ends the process. The first call sets isExit and shows a
     * toast, and a Timer thread resets the flag after 2000 ms. For example, calls at 0 s and 1.5 s
     * kill the process, while calls at 0 s and 2.5 s just show the toast twice.
     */
    public void exitBy2Click(Activity context) {
        if(!isExit){
            isExit=true;
            Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit=false;
                }
            }, 2000);
        }else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //获取用户认证状态
    private void getUserAuthStatus() {
        // On status "1", data.authsta is stored in UserHelper. Other statuses and parse errors are
        // only logged, so the previous auth status stays.
        HttpUtil.AsyncGetRequest(this, "https://api.coinapp.example/api/user/getAuthStatus", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject jsonObject_jy = jsonObject.getJSONObject("data");
                        String newAuth = jsonObject_jy.getString("authsta");
                        Log.d("exception", "获取用户信息失败");
                        UserHelper.getInstance().setAuthStatus(newAuth);

                    } else {
                        Log.d("exception", "获取用户信息失败");
                    }
                }catch(Exception e){
                    Log.d("exception", e.toString());
                }
            }
        });
    }
    /**
     * The three action checks are independent. ACTION_SETTING opens the user tab. LOG with msg
     * "LOGOUT" logs out first and then shows tab 0. ACTION_REGISTER with msg "REGISTER" shows tab
     * 0.
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //改变设置界面的tab
            if(intent.getAction().equals("ACTION_SETTING")) {
                changItem(TAB_USER);

            }
            if(intent.getAction().equals("LOG")) {
                String str = intent.getStringExtra("msg");
                if (str.equals("LOGOUT")){
                    UserHelper.getInstance().logout();
                    changItem(TAB_HANGQING);
                }
            }
            if(intent.getAction().equals("ACTION_REGISTER")){
                String str = intent.getStringExtra("msg");
                if (str.equals("REGISTER")){
                    changItem(TAB_HANGQING);
                }
            }
        }
    };


    private void coinOpen() {
        // Constant.coinOpenJson parses the reply, and only a non-null list replaces the stored
        // coin-open data, so a reply that yields null leaves the previous data in place.
        HttpUtil.AsyncGetRequest(this, "https://api.coinapp.example/index/coininfo/", true, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                List<CoinOpen> data = Constant.coinOpenJson(result);
                if (data != null)
                    Constant.setCoinOpen(data);

            }
        });
    }

    /**
     * Skips the request when no token was saved by getFirebaseToken. Otherwise clearClock runs
     * when ShareUtil.equals accepts the "ClockClear" entry against "false". clearClock writes
     * "true" there after a status "1" reply, which changes the outcome of this check on later
     * calls.
     */
    private void setClearClock() {
        String token = ShareUtil.getString("token");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (ShareUtil.equals("ClockClear", "false", "false"))
            clearClock(token);

    }

    /**
     * Posts an empty body. On status 1 it builds a StopChargeRemindDialog whose two callbacks only
     * dismiss it; any other status shows the server's msg in an alert with an OK button. JSON
     * errors are only printed.
     */
    private void checkStopView() {
        HttpUtil.AsyncPostRequest(MainActivity.this, "https://api.coinapp.example/ajax/user/commitcode", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        new StopChargeRemindDialog().setDialogListener(new StopChargeRemindDialog.DialogListener() {
                            @Override
                            public void onCancel(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogFragment dialog, boolean isUseInternal) {
                                dialog.dismiss();

                            }
                        });
                    } else {
                        BoxAlertDialog.getAlertDialog(MainActivity.this, jsonObject.getString("msg"), getString(R.string.ok));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void clearClock(String token) {
        // The token goes into a form body as "token=<token>", exactly as stored.
        String params = "token=" + token;
        HttpUtil.AsyncPostRequest(MainActivity.this, "https://api.coinapp.example/ajax/alert/delall/", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("清除提醒成功", result);
                    // Status is compared as the string "1". Only that reply records "ClockClear"
                    // as "true"; a failure or parse error leaves it unchanged, so a later
                    // setClearClock call can try again.
                    if (jsonObject.getString("status").equals("1")) {
                        ShareUtil.putString("ClockClear", "true");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void coinDecimalInfo() {
        HttpUtil.AsyncGetRequest(this, "https://api.coinapp.example/ajax/coin/coininfo", true, new HttpCallBack() {
            @Override
            public void httpCallBack(String msg) {
                Log.d("coin_show_switch_re----", msg);
                SharedPreferences.Editor sharedata = getSharedPreferences("COIN_DECIMAL_info", 0).edit();
                sharedata.putString("COIN_DECIMAL_info", msg);
                sharedata.commit();
            }
        });
    }
}
