/*
 * Runs a fingerprint login screen: when UserHelper holds a non-empty fingerprint flag, a
 * FingerPariKeyHelperImpl is armed for signing and a fingerprint dialog is shown, and a successful
 * scan yields an unlocked Signature. That Signature signs the account, a fresh random long and a
 * stored value, and the result goes to the login endpoint, together with a second-factor code from
 * FingerGaFragmentDialog when GA_STATUS asks for one. GA_STATUS is set from the stored need-GA
 * value in initData and again by the needGa request started in initView, whichever comes last. On
 * success the user record is fetched, a "LOG" broadcast with msg "LOGIN" is sent and the screen
 * finishes with RESULT_OK; the same broadcast closes this screen through dynamicReceiver. The
 * screen falls back to LoginActivity when the key cannot be armed, when the server answers data
 * "-100", or when the user taps the other-login button.
 */
package obtanix.BTCBOX.finger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FingerLoginActivity extends BaseActivity implements View.OnClickListener {
    private View mFingerLoginIcon;
    private View mFingerLoginOther;
    private Activity activity;
    private FingerHelperInter mFingerHelper;
    /**
     * Unlocked Signature from the latest successful scan's CryptoObject, captured by the
     * second-factor dialog callback so a code submission signs with it.
     */
    Signature signature;
    private FingerFragmentDialog mDialog;
    private FingerGaFragmentDialog mGaFragmentDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it finds the views that initListener wires up; initData
        // runs last because it may finish the screen or open the dialog.
        initView();
        initListener();
        initData();
    }

    /**
     * Created with the activity on the main thread; only delayThingOpen posts to it.
     */
    Handler handler = new Handler();

    protected void initView() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_check_zhi_wen, null);
        setContentView(inflate);
        mFingerLoginIcon = inflate.findViewById(R.id.zhiwen_login_ic);
        mFingerLoginOther = inflate.findViewById(R.id.login_other);
        activity=this;
        // Asynchronous, so its answer may overwrite GA_STATUS and the stored need-GA value after
        // initData has already read them.
        needGa(UserHelper.getInstance().getAccount());

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("LOG");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(dynamicReceiver,intentFilter);
    }

    protected void initListener() {
        mFingerLoginIcon.setOnClickListener(this);
        mFingerLoginOther.setOnClickListener(this);

    }

    protected void initData() {

        // With the flag empty, no helper is built, and the GA switch and dialog are skipped too,
        // so the screen shows only its buttons and tapping the icon just shows a toast.
        if (TextUtils.isEmpty(UserHelper.getInstance().getIsZhiWen())) {
            return;
        } else {
            mFingerHelper = new FingerPariKeyHelperImpl(FingerLoginActivity.this);
            mFingerHelper.init();
            mFingerHelper.setAutherCallBack(new FingerAutherCallBack() {
                @Override
                public boolean onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // The dialog shows the success text and is then closed 200 ms later by
                    // delayThingOpen.
                    if (mDialog != null && mDialog.isVisible()) {
                        try {
                            mDialog.setSuccessMessage(getString(R.string.finger_login_vertify_success));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        delayThingOpen(mDialog);
                    }

                    FingerprintManagerCompat.CryptoObject cryptoObject = result.getCryptoObject();
                    // Without a CryptoObject nothing is signed and no request is sent, yet true is
                    // still returned, so the helper's own stop-or-toast branch is skipped.
                    if (cryptoObject != null) {
                        signature = result.getCryptoObject().getSignature();
                        // Clearing the cached signature forces vertifyServel to pick a new random
                        // and sign again for this scan; code resubmissions from the second-factor
                        // dialog reuse that cached pair until the next scan.
                        signResult = null;
                        if (GA_GA.equalsIgnoreCase(GA_STATUS)) {
                            showAlert(signature, GA_GA);
                        } else if (GA_IMAGE.equalsIgnoreCase(GA_STATUS)) {
                            // Passes "image", which vertifyServel turns into the "captcha" form
                            // field.
                            showAlert(signature, "image");
                        } else {
                            vertifyServel(signature);
                        }
                    }
                    return true;
                }

                @Override
                public void onError(CharSequence errString) {
                    try {
                        if (mDialog != null && mDialog.isVisible()) {
                            mDialog.setErrorMessage(errString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Loads the private key and initialises the Signature for signing; false when the key
            // is missing or permanently invalidated, in which case fingerprint login is switched
            // off and the user is sent to LoginActivity.
            boolean initCipher = mFingerHelper.geInitCipher();
            if (!initCipher) {
                ToastUtil.updateUI(activity, getString(R.string.finger_login_need_reopen));
                // Clearing the flag makes later launches skip fingerprint login until it is turned
                // on again.
                UserHelper.getInstance().setIsZhiWen("");
                openLogin();
                finish();
                return;
            }

        }

        // Maps the stored value "1" to GA_GA, "2" to GA_IMAGE, and "3" or anything else to GA_NO.
        switch (UserHelper.getInstance().getNeedGa()) {
            case "1": {
                GA_STATUS = GA_GA;
            }
            break;
            case "2": {
                GA_STATUS = GA_IMAGE;
            }
            break;
            case "3":
            default: {
                GA_STATUS = GA_NO;
            }
            break;
        }
        openFingFragmentDialog();
    }

    /**
     * GA_STATUS holds one of these three values.
     */
    public static final String GA_GA = "ga";
    public static final String GA_IMAGE = "captcha";
    public static final String GA_NO = "hide";
    /**
     * Starts as GA_NO, so a scan before either source sets it sends no second-factor field.
     */
    private String GA_STATUS = GA_NO;

    private void showAlert(final Signature signature, String type) {


        // The type also serves as the fragment tag; onCommit forwards the type the dialog reports,
        // plus the codes, with no extra params.
        mGaFragmentDialog = FingerGaFragmentDialog.newInstance(type);
        mGaFragmentDialog.setCallBack(new FingerGaFragmentDialog.CodeCallBack() {
            @Override
            public void onCommit(String type,String codes) {
                vertifyServel(signature, type,codes,null);
            }
        });
        mGaFragmentDialog.show(getSupportFragmentManager(), type);
    }

    /**
     * 指纹验证通过，服务认证
     *
     * @param signature
     */
    private void vertifyServel(Signature signature) {
       // Empty type and value add no second-factor field to the request.
       vertifyServel(signature,"","",null);
    }

    /**
     * Base64 signature cached across submissions; while non-empty, vertifyServel reuses it and
     * mRandom instead of signing again.
     */
    String signResult;

    /**
     * Random value that was signed into signResult; it is sent as "random" so the server sees the
     * same number that was signed.
     */
    long mRandom;

    /**
     * Signs "account=<email>&random=<n>&scontent=<stored finger_open_data>" (for example, random
     * -42 gives "...&random=-42&scontent=..."), then posts email, random, signature and version
     * code, plus any second-factor field, to the fingerprint login endpoint.
     */
    private void vertifyServel(Signature signature,String type,String value,Map<String,String> params) {

        String email = UserHelper.getInstance().getAccount();
        String url = "/ajax/user/fplogin";
        String scontent = ShareUtil.getString("finger_open_data");

        try {
            if(TextUtils.isEmpty(signResult)){
                SecureRandom random = new SecureRandom();
                mRandom = random.nextLong();

                StringBuilder builder = new StringBuilder();
                builder.append("account=");
                builder.append(email);
                builder.append("&");
                builder.append("random=");
                builder.append(mRandom);
                builder.append("&");

                builder.append("scontent=");
                builder.append(scontent);
                String signatureStr = builder.toString();
                // getBytes uses the platform default charset, so the server must rebuild the text
                // with the same bytes.
                signature.update(signatureStr.getBytes());
                byte[] sign = signature.sign();
                // Base64.DEFAULT wraps lines and ends with a newline, so the sent signature text
                // contains line breaks.
                signResult = Base64.encodeToString(sign, Base64.DEFAULT);
            }

            Map<String, String> maps = new HashMap<>();
            maps.put("email",email);
            maps.put("random",mRandom+"");
            maps.put("signResult",signResult);
            maps.put("versioncode",AppUtil.getVersionCode(activity)+"");
            // "ga" becomes the "ga" field, "image" becomes "captcha", and "gt" merges the params
            // map; any other type, including "", adds nothing.
            if (GA_GA.equals(type)) {
                maps.put("ga", value);
            } else if ("image".equals(type)) {
                maps.put("captcha", value);
            }else if(TextUtils.equals(type,"gt")){
                maps.putAll(params);
            }

            // Shown only after signing succeeds, and dismissed first thing in the callback, even
            // when the result is null.
            progressDialogShow();
            String apiUrl = "https://api.coinbroker.example" + url;
            HttpUtil.AsyncPostRequest(activity, apiUrl, maps, new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {
                    progressDialogDismiss();
                    if (null == result) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // On failure the image code is refreshed and the server message is shown;
                        // only data "-100" then disables fingerprint login and opens
                        // LoginActivity, while other failures leave the code dialog open for
                        // another try with the cached signature.
                        if (status != 1) {
                            //刷新验证码
                            if (null != mGaFragmentDialog) {
                                mGaFragmentDialog.changImageCode();
                            }

                            String msg = jsonObject.getString("msg");
                            final String data = jsonObject.getString("data");
                            BoxAlertDialog.getAlertDialog(activity, getString(R.string.box_alert_tilte), msg, getString(R.string.box_alert_positive_name))
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if ("-100".equals(data)) {
                                                if (null != mGaFragmentDialog) {
                                                    mGaFragmentDialog.dismiss();
                                                }
                                                UserHelper.getInstance().setIsZhiWen("");
                                                openLogin();
                                                finish();
                                            }
                                        }
                                    });
                        } else {
                            try {
                                if (null != mDialog && mDialog.isVisible()) {
                                    mDialog.dismiss();
                                }
                                if (null != mGaFragmentDialog) {
                                    mGaFragmentDialog.dismiss();
                                }
                                // Marked as logged in before the user fetch, and marked again in
                                // both branches below.
                                UserHelper.getInstance().setLogin();
                                ToastUtil.updateUI(activity, getResources().getString(R.string.finger_login_success));

                                String userUrl = "https://api.coinbroker.example" + "/ajax/user/user";
                                HttpUtil.AsyncGetRequest(activity, userUrl, new HttpCallBack() {
                                    @Override
                                    public void httpCallBack(String user_result) {
                                        // Auth "1" finishes at once; otherwise a not-authenticated
                                        // alert is shown and the same finish happens only after
                                        // its button is tapped.
                                        UserBean userBean = new Gson().fromJson(user_result, UserBean.class);
                                        if (userBean != null && userBean.getData() != null && "1".equals(userBean.getData().getAuth())) {
                                            UserHelper.getInstance().setLogin();
                                            Intent broadcast = new Intent().setAction("LOG");
                                            broadcast.putExtra("msg", "LOGIN");
                                            // This broadcast also reaches dynamicReceiver here,
                                            // which calls finish as well.
                                            sendBroadcast(broadcast);
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            FingerLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                                            finish();

                                        } else {
                                            BoxAlertDialog.getAlertDialog(activity, getString(R.string.login_not_auth), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                                @Override
                                                public void setOnClickListener() {
                                                    UserHelper.getInstance().setLogin();
                                                    Intent broadcast = new Intent().setAction("LOG");
                                                    broadcast.putExtra("msg", "LOGIN");
                                                    sendBroadcast(broadcast);
                                                    Intent intent = new Intent(activity, MainActivity.class);
                                                    FingerLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                                                    finish();
                                                }
                                            });

                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (SignatureException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhiwen_login_ic: {
                // Each tap builds a new dialog instance through openFingFragmentDialog.
                if (TextUtils.isEmpty(UserHelper.getInstance().getIsZhiWen())) {
                    ToastUtil.updateUI(activity, getString(R.string.finger_login_need_open));
                } else {
                    openFingFragmentDialog();
                }
            }
            break;
            case R.id.login_other: {

                openLogin();
            }
            break;
        }
    }

    private void openLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // LOGIN_SHOULD_CHECK_ZHIWEN is passed as false; this method does not finish the screen, so
        // the other-login button leaves it open until a "LOG" broadcast arrives.
        intent.putExtra("LOGIN_SHOULD_CHECK_ZHIWEN", false);
        startActivity(intent);
    }

    private void openFingFragmentDialog() {
        // The dialog gets mFingerHelper, whose callback set in initData reports the scan result
        // back to this screen.
        mDialog = FingerFragmentDialog.newInstance("login");
        mDialog.setFingerHelper(mFingerHelper);
        mDialog.show(getSupportFragmentManager(), "123");
    }


    /**
     * Dismisses after 200 ms, and only if the dialog is still visible, so a dialog already closed
     * by then is left alone.
     */
    private void delayThingOpen(final FingerFragmentDialog dialog) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != dialog && dialog.isVisible()) {
                    dialog.dismiss();
                }
            }
        }, 200);
    }

    /**
     * Asks the server which second factor the account needs. The body is
     * "username=<account>", with the account encoded.
     */
    private void needGa(final String account) {
        // The callback first resets the stored value to "" and GA_STATUS to GA_NO, so a null,
        // unparsable or non-1 status answer means no second factor; with status 1, data "1" maps
        // to GA_GA, "2" to GA_IMAGE and anything else to GA_NO.
        String url = "/ajax/user/ajaxgacaptcha";
        StringBuilder builder = new StringBuilder();
        builder.append("username=");
        builder.append(Uri.encode(account));
        String result = builder.toString();
        String apiUrl = "https://api.coinbroker.example" + url;
        HttpUtil.AsyncPostRequest(FingerLoginActivity.this, apiUrl, result, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserHelper.getInstance().setNeedGa("");
                FingerLoginActivity.this.GA_STATUS = GA_NO;
                if (null == result) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1)

                    {
                        String data = jsonObject.getString("data");
                        UserHelper.getInstance().setNeedGa(data + "");
                        GA_STATUS = "1".equals(data) ? GA_GA : "2".equals(data) ? GA_IMAGE : GA_NO;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        if(dynamicReceiver!=null){
            // Undoes the registration made in initView.
            unregisterReceiver(dynamicReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Finishes on a "LOG" action with msg "LOGIN", which includes the broadcast this
            // screen sends after its own login succeeds.
            if(action.equals("LOG")){
                String message = intent.getStringExtra("msg");
                if(message.equals("LOGIN")){
                    finish();

                }
            }

        }
    };
}
