/*
 * Lets the user enter a mobile mail address local part, pick a carrier domain suffix from a
 * drop-down, request a verification code, and then submit that code to bind the address. onCreate
 * builds the views and listeners, then asks GTVerityUtil2 which challenge to use. The answer lands
 * in verityType, which decides whether a Geetest result or the typed image captcha goes with the
 * code request. Each code-request reply calls refreshVerityView so a fresh challenge is ready. A
 * successful request starts the 60-second TimeCount that locks the send button, and a successful
 * bind stores local part plus suffix through UserHelper.
 */
package obtanix.BTCBOX.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.GTVerityUtil2;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import com.geetest.sdk.GT3GeetestButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弃用 手机号校验
 */
@Deprecated
public class BindMobileActivity extends BaseActivity {

    TextView mobile_adrres, mobile_adrres_check, get_captcha, input_captcha, mobile_btn;
    /**
     * Carrier mail domains offered in the suffix drop-down. initView copies them into list, which
     * EmailAdapter reads, and the chosen text is sent as the suffix in both requests.
     */
    String mailAddress[] = {"@docomo.ne.jp", "@softbank.ne.jp", "@ezweb.ne.jp", "@disney.ne.jp", "@docomo.blackberry.com", "@emnet.ne.jp", "@i.softbank.jp", "@t.vodafone.ne.jp",
            "@d.vodafone.ne.jp", "@h.vodafone.ne.jp", "@k.vodafone.ne.jp", "@c.vodafone.ne.jp", "@r.vodafone.ne.jp", "@n.vodafone.ne.jp", "@s.vodafone.ne.jp", "@q.vodafone.ne.jp", "@willcom.com",
            "@pdx.ne.jp", "@wm.pdx.ne.jp", "@dk.pdx.ne.jp", "@di.pdx.ne.jp", "@dj.pdx.ne.jp", "@emobile.ne.jp"
    };
    ListView coinListView;
    List<String> list = new ArrayList();
    EmailAdapter adapter;
    PopupWindow popupWindow;
    /**
     * Created once in initView with a 60000 ms total and 1000 ms steps. It is started only after
     * the server accepts a code request.
     */
    TimeCount timer;

    // 极验
    private LinearLayout ll_gt, code_image_ll;
    GT3GeetestButton gg_verity;
    private GTVerityUtil2 mGtVerityUtil2;
    private EditTextWithDel verification_code_tv;
    private ImageView verification_code_im;

    /**
     * Stays "1" until the api1 callback in initGTVerity overwrites it; get_captcha and
     * refreshVerityView both branch on its current value.
     */
    private String verityType = "1";// 验证类型：1极验认证 2图片验证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // initView must run before initCtrl, because the listeners use the views, adapter and
        // timer it creates.
        initView();
        initCtrl();
        initData();
        initGTVerity();
    }

    private void initData() {
    }

    private void initCtrl() {
        mobile_adrres_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出邮箱后缀选择列表
                View view = LayoutInflater.from(BindMobileActivity.this).inflate(R.layout.activity_coin_check, null);
                coinListView = (ListView) view.findViewById(R.id.coin_check_listview);
                // A new popup and list are built on every tap of the suffix field.
                popupWindow = new PopupWindow();
                popupWindow.setFocusable(true);
                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_button));
                popupWindow.setOutsideTouchable(true);
                //设置宽高,显示位置
                popupWindow.setWidth(mobile_adrres_check.getWidth());
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                // Half the display height, e.g. 960 px on a 1920 px tall screen.
                popupWindow.setHeight(point.y / 2);
                popupWindow.update();
                popupWindow.showAsDropDown(mobile_adrres_check);
                coinListView.setAdapter(adapter);
                coinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Replaces the suffix field text with the chosen domain, e.g.
                        // "@ezweb.ne.jp", and closes the list.
                        mobile_adrres_check.setText(adapter.getItem(position).toString());
                        popupWindow.dismiss();// 消失
                    }
                });

            }
        });

        // 获取验证码
        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 极验
                String params = "mobile=" + Uri.encode(mobile_adrres.getText().toString().trim()) + "&captcha="
                        + verification_code_tv.getText().toString().trim() + "&suffix="
                        + mobile_adrres_check.getText().toString().trim() + "&code=";
                // The result text is appended after "&" as extra form fields. When Geetest is in
                // use, an empty value stops the request with a toast.
                String result = mGtVerityUtil2.getResultString();
                // In image-captcha mode, the typed captcha already in params is the only proof
                // sent, and the Geetest result is not added.
                if (TextUtils.equals(verityType, "1")) { // 极验认证
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.updateUI(BindMobileActivity.this, getString(R.string.t_complete_verity));
                        return;
                    }
                    params += ("&" + result);
                }

                HttpUtil.AsyncPostRequest(BindMobileActivity.this,
                        "https://api.exchange.example/ajax/user/mobilecode/type/jpsms/opt/bind/",
                        params,
                        new HttpCallBack() {
                            @Override
                            public void httpCallBack(String s) {

                                // 每次验证提交后刷新图片验证码或者极验
                                refreshVerityView();

                                try {
                                    JSONObject object = new JSONObject(s);
                                    // Only status 1 starts the countdown and shows the sent
                                    // notice. Any other status shows the server's msg and leaves
                                    // the button usable.
                                    if (object.getInt("status") == 1) {
                                        timer.start();

                                        BoxAlertDialog.getAlertDialog(BindMobileActivity.this, getString(R.string.auther_send_msg), getString(R.string.ok));

                                    } else {
                                        LogUtil.e("msg", object.getString("msg"));
                                        BoxAlertDialog.getAlertDialog(BindMobileActivity.this, object.getString("msg"), getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON is logged and shown in a dialog.
                                    e.printStackTrace();
                                    BoxAlertDialog.getAlertDialog(BindMobileActivity.this, e.getMessage(), getString(R.string.ok));
                                }
                            }
                        }
                );
            }
        });

        mobile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the mobile, suffix and the code the user typed. This step adds no captcha
                // or Geetest result.
                String param = "mobile=" + Uri.encode(mobile_adrres.getText().toString().trim()) + "&suffix="
                        + mobile_adrres_check.getText().toString().trim() + "&code=" + input_captcha.getText().toString();
                HttpUtil.AsyncPostRequest(BindMobileActivity.this, "https://api.exchange.example/ajax/user/mobilebind",
                        param,
                        new HttpCallBack() {
                            @Override
                            public void httpCallBack(String s) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    if (object.getInt("status") == 1) {
                                        BoxAlertDialog.getAlertDialog(BindMobileActivity.this, getString(R.string.auther_send_success_msg), getString(R.string.ok));
                                        UserHelper.getInstance().setMobile(mobile_adrres.getText().toString() + mobile_adrres_check.getText().toString());
                                    } else {
                                        BoxAlertDialog.getAlertDialog(BindMobileActivity.this, object.getString("msg"), getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    BoxAlertDialog.getAlertDialog(BindMobileActivity.this, e.getMessage(), getString(R.string.ok));
                                }
                            }
                        }
                );
            }
        });
    }

    private void initView() {
        setOption(10);
        setBackVisible(new SettingActivity());
        setBarTitle(getString(R.string.email_renzhang));

        mobile_adrres = (TextView) findViewById(R.id.mobile_adrres);
        mobile_adrres_check = (TextView) findViewById(R.id.mobile_adrres_check);
        get_captcha = (TextView) findViewById(R.id.get_captcha);
        input_captcha = (TextView) findViewById(R.id.input_captcha);
        mobile_btn = (TextView) findViewById(R.id.mobile_btn);

        for (int i = 0; i < mailAddress.length; i++) {
            list.add(mailAddress[i]);
        }
        adapter = new EmailAdapter();
        timer = new TimeCount(60000, 1000);
    }

    // 下面是对极验的处理
    private void initGTVerity() {
        mGtVerityUtil2 = GTVerityUtil2.getInstance();
        // The helper comes from a shared getInstance, so it is reset with this activity before the
        // challenge type is requested.
        mGtVerityUtil2.reset(this);

        // 1、调用api1获取极验的type
        GTVerityUtil2.requestApi1(this, new GTVerityUtil2.OnCheckTypeListener() {
            @Override
            public void onCheckType(String type) {
                verityType = type;// 1:极验 2：图片验证
                mGtVerityUtil2.onType(type, code_image_ll, gg_verity);
                // In image mode a captcha picture is fetched at once; Geetest mode needs no fetch
                // here.
                if (!TextUtils.equals(type, "1")) {
                    getCode();// 获取图片验证码
                }
            }
        });
    }

    // 极验
    private void initGtView() {
        // Runs on every onResume. It looks the views up again and reapplies the current
        // verityType, so the matching control is shown.
        ll_gt = (LinearLayout) findViewById(R.id.ll_gt);
        code_image_ll = (LinearLayout) findViewById(R.id.code_image_ll);
        gg_verity = (GT3GeetestButton) findViewById(R.id.gg_verity);

        // 图片验证码控件
        verification_code_tv = (EditTextWithDel) findViewById(R.id.verification_code_textview);
        verification_code_im = (ImageView) findViewById(R.id.verification_code_image);
        // Tapping the picture fetches a new captcha image.
        verification_code_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mGtVerityUtil2.onType(verityType, code_image_ll, gg_verity);
    }

    @Override
    protected void onResume() {
        mGtVerityUtil2.onResume(BindMobileActivity.this, ll_gt,
                R.layout.verity_normal_content_layout);

        // 初始化验证码图片
        initGtView();
        super.onResume();
    }

    @Override
    public void finish() {
        // Nulling the helper after cancelling it makes refreshVerityView return early for replies
        // that arrive after finish.
        if (mGtVerityUtil2 != null) {
            mGtVerityUtil2.cancelUtils();
        }
        mGtVerityUtil2 = null;
        super.finish();
    }

    /**
     * 请求后台后，刷新当前的View，图片要更新
     */
    public void refreshVerityView() {
        if (mGtVerityUtil2 == null) {
            return;
        }
        // Geetest mode restarts the challenge with the extra true flag, while image mode fetches a
        // new picture.
        if (TextUtils.equals(verityType, "1")) { // 极验认证
            // 开启极验
            mGtVerityUtil2.onResume(BindMobileActivity.this, ll_gt,
                    R.layout.verity_normal_content_layout, true);
        } else {
            getCode();
        }
    }

    /**
     * 获取图片验证码
     */
    public void getCode() {
        // A random number is appended after "?t" so each request URL differs and a new image is
        // loaded.
        HttpUtil.AsyncGetImageRequest(this, "https://api.exchange.example/index/captcha/?t" + Math.random(),
                new HttpUtil.HttpImageCallBack() {
            @Override
            public void imageCallback(Bitmap imageResult) {
                // 加载Bitmap图片验证
                verification_code_im.setImageBitmap(imageResult);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from writing to get_captcha after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    // 自定义倒计时类
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // After the full 60 s, restores the original label and makes the button clickable
            // again.
            get_captcha.setText(getString(R.string.get_phone_message));
            get_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_captcha.setClickable(false);
            // Shows whole seconds left, e.g. 42500 ms gives 42 followed by the time_after_get
            // text. The button stays unclickable on every tick.
            get_captcha.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
        }
    }


    class EmailAdapter extends BaseAdapter {
        TextView textView = null;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int postion) {
            return list.get(postion);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and shows the suffix at that position.
            convertView = LayoutInflater.from(BindMobileActivity.this).inflate(R.layout.email_mb, null);
            textView = (TextView) convertView.findViewById(R.id.email_mb_tv);
            textView.setText(list.get(position).toString());
            return convertView;
        }
    }
}
