/*
 * Drives the app's sign-in screens end to end under Robolectric, starting each test from a freshly
 * started MainActivity held in a field and checking the outcome both on screen and in the server
 * state inherited from AppTestCase. Small helpers wrap shared Screens steps in a fixed order: open
 * the login screen from the login request the main screen started, type the credentials, type the
 * captcha and press log in, then hand the result back to the main screen. Tests that write server
 * state directly take the state's lock first, so their writes are ordered with the server's own
 * request handling.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import obtanix.BTCBOX.activities.AuthCodeActivity;
import obtanix.BTCBOX.activities.ForgotPassword;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.RegisterActivity;
import obtanix.BTCBOX.activities.SetTradeActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Screens;
import standin.State;
import standin.Totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.open;
import static obtanix.BTCBOX.host.Screens.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in: log in, register, password-reset mail, mailed identity code and
 * log out, each from MainActivity through the app's own screens against the stand-in exchange.
 */
public class SignInTest extends AppTestCase {

    /**
     * Set by start() and read by every helper that works on the main screen, so start() must run
     * before askLogin, loggedIn, signIn or assertUserTabShows.
     */
    private MainActivity main;

    private void start() {
        main = Screens.start();
    }

    private IntentForResult askLogin() {
        return Screens.askLogin(main);
    }

    private LoginActivity loginScreen() {
        start();
        return open(askLogin().intent, LoginActivity.class);
    }

    private void typeCaptcha(Activity a) {
        Screens.typeCaptcha(server, a);
    }

    /**
     * Leaves the form unsent, so a test can check the form or fill more fields, such as the GA
     * code, before calling submit.
     */
    private static LoginActivity logIn(IntentForResult asked, String email, String password) {
        LoginActivity login = open(asked.intent, LoginActivity.class);
        type(login, R.id.mail_login_et, email);
        type(login, R.id.password_login_et, password);
        return login;
    }

    private void submit(LoginActivity login) {
        // The captcha is typed right before the click, the same order the register, reset and code
        // screens use below.
        typeCaptcha(login);
        click(login, R.id.login_btn);
    }

    private void loggedIn(IntentForResult asked, LoginActivity login) {
        Screens.loggedIn(main, asked, login);
    }

    private void assertUserTabShows(String email) {
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("UserFragment");
        // Passes only when the fragment is attached under its tag and is the page the user sees;
        // the e-mail label is checked after that.
        assertTrue(user != null && user.getUserVisibleHint());
        assertEquals(email, ((TextView) main.findViewById(R.id.email_tv)).getText().toString());
    }

    private void signIn(String email, String password) {
        Screens.logIn(server, main, email, password);
    }

    /** Signed in as the user: the user tab's gear opens the settings. */
    private SettingActivity settings(String email) {
        start();
        // Every account signed in through this helper uses the password "password123".
        signIn(email, "password123");
        assertUserTabShows(email);
        click(main, R.id.option_iv);
        return next(main, SettingActivity.class);
    }

    @Test
    public void logInWithGaCodeOpensTheUserTabWithTheAccount() {
        State.Account demo = server.state().account("demo@example.com");
        // Both GA fields are set under the state's lock, so the server never sees one without the
        // other; with gaBound set, the login form shows the GA field, as the next assertion
        // checks.
        synchronized (server.state()) {
            demo.gaSecret = Totp.newSecret(server.state().random);
            demo.gaBound = true;
        }
        start();
        IntentForResult asked = askLogin();
        LoginActivity login = logIn(asked, "demo@example.com", "password123");
        assertEquals(View.VISIBLE, login.findViewById(R.id.ga_login_et).getVisibility());
        // The code comes from the secret and the current time, so it is computed just before
        // submitting, while it is still current.
        type(login, R.id.ga_login_et, Totp.code(demo.gaSecret, System.currentTimeMillis()));
        submit(login);

        loggedIn(asked, login);
        assertUserTabShows("demo@example.com");
        assertEquals("demo@example.com", server.state().signedIn);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        start();
        LoginActivity login = logIn(askLogin(), "demo@example.com", "wrong-password");
        // The demo account as seeded has no GA bound, so the GA field stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.ga_login_et).getVisibility());
        submit(login);
        assertEquals("The e-mail address or password is wrong.", dialogMessage());
        // A refused login keeps the login screen open and leaves no one signed in on the server.
        assertFalse(login.isFinishing());
        assertNull(server.state().signedIn);
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_textView);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.email_address_register_tv, "new@example.com");
        type(register, R.id.password_register_et, "secret99");
        type(register, R.id.password_repeat_register_tv, "secret99");
        click(register, R.id.ll_rule);
        // The agree button belongs to the rule dialog, not the activity, so it is reached through
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_agree).performClick();
        typeCaptcha(register);
        click(register, R.id.next_register_tvbtn);

        SetTradeActivity trade = next(register, SetTradeActivity.class);
        type(trade, R.id.set_trade_pw, "654321");
        type(trade, R.id.repeate_set_trade_pw, "654321");
        click(trade, R.id.set_trade_pw_btn);
        assertEquals(trade.getString(R.string.login_success_msg), dialogMessage());
        dialogOk();
        assertTrue(trade.isFinishing());
        // The trade password from the second screen is stored on the new account, which the
        // sign-in below then uses.
        assertEquals("654321", server.state().account("new@example.com").tradePassword);

        signIn("new@example.com", "secret99");
        assertUserTabShows("new@example.com");
    }

    @Test
    public void registrationChecksRefuseBadInput() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_textView);
        RegisterActivity r = next(login, RegisterActivity.class);
        // Each press stops at the first failing check, so the test fixes one field at a time in
        // this order: e-mail present, rules agreed, passwords matching, password not empty,
        // length, captcha, then the server's duplicate check.
        click(r, R.id.next_register_tvbtn);
        assertEquals(r.getString(R.string.register_no_eamil), dialogMessage());
        type(r, R.id.email_address_register_tv, "demo@example.com");  // taken: the check on leaving says so
        type(r, R.id.password_register_et, "abc");
        type(r, R.id.password_repeat_register_tv, "abd");
        click(r, R.id.ll_rule);
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_disagree).performClick();
        click(r, R.id.next_register_tvbtn);
        assertEquals(r.getString(R.string.register_no_rule), dialogMessage());
        click(r, R.id.ll_rule);
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_agree).performClick();
        click(r, R.id.next_register_tvbtn);
        assertEquals(r.getString(R.string.password_no_consistency), dialogMessage());
        type(r, R.id.password_register_et, "");
        type(r, R.id.password_repeat_register_tv, "");
        click(r, R.id.next_register_tvbtn);
        assertEquals(r.getString(R.string.password_null), dialogMessage());
        // Five characters fail the length check, while the six typed next pass it.
        type(r, R.id.password_register_et, "abcde");
        type(r, R.id.password_repeat_register_tv, "abcde");
        click(r, R.id.next_register_tvbtn);
        assertEquals(r.getString(R.string.password_lenth_error), dialogMessage());
        type(r, R.id.password_register_et, "abcdef");
        type(r, R.id.password_repeat_register_tv, "abcdef");
        click(r, R.id.next_register_tvbtn);
        assertEquals("キャプチャコードを入力してください", dialogMessage());
        typeCaptcha(r);
        click(r, R.id.next_register_tvbtn);
        assertEquals("This e-mail address is already registered.", dialogMessage());
        // The duplicate refusal keeps the user on the register screen.
        assertNull(shadowOf(r).getNextStartedActivity());

        type(r, R.id.email_address_register_tv, "other@example.com");
        typeCaptcha(r);
        click(r, R.id.next_register_tvbtn);
        SetTradeActivity t = next(r, SetTradeActivity.class);
        // The trade password form checks in this order: repeat field present, then length (five
        // digits fail), then that both fields match.
        type(t, R.id.set_trade_pw, "12345");
        click(t, R.id.set_trade_pw_btn);
        assertEquals(t.getString(R.string.trade_pwd_null), dialogMessage());
        type(t, R.id.repeate_set_trade_pw, "12345");
        click(t, R.id.set_trade_pw_btn);
        assertEquals(t.getString(R.string.password_lenth_error), dialogMessage());
        type(t, R.id.set_trade_pw, "123456");
        click(t, R.id.set_trade_pw_btn);
        assertEquals(t.getString(R.string.password_no_consistency), dialogMessage());
        // The account is absent from the server state while its trade password step is unfinished.
        assertNull(server.state().account("other@example.com"));
    }

    @Test
    public void forgotPasswordMailsAResetNotice() {
        LoginActivity login = loginScreen();
        click(login, R.id.forget_password_tv);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.forget_email, "demo@example.com");
        typeCaptcha(forgot);
        click(forgot, R.id.commit);
        assertEquals(forgot.getString(R.string.forgot_pwd_success), dialogMessage());
        // The reset request leaves exactly one mail for the address in the server's mailbox.
        assertEquals(1, server.state().mails.get("demo@example.com").size());
        dialogOk();
        assertTrue(forgot.isFinishing());
        // Confirming the success dialog closes the reset screen and starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailedIdentityCodeCompletesVerification() {
        SettingActivity setting = settings("pending@example.com");
        assertEquals("ハガキ郵送完了", ((TextView) setting.findViewById(R.id.auth_code)).getText().toString());
        click(setting, R.id.auth_code_ll);
        AuthCodeActivity code = next(setting, AuthCodeActivity.class);
        // The code screen reuses the login layout's mail field id for its code input.
        type(code, R.id.mail_login_et, "135790");
        typeCaptcha(code);
        click(code, R.id.login_btn);
        assertTrue(code.isFinishing());
        // Accepting the mailed code changes the account's authsta on the server.
        assertEquals("2", server.state().account("pending@example.com").authsta);
    }

    @Test
    public void logOutReturnsToTheFirstTabAndTheUserTabAsksForLoginAgain() {
        SettingActivity setting = settings("demo@example.com");
        click(setting, R.id.exit);
        assertTrue(setting.isFinishing());
        assertNull(server.state().signedIn);
        // Logging out moves the main pager back to its first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        // The test ends by asking for login from the user tab again, through the same helper used
        // before the first sign-in.
        askLogin();
    }
}
