/*
 * Drives fingerprint log-in end to end under Robolectric, checking both the screens and the server
 * state reached through server.state(). The @Before hook gives every test a fingerprint-capable
 * device, and the tests then change that device or the server record. The helpers build on each
 * other: signIn sets the session on both sides, switchOn runs toggle, sensor touch and password
 * confirmation, and onAndSignedOut does both and then logs out. fingerLogin walks from the user
 * tab to FingerLoginActivity. The device's key is read from the AndroidKeyStore entry under ALIAS
 * and compared with the key the server holds.
 */
package obtanix.BTCBOX;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Base64;

import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.finger.FingerAuthenticationActivity;
import obtanix.BTCBOX.finger.FingerLoginActivity;
import obtanix.BTCBOX.finger.FingerSettingActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.utils.UserHelper;
import standin.State;
import standin.Totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.start;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint log-in: turned on and off in the security settings, then used to log in, on a device
 * with an enrolled sensor that matches.
 */
public class FingerprintTest extends AppTestCase {

    /**
     * The account that every test signs in as, and whose fingerKey and signed-in state the
     * assertions read.
     */
    private static final String DEMO = "demo@example.com";
    /**
     * Alias of the key pair read from AndroidKeyStore; devicePublicKey reads its certificate and
     * keyNoLongerUsableSendsToPasswordLogin deletes the entry.
     */
    private static final String ALIAS = "obtanix.BTCBOX.fingerprint_authentication_pari_key";

    /**
     * Runs before each test, so deviceWithoutSensorLockOrFingerCannotTurnItOn starts from a
     * capable device and breaks one property at a time.
     */
    @Before
    public void device() {
        Host.fingerprintDevice();
    }

    /**
     * Reaches the setting screens the way a user does, building each next activity from the intent
     * the previous one started, because Robolectric does not launch started activities by itself.
     */
    @Test
    public void turnFingerprintLoginOnAndOff() throws Exception {
        signIn();
        MainActivity main = start();
        main.findViewById(R.id.main_user_item).performClick();
        Host.settle();
        main.findViewById(R.id.option_iv).performClick();
        // Kept as a controller rather than a bare activity, so that pause().resume() can later
        // re-run the resume path that refreshes the status label.
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.settle();
        TextView status = settings.get().findViewById(R.id.finger_status);
        assertEquals("オフ", status.getText().toString());
        settings.get().findViewById(R.id.finger_setting).performClick();
        FingerSettingActivity finger = Robolectric.buildActivity(FingerSettingActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();

        switchOn(finger);
        ToggleButton toggle = finger.findViewById(R.id.zhiwen_tab);
        assertTrue(toggle.isChecked());
        // Switching on registers the device key with the server; both sides are compared as Base64
        // of the encoded public key.
        assertEquals(devicePublicKey(), server.state().account(DEMO).fingerKey);
        settings.pause().resume();
        assertEquals("オン", status.getText().toString());

        // Turning off also needs a sensor touch; later(500) then lets runnables posted with a
        // delay of up to 500 ms run before the toggle is checked.
        toggle.performClick();
        Host.settle();
        Host.touchSensor();
        later(500);
        assertFalse(toggle.isChecked());
        assertEquals("指紋認証ログインを無効にしました", ShadowToast.getTextOfLatestToast());
        // the registered key is gone from the device (a fresh one waits for the next switch-on)
        assertNotEquals(server.state().account(DEMO).fingerKey, devicePublicKey());
        settings.pause().resume();
        Host.settle();
        assertEquals("オフ", status.getText().toString());
    }

    /**
     * The order of the checks matters: each step restores the property broken before it, so
     * exactly one check fails each time, and the toast shows which one fired.
     */
    @Test
    public void deviceWithoutSensorLockOrFingerCannotTurnItOn() {
        signIn();
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        ShadowKeyguardManager lock = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        sensor.setIsHardwareDetected(false);
        refusesToTurnOn("この端末は指紋認証に対応していません");
        sensor.setIsHardwareDetected(true);
        lock.setIsKeyguardSecure(false);
        refusesToTurnOn("端末の設定で画面ロックを設定してください");
        lock.setIsKeyguardSecure(true);
        sensor.setHasEnrolledFingerprints(false);
        refusesToTurnOn("端末の設定で指紋を登録してください");
    }

    /**
     * Builds a fresh FingerSettingActivity with no intent and asserts that the click leaves the
     * toggle unchecked and adds no fragment under the tag "open".
     */
    private void refusesToTurnOn(String toast) {
        FingerSettingActivity setting = Robolectric.buildActivity(FingerSettingActivity.class).setup().get();
        ToggleButton toggle = setting.findViewById(R.id.zhiwen_tab);
        toggle.performClick();
        Host.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertNull(setting.getSupportFragmentManager().findFragmentByTag("open"));
    }

    /**
     * After the touch, the server, the toast and the finishing activity all show the log-in; the
     * second tap on the user tab then starts no activity and shows the account's email instead.
     */
    @Test
    public void logInWithFingerprint() {
        onAndSignedOut();
        MainActivity main = start();
        FingerLoginActivity finger = fingerLogin(main);
        Host.touchSensor();
        Host.settle();
        assertEquals(DEMO, server.state().signedIn);
        assertEquals("ログインしました", ShadowToast.getTextOfLatestToast());
        assertTrue(finger.isFinishing());

        main.findViewById(R.id.main_user_item).performClick();
        Host.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(DEMO, ((TextView) main.findViewById(R.id.email_tv)).getText().toString());
    }

    /**
     * The GA secret and bound flag are set before onAndSignedOut, so the account has them when
     * fingerprint log-in is switched on. The first commit with an empty field must show the prompt
     * toast. The second commit sends the code Totp computes for the current time.
     */
    @Test
    public void accountWithGaAsksForTheCodeAfterTheFinger() {
        State.Account demo = server.state().account(DEMO);
        demo.gaSecret = "JBFHX9CSUMMI2IFV";
        demo.gaBound = true;
        onAndSignedOut();
        FingerLoginActivity finger = fingerLogin(start());
        Host.touchSensor();
        Host.settle();
        // The "ga" fragment appears only after the finger is accepted; the test expects it to
        // exist and would fail with a NullPointerException if it did not.
        android.support.v4.app.Fragment ga = finger.getSupportFragmentManager().findFragmentByTag("ga");
        ga.getView().findViewById(R.id.finger_ga_commit).performClick();
        assertEquals("二段階認証コードを入力してください", ShadowToast.getTextOfLatestToast());

        ((EditText) ga.getView().findViewById(R.id.finger_ga_input))
                .setText(Totp.code(demo.gaSecret, System.currentTimeMillis()));
        ga.getView().findViewById(R.id.finger_ga_commit).performClick();
        Host.settle();
        assertEquals(DEMO, server.state().signedIn);
        assertTrue(finger.isFinishing());
    }

    /**
     * Deleting the entry before FingerLoginActivity is built makes the toast appear during setup,
     * with no sensor touch.
     */
    @Test
    public void keyNoLongerUsableSendsToPasswordLogin() throws Exception {
        onAndSignedOut();
        // the device's key is invalidated (e.g. a finger enrolled since)
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded with a null parameter before its entries can be read or
        // deleted.
        store.load(null);
        store.deleteEntry(ALIAS);
        FingerLoginActivity finger = fingerLogin(start());
        assertEquals("指紋情報が変更されました。パスワードでログインし、指紋認証を再設定してください",
                ShadowToast.getTextOfLatestToast());
        assertPasswordLoginInstead(finger);
    }

    /**
     * Replaces the server's key with the public key of an unrelated RSA pair, so the signature
     * made with the device key does not match.
     */
    @Test
    public void signatureTheServerCannotVerifyIsRefused() throws Exception {
        onAndSignedOut();
        KeyPairGenerator other = KeyPairGenerator.getInstance("RSA");
        other.initialize(1024);
        // The write holds the state object's monitor, so it does not interleave with other code
        // that synchronizes on the same object.
        synchronized (server.state()) {
            server.state().account(DEMO).fingerKey =
                    Base64.getEncoder().encodeToString(other.generateKeyPair().getPublic().getEncoded());
        }
        FingerLoginActivity finger = fingerLogin(start());
        Host.touchSensor();
        Host.settle();
        // The first failure keeps the user on the fingerprint screen: no one is signed in and no
        // activity is started.
        assertEquals("Fingerprint verification failed.", dismissAlert());
        assertNull(server.state().signedIn);
        assertNull(shadowOf(finger).getNextStartedActivity());

        // no key registered any more: data -100 turns fingerprint log-in off
        synchronized (server.state()) {
            server.state().account(DEMO).fingerKey = "";
        }
        // Tapping the icon starts another attempt, which the following sensor touch answers.
        finger.findViewById(R.id.zhiwen_login_ic).performClick();
        Host.settle();
        Host.touchSensor();
        Host.settle();
        assertEquals("Fingerprint login is not set up for this account.", dismissAlert());
        assertNull(server.state().signedIn);
        assertPasswordLoginInstead(finger);
    }

    /** Signed in the way a finished password login leaves it. */
    private void signIn() {
        // Sets both the server session and the app's UserHelper, so the two sides agree on who is
        // signed in.
        server.state().signedIn = DEMO;
        UserHelper.getInstance().setAccount(DEMO);
        UserHelper.getInstance().setLogin();
    }

    /** The toggle, a finger on the sensor, then the login password. */
    private void switchOn(FingerSettingActivity setting) {
        setting.findViewById(R.id.zhiwen_tab).performClick();
        Host.settle();
        Host.touchSensor();
        later(500);
        Intent auth = shadowOf(setting).getNextStartedActivity();
        FingerAuthenticationActivity password =
                Robolectric.buildActivity(FingerAuthenticationActivity.class, auth).setup().get();
        ((EditText) password.findViewById(R.id.finger_auth_pw)).setText("password123");
        password.findViewById(R.id.finger_auth_commit).performClick();
        Host.settle();
        assertTrue(password.isFinishing());
        shadowOf(setting).receiveResult(auth, shadowOf(password).getResultCode(), null);
    }

    /** Fingerprint log-in turned on for the demo account, which has logged out since. */
    private void onAndSignedOut() {
        signIn();
        // A fresh setting activity is enough here: switchOn drives the whole switch-on, and then
        // both the server session and UserHelper are cleared.
        switchOn(Robolectric.buildActivity(FingerSettingActivity.class).setup().get());
        server.state().signedIn = null;
        UserHelper.getInstance().logout();
    }

    /** Signed out, the user tab's login screen hands over to the fingerprint log-in. */
    private FingerLoginActivity fingerLogin(MainActivity main) {
        main.findViewById(R.id.main_user_item).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(login.isFinishing());
        Intent finger = shadowOf(login).getNextStartedActivity();
        assertEquals(FingerLoginActivity.class.getName(), finger.getComponent().getClassName());
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, finger).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * An empty getIsZhiWen shows the flag was cleared. The extra is read with a default of true,
     * so the assertion fails both when it is missing and when it is true.
     */
    private static void assertPasswordLoginInstead(FingerLoginActivity finger) {
        assertEquals("", UserHelper.getInstance().getIsZhiWen());
        Intent next = shadowOf(finger).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(LoginActivity.LOGIN_SHOULD_CHECK_ZHIWEN, true));
        assertTrue(finger.isFinishing());
    }

    /** Closes the latest alert with its button and returns its message. */
    private static String dismissAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(R.id.message)).getText().toString();
        alert.findViewById(R.id.positiveButton).performClick();
        // Idling runs whatever the button click posted to the main looper before the caller checks
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static void later(long millis) {
        // Advances the main looper's clock by millis, so delayed runnables that fall due in that
        // span run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getCertificate returns null when the alias has no entry, so this is called only after
     * switchOn has created the key.
     */
    private static String devicePublicKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        return Base64.getEncoder().encodeToString(store.getCertificate(ALIAS).getPublicKey().getEncoded());
    }
}
