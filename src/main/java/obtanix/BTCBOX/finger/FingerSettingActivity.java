/*
 * Lets the user turn fingerprint unlock on or off with one toggle, and stores the result through
 * UserHelper. Each tap rebuilds the helper and dialog in initFingerHelper. That method checks the
 * hardware, the secure lock screen and the enrolled fingerprints, creates a key when opening, and
 * prepares the cipher. After a successful scan, opening starts FingerAuthenticationActivity with
 * the Base64 public key, while closing removes the key at once. myIntent records which way the
 * next tap goes: it becomes INTENT_CLOSE only when that activity returns RESULT_OK, and
 * INTENT_OPEN again whenever the key is removed.
 */
package obtanix.BTCBOX.finger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;

import java.security.PublicKey;

public class FingerSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The startActivityForResult call in delayThingOpen and the case in onActivityResult both use
     * this value, so the two must stay equal.
     */
    private static final int REQUESTCODE = 11;

    private boolean isSetZhiWen = false;
    private FingerSettingActivity activity;
    private FingerFragmentDialog mDialog;
    private FingerHelperInter mFingerHelper;
    /**
     * INTENT_OPEN and INTENT_CLOSE are the only values stored in myIntent. They choose the dialog
     * tag, whether a key is generated, and which branch a successful scan takes.
     */
    public static int INTENT_OPEN = 1;
    public static int INTENT_CLOSE = -1;
    private ToggleButton zhiwen_tab;
    private int myIntent;
    /**
     * The handler is created on the main thread with the activity, so the delayed dialog work runs
     * on the UI thread; onDestroy drops any posts still pending.
     */
    Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is kept so the anonymous callbacks and runnables can pass the activity as a
        // Context.
        activity = this;
        initView();
        initListener();
        initData();
    }


    protected void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_zhi_wen_setting, null);
        setContentView(view);

        setBackVisible();
        setOption(10);
        zhiwen_tab = view.findViewById(R.id.zhiwen_tab);
        // An empty stored flag starts in open mode with the toggle off; any other value starts in
        // close mode with the toggle on.
        if(UserHelper.getInstance().getIsZhiWen().equals("")){
            setBarTitle(getString(R.string.finger_setting_title));
            isSetZhiWen = false;
            setZhiWenTabState(false);
            myIntent = INTENT_OPEN;
        }else{
            setBarTitle( getString(R.string.finger_setting_title) );
            isSetZhiWen = true;
            setZhiWenTabState(true);
            myIntent = INTENT_CLOSE;
        }

    }

    protected void initListener(){
        zhiwen_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper and dialog are rebuilt on every tap so their mode matches the current
                // myIntent. If a precheck fails, the tap does nothing more.
                boolean initSuccess = initFingerHelper();
                if(!initSuccess) return;
                // ToggleButton flips itself when clicked, so each branch restores the previous
                // state; the toggle changes only when the dialog flow completes.
                if(INTENT_CLOSE == myIntent){
                    setZhiWenTabState(true);
                    mDialog.show(getSupportFragmentManager(), "close");
                }else if(INTENT_OPEN == myIntent){
                    mDialog.show(getSupportFragmentManager(), "open");
                    setZhiWenTabState(false);
                    LogUtil.e("zhiwen_tab", "开启");
                }
            }
        });
    }

    private void setZhiWenTabState(boolean isOn){
        zhiwen_tab.setChecked(isOn);
    }

    protected void initData() {
        // Running the prechecks once at startup reports an unsupported device or changed
        // fingerprints before any tap.
        initFingerHelper();
    }


    @Override
    public void onClick(View v) {

    }

    private boolean initFingerHelper(){
        // Each call creates a new helper and callback. The callback reads mDialog and myIntent
        // when authentication happens, not when it is created.
        mFingerHelper = new FingerPariKeyHelperImpl(activity);
        mFingerHelper.setAutherCallBack(new FingerAutherCallBack(){

            @Override
            public boolean onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // The callback acts only while the dialog is visible; a result that arrives after
                // dismissal returns false.
                if(null != mDialog && mDialog.isVisible()){
                    try{
                        mDialog.setSuccessMessage(getString(R.string.finger_setting_vertify_success));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Opening continues in delayThingOpen and still returns false here. Closing
                    // removes the key immediately and returns true.
                    if(FingerSettingActivity.INTENT_OPEN == myIntent){
                        delayThingOpen(mDialog);
                    }else{
                        try{
                            delayThingClose(mDialog);
                            ToastUtil.updateUI(activity, getString(R.string.finger_setting_close_success) );
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onError(CharSequence errString) {
                try{
                    mDialog.setErrorMessage(errString);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        // The dialog tag is fixed when the dialog is created, so callers rebuild it through this
        // method whenever myIntent changes.
        if(myIntent == INTENT_OPEN){
            mDialog = FingerFragmentDialog.newInstance("open");
        }else{
            mDialog = FingerFragmentDialog.newInstance("close");
        }
        mDialog.setFingerHelper(mFingerHelper);



        // Each failed precheck shows a toast, turns the toggle off, clears the stored flag and
        // returns false, so the tap is ignored.
        if (!mFingerHelper.isHardwareDetected()) {
            ToastUtil.updateUI(activity, getString(R.string.finger_setting_hardvare_not_support));
            zhiwenTabEnable();
            return false;
        }

        if (!mFingerHelper.isKeyguardSecure()) {
            ToastUtil.updateUI(activity, getString(R.string.finger_setting_need_add_system_password));
            zhiwenTabEnable();
            return false;
        }

        if (!mFingerHelper.hasEnrolledFingerprints()) {
            ToastUtil.updateUI(activity, getString(R.string.finger_setting_need_add_system_finger));
            zhiwenTabEnable();
            return false;
        }

        // init runs only after all three prechecks pass, and before key generation and cipher
        // setup.
        mFingerHelper.init();

        // A new key is generated only in open mode; close mode uses the key created when the
        // setting was opened.
        if (myIntent == INTENT_OPEN) {
            try {
                mFingerHelper.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.updateUI(activity,getString(R.string.finger_setting_init_failed_please_retry));
                return false;
            }
        }

        // A false result is reported as changed fingerprints. In close mode the key is removed,
        // the mode switches to open, and the method calls itself to build an open-mode helper and
        // dialog. In both modes the stored flag is cleared, and the method still returns true.
        if (!mFingerHelper.geInitCipher()) {
            ToastUtil.updateUI(activity, getString(R.string.finger_setting_finger_changed_need_reopen));
            if (myIntent == INTENT_CLOSE) {
                myIntent = INTENT_OPEN;
                setZhiWenTabState(false);
                mFingerHelper.removeKey();
                initFingerHelper();
            }
            UserHelper.getInstance().setIsZhiWen("");
            zhiwenTabEnable();
        }

        return true;
    }

    private void delayThingOpen(final FingerFragmentDialog mDialog){
        // After 500 ms the dialog is dismissed. If there is no public key, a toast is shown;
        // otherwise the key's encoded bytes are sent Base64-encoded in the publicKey extra.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                PublicKey publickKey = mFingerHelper.getPublickKey();
                if (null == publickKey) {
                    ToastUtil.updateUI(activity,getString(R.string.finger_setting_open_failed_please_retry_later));
                    return;
                }

                Intent i = new Intent(activity, FingerAuthenticationActivity.class);
                i.putExtra("publicKey", Base64.encodeToString(publickKey.getEncoded(), Base64.DEFAULT));
                startActivityForResult(i , REQUESTCODE);

            }
        }, 500);
    }

    private void delayThingClose(final FingerFragmentDialog mDialog){
        // State is reset right away, before the dismissal is posted: flag cleared, toggle off, key
        // removed, mode set to open, and helper and dialog rebuilt. The runnable dismisses the old
        // dialog passed in, because mDialog already refers to the new one.
        UserHelper.getInstance().setIsZhiWen("");
        setZhiWenTabState(false);
        mFingerHelper.removeKey();
        myIntent = INTENT_OPEN;
        initFingerHelper();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    mDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, 500);
    }

    private void zhiwenTabEnable(){
        // This method turns the toggle off and clears the stored flag; it is used on each precheck
        // failure.
        zhiwen_tab.setChecked(false);
        UserHelper.getInstance().setIsZhiWen("");
    }

    @Override
    protected void onDestroy() {
        // Removing pending runnables stops a dismissal or activity start from running against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK turns the setting on: the toggle goes on, the flag is set to "1", the
        // mode becomes close, and the helper is rebuilt so the next tap closes. Any other result
        // leaves the toggle off.
        if(resultCode == android.app.Activity.RESULT_OK){
            switch (requestCode) {
                case REQUESTCODE: {
                    setZhiWenTabState(true);
                    UserHelper.getInstance().setIsZhiWen("1");
                    myIntent = INTENT_CLOSE;
                    initFingerHelper();
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
