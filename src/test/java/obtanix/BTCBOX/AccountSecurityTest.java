/*
 * Drives the account screens in Robolectric against a test server whose account records the
 * assertions read and change. Each test starts from MainActivity and walks from screen to screen
 * with the Screens helpers (click, type, next). It then checks both the text on screen and what
 * the server stored. Helpers here open the settings from the user tab, keep a settings controller
 * to resume after a child screen returns, pick a country code, answer the image-code dialog, and
 * raise the prompt on the market tab. Timed or network work is finished by moving the main
 * looper's clock or by waiting for OkHttp threads to end.
 */
package obtanix.BTCBOX;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zopim.android.sdk.prechat.ZopimChatActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import obtanix.BTCBOX.activities.AboutUsActivity;
import obtanix.BTCBOX.activities.AuthCodeActivity;
import obtanix.BTCBOX.activities.BtcActivity;
import obtanix.BTCBOX.activities.ChangeLogPwActivity;
import obtanix.BTCBOX.activities.ChangeTradePwActivity;
import obtanix.BTCBOX.activities.DeleteAccountActivity;
import obtanix.BTCBOX.activities.GABindActivity;
import obtanix.BTCBOX.activities.GAUnBindActivity;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.KycFormActivity;
import obtanix.BTCBOX.activities.LinkWeActivty;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.MobileJpActivity;
import obtanix.BTCBOX.activities.PDFViewerActivity;
import obtanix.BTCBOX.activities.ResetTradePwdActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.activities.TradePwGetSmsActivity;
import obtanix.BTCBOX.activities.ZendeskActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.SecurityRoutes;
import standin.State;
import standin.Totp;
import zendesk.StandInSupportActivity;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and security: the user tab, the security settings, phone binding, passwords,
 * Google Authenticator, support and the PDF viewer, each from MainActivity against the stand-in.
 */
public class AccountSecurityTest extends AppTestCase {

    private static final String DEMO = "demo@example.com";
    /**
     * Set by each test, or by a helper it calls, and read again by helpers such as gaPrompt and
     * backToSettings.
     */
    private MainActivity main;

    private State.Account demo() {
        // Returns the server's live record, so a field read after an app action reflects what the
        // server stored for that action.
        return server.state().account(DEMO);
    }

    /** Signed in: the user tab's gear opens the security settings. */
    private SettingActivity settings(String email) {
        // Signs in, taps the gear on the user tab, and returns the activity that tap started.
        main = Screens.signedIn(server, email);
        click(main, R.id.option_iv);
        return next(main, SettingActivity.class);
    }

    @Test
    public void userTabShowsTheAccountAndAssets() {
        main = Screens.signedIn(server, DEMO);
        assertEquals(demo().uid, text(main, R.id.uid_tv));
        assertEquals(DEMO, text(main, R.id.email_tv));
        assertEquals("Demo User", text(main, R.id.real_name_tv));
        assertEquals("1050000", text(main, R.id.cny));
        assertEquals(server.state().totalJpy(demo()).toString(), text(main, R.id.total_asset));
        List<String> rows = Host.visibleTexts(main.findViewById(R.id.coin_asset_lin));
        // The list's visible texts hold coin names and four-decimal amounts. The BTC row's 0.5100
        // matches the 0.5 balance plus the 0.01 locked amount that the row passes on below.
        assertTrue(rows.toString(), rows.containsAll(List.of("BTC", "0.5100", "ETH", "2.0000")));

        click(main, R.id.user_invitation_code_tv);
        // Tapping the invitation code copies it to the clipboard and confirms this with a toast.
        assertEquals("DEMO01", clipboard());
        assertEquals("招待コードをコピーしました", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) main.findViewById(R.id.coin_asset_lin)).getChildAt(0).performClick();
        // The first row of the asset list is BTC. Tapping it starts BtcActivity with a "btc"
        // bundle carrying the coin name, balance and locked amount as strings.
        Intent coin = shadowOf(main).getNextStartedActivity();
        assertEquals(BtcActivity.class.getName(), coin.getComponent().getClassName());
        Bundle btc = coin.getBundleExtra("btc");
        assertEquals("btc", btc.getString("ename"));
        assertEquals("0.5", btc.getString("btc_balance"));
        assertEquals("0.01", btc.getString("btc_lock"));
        click(main, R.id.charge_rmb_ll);
        assertStarted(main, JpyRecharge.class);
    }

    /**
     * Reads the text of the first item of the clipboard's primary clip.
     */
    private static String clipboard() {
        ClipboardManager clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void settingsShowTheStatesAndRowsGoWhereTheyShould() {
        SettingActivity settings = settings(DEMO);
        assertEquals("認証完了", text(settings, R.id.real_name_tv));
        assertEquals("認証完了", text(settings, R.id.auth_code));
        assertEquals("未認証", text(settings, R.id.ga_status));
        // The bound-phone status is compared with the string resource instead of a literal.
        assertEquals(settings.getString(R.string.renzheng), text(settings, R.id.bind_mobie_status));
        click(settings, R.id.real_name_certify_ll);
        // On a verified account, the identity row only shows a message instead of opening a form.
        assertEquals("登録情報の変更はPCサイトをご利用ください。", dialogMessage());
        click(settings, R.id.auth_code_ll);
        assertEquals("認証完了いたしました。", dialogMessage());
        assertEquals("オフ", text(settings, R.id.finger_status));
        click(settings, R.id.about_jubi);
        assertStarted(settings, AboutUsActivity.class);
        click(settings, R.id.link_we);
        assertStarted(settings, LinkWeActivty.class);
    }

    @Test
    public void unverifiedAccountIsAskedToVerifyFirst() {
        // Marking the account unverified on the server before signing in makes the app show the
        // unverified state and send the user to the forms.
        server.state().account("pending@example.com").authsta = "0";
        main = Screens.signedIn(server, "pending@example.com");
        assertEquals("本人確認未完了", text(main, R.id.real_name_tv));
        // Charging is blocked with a dialog while verification is incomplete.
        click(main, R.id.charge_rmb_ll);
        assertEquals("本人確認が完了していません", dialogMessage());
        click(main, R.id.option_iv);
        SettingActivity settings = next(main, SettingActivity.class);
        assertEquals("未認証", text(settings, R.id.real_name_tv));
        click(settings, R.id.real_name_certify_ll);
        assertStarted(settings, KycFormActivity.class);
        click(settings, R.id.auth_code_ll);
        assertStarted(settings, AuthCodeActivity.class);
    }

    private static void assertStarted(android.app.Activity from, Class<?> screen) {
        // Pops the next intent started from that activity and checks its target class.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheLoginPassword() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.change_login_pw_ll);
        ChangeLogPwActivity change = next(settings, ChangeLogPwActivity.class);
        type(change, R.id.old_pw_change_login_pw, "password123");
        type(change, R.id.new_pw_change_login_pw, "newpass456");
        type(change, R.id.new_pw_repeate_change_login_pw, "newpass456");
        click(change, R.id.save_pw_change_login_pw_btn);
        assertEquals(change.getString(R.string.pwd_reset_success), dialogMessage());

        // Logs out from the settings, then logs in with the new password; only the server's record
        // of who is signed in is checked.
        click(settings, R.id.exit);
        Screens.logIn(server, main, DEMO, "newpass456");
        assertEquals(DEMO, server.state().signedIn);
    }

    /** A typed '&', '=', '+' or '%' is sent as typed, so the new password logs in. */
    @Test
    public void aNewLoginPasswordWithSymbolsIsKeptAsTyped() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.change_login_pw_ll);
        ChangeLogPwActivity change = next(settings, ChangeLogPwActivity.class);
        type(change, R.id.old_pw_change_login_pw, "password123");
        // Each of these characters would split or change the value if it were put into a form or
        // query string without escaping.
        type(change, R.id.new_pw_change_login_pw, "new&pw=4+5%21");
        type(change, R.id.new_pw_repeate_change_login_pw, "new&pw=4+5%21");
        click(change, R.id.save_pw_change_login_pw_btn);
        assertEquals(change.getString(R.string.pwd_reset_success), dialogMessage());
        assertEquals("new&pw=4+5%21", demo().password);

        click(settings, R.id.exit);
        Screens.logIn(server, main, DEMO, "new&pw=4+5%21");
        assertEquals(DEMO, server.state().signedIn);
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.change_login_pw_ll);
        ChangeLogPwActivity change = next(settings, ChangeLogPwActivity.class);
        type(change, R.id.old_pw_change_login_pw, "wrong-one");
        type(change, R.id.new_pw_change_login_pw, "newpass456");
        type(change, R.id.new_pw_repeate_change_login_pw, "newpass456");
        click(change, R.id.save_pw_change_login_pw_btn);
        // The server's error text is shown as the dialog message unchanged, and the stored
        // password stays the old one.
        assertEquals("The current password is wrong.", dialogMessage());
        assertEquals("password123", demo().password);
    }

    @Test
    public void changeTheTradePassword() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.change_trade_pw_ll);
        ChangeTradePwActivity change = next(settings, ChangeTradePwActivity.class);
        type(change, R.id.old_pw_change_trade_pw, "123456");
        type(change, R.id.new_pw_change_trade_pw, "654321");
        type(change, R.id.new_pw_repeate_change_trade_pw, "654321");
        click(change, R.id.save_pw_change_trade_pw_btn);
        assertEquals(change.getString(R.string.pwd_reset_success), dialogMessage());
        assertEquals("654321", demo().tradePassword);
    }

    @Test
    public void bindAndUnbindGoogleAuthenticator() {
        // A kept controller is needed here, because the test returns to this same SettingActivity
        // twice to check the refreshed status.
        ActivityController<SettingActivity> settings = settingsKept();
        click(settings.get(), R.id.ga_liner);
        GABindActivity bind = next(settings.get(), GABindActivity.class);
        String secret = text(bind, R.id.gaSecret);
        // The secret shown must be the one the server offered this account.
        assertEquals(server.state().gaOffered.get(DEMO), secret);
        ImageView qr = bind.findViewById(R.id.qrCode);
        // The QR image arrives after the screen opens, so the test waits for a drawable before
        // checking the server's record of the last QR content.
        Host.waitUntil(() -> qr.getDrawable() != null);
        assertEquals("otpauth://totp/" + DEMO + "-btcbox.co.jp?secret=" + secret, server.state().lastQr);
        View shown = bind.findViewById(R.id.gaSecret);
        ViewGroup row = (ViewGroup) shown.getParent();
        // The view right after the secret in its row is the copy button.
        row.getChildAt(row.indexOfChild(shown) + 1).performClick();          // "copy"
        assertEquals(secret, clipboard());
        // A code computed from the secret for the current time, so the server accepts it as valid.
        type(bind, R.id.ga_number, Totp.code(secret, System.currentTimeMillis()));
        click(bind, R.id.ga_bind_btn);
        assertTrue(demo().gaBound);
        backToSettings(bind, settings);
        assertEquals("認証完了", text(settings.get(), R.id.ga_status));

        click(settings.get(), R.id.ga_liner);
        GAUnBindActivity unbind = next(settings.get(), GAUnBindActivity.class);
        type(unbind, R.id.ga_number, Totp.code(secret, System.currentTimeMillis()));
        click(unbind, R.id.ga_unbind_btn);
        assertFalse(demo().gaBound);
        backToSettings(unbind, settings);
        assertEquals("未認証", text(settings.get(), R.id.ga_status));
    }

    @Test
    public void wrongGaCodeIsRefused() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.ga_liner);
        GABindActivity bind = next(settings, GABindActivity.class);
        // Picks a code that cannot match: if the current code happens to be 000000 it types
        // 111111, otherwise 000000.
        type(bind, R.id.ga_number, "000000".equals(Totp.code(text(bind, R.id.gaSecret), System.currentTimeMillis())) ? "111111" : "000000");
        click(bind, R.id.ga_bind_btn);
        assertEquals("Enter the correct Google Authenticator code.", dialogMessage());
        assertFalse(demo().gaBound);
    }

    /** The screen went back to the settings (CLEAR_TOP), which resume. */
    private void backToSettings(android.app.Activity from, ActivityController<SettingActivity> settings) {
        // Checks that the screen returned to the settings with CLEAR_TOP. It then pauses and
        // resumes the kept controller so the settings reload their status, and settles the host
        // before anything is read.
        Intent back = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        settings.pause().resume();
        Host.settle();
    }

    @Test
    public void bindAPhoneNumberBySms() {
        // With no phone number on record, both verification rows ask for SMS verification first.
        demo().mobile = "";
        ActivityController<SettingActivity> settings = settingsKept();
        assertEquals("未認証", text(settings.get(), R.id.bind_mobie_status));
        click(settings.get(), R.id.real_name_certify_ll);
        assertEquals("先にSMS認証を行ってください", dialogMessage());
        click(settings.get(), R.id.auth_code_ll);
        assertEquals("先にSMS認証を行ってください", dialogMessage());
        click(settings.get(), R.id.bind_mobie_certify_ll);
        MobileJpActivity bind = next(settings.get(), MobileJpActivity.class);
        pickCountryCode(bind, "+81");
        type(bind, R.id.tel_phone, "08011112222");
        click(bind, R.id.get_phone_bt);
        // Requesting the SMS code first opens the image-code dialog; the code is sent only after
        // it is answered.
        answerCaptcha();
        assertEquals("The code was sent by SMS.", ShadowToast.getTextOfLatestToast());
        // After a send, the button is disabled and shows a 60-second countdown.
        assertEquals("60秒後に再取得", text(bind, R.id.get_phone_bt));
        assertFalse(bind.findViewById(R.id.get_phone_bt).isEnabled());
        // Moving the main looper's clock 61 seconds runs every countdown tick, and the button text
        // returns to its idle label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("認証コードを取得", text(bind, R.id.get_phone_bt));

        // The server keeps the last SMS code it sent, so the test can type the real code.
        type(bind, R.id.input_captcha, server.state().lastSms);
        click(bind, R.id.commit_btn);
        assertEquals("The phone number is bound.", dialogMessage());
        assertEquals("08011112222", demo().mobile);
        assertEquals("+81", demo().mobilePrefix);
        // The status is read only after a resume, because the settings refresh it then.
        settings.pause().resume();
        assertEquals("認証済み", text(settings.get(), R.id.bind_mobie_status));
    }

    /** Taps the country code and picks the row with that code in the popup list. */
    private static void pickCountryCode(android.app.Activity a, String code) {
        click(a, R.id.country_code_ll);
        ListView list = Screens.latestWindow().findViewById(R.id.ppw_bank_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // performItemClick fires the list's item click listener as a tap on row i would; the
            // code shown in each row is matched exactly.
            if (code.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // The chosen code must appear in the screen's country code field after the pick.
        assertEquals(code, ((TextView) a.findViewById(R.id.country_code_tv)).getText().toString());
    }

    /** Types the image code into the captcha dialog and confirms it. */
    private void answerCaptcha() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.verification_code_textview)).setText(server.state().captcha);
        d.findViewById(R.id.positiveButton).performClick();
        Host.settle();
    }

    /** Signed in, the settings opened from the user tab, kept to resume them later. */
    private ActivityController<SettingActivity> settingsKept() {
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.option_iv);
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.settle();
        return settings;
    }

    @Test
    public void resetAForgottenTradePasswordBySms() {
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.change_trade_pw_ll);
        ChangeTradePwActivity change = next(settings, ChangeTradePwActivity.class);
        click(change, R.id.forget_trade_pw_tv);
        TradePwGetSmsActivity sms = next(change, TradePwGetSmsActivity.class);
        pickCountryCode(sms, "+81");
        type(sms, R.id.tel_phone, "09012345678");
        click(sms, R.id.get_phone_bt);
        // The reset flow asks for the image code twice: once before the SMS is sent and again when
        // the new trade password is submitted.
        answerCaptcha();
        assertEquals("The code was sent by SMS.", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.input_captcha, server.state().lastSms);
        click(sms, R.id.commit_btn);

        ResetTradePwdActivity reset = next(sms, ResetTradePwdActivity.class);
        type(reset, R.id.reset_trade_pw_text1, "246810");
        type(reset, R.id.reset_trade_pw_text2, "246810");
        click(reset, R.id.reset_trade_pw_commit);
        answerCaptcha();
        assertEquals("The trade password was reset.", ShadowToast.getTextOfLatestToast());
        assertEquals("246810", demo().tradePassword);
        // After a successful reset, the app goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerTheSetUpGaPromptOnTheMarketTab() {
        // An empty flag on the server makes the market tab show the prompt after sign-in.
        demo().gaNag = "";
        main = Screens.signedIn(server, DEMO);

        gaPrompt().findViewById(R.id.positiveButton).performClick();   // later
        Host.settle();
        // "Later" closes the prompt and leaves the server flag empty.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GA_PROMPT));
        assertEquals("", demo().gaNag);

        gaPrompt().findViewById(R.id.negativeButton).performClick();   // set up now
        Host.settle();
        assertEquals(GABindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // "Set up now" opens the bind screen and stores "2" on the server.
        assertEquals("2", demo().gaNag);

        // Clears the flag while holding the state's monitor, so the write is not interleaved with
        // other code that locks the same state.
        synchronized (server.state()) {
            demo().gaNag = "";
        }
        View prompt = gaPrompt();
        ((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(true);
        TextView link = prompt.findViewById(R.id.closeId);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        link.performClick();                                                  // not setting it up
        Host.settle();
        // Closing with the checkbox ticked stores "3", and switching tabs afterwards no longer
        // brings the prompt up.
        assertEquals("3", demo().gaNag);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GA_PROMPT));
        click(main, R.id.main_user_item);
        click(main, R.id.main_hangqing);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GA_PROMPT));
    }

    /**
     * The tag under which MainActivity adds the prompt fragment.
     */
    private static final String GA_PROMPT = "StopChargeRemindDialog";

    /** From the user tab, the market tab shows the GA prompt. */
    private View gaPrompt() {
        // Switching to the user tab and back to the market tab triggers the prompt check. The
        // dialog must be showing, and its content view is returned for the test to tap.
        click(main, R.id.main_user_item);
        click(main, R.id.main_hangqing);
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(GA_PROMPT);
        assertTrue(prompt.getDialog().isShowing());
        return prompt.getView();
    }

    @Test
    public void contactSupport() {
        String form = "https://support.tradeapp.example/hc/ja/requests/new";
        // Registers an activity that resolves the support form's ACTION_VIEW intent, so the app
        // finds a handler and starts it.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(form));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        SettingActivity settings = settings(DEMO);
        click(settings, R.id.link_we);
        LinkWeActivty support = next(settings, LinkWeActivty.class);

        click(support, R.id.tel_btn);
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent only fills in the number; it does not place a call.
        assertEquals("tel:03-0000-0000", dial.getDataString());
        click(support, R.id.email_btn);
        assertEquals(form, shadowOf(support).getNextStartedActivity().getDataString());
        click(support, R.id.line_btn);
        assertEquals("http://line.me/ti/p/example-id", shadowOf(support).getNextStartedActivity().getDataString());

        click(support, R.id.tv_kefu);
        ZendeskActivity zendesk = next(support, ZendeskActivity.class);
        // Parallel arrays: tapping rows[i] must start screens[i], whose visible texts include
        // names[i].
        int[] rows = {R.id.ll_zendesk_chat, R.id.ll_zendesk_support, R.id.ll_zendesk_list, R.id.ll_zendesk_help_center};
        Class<?>[] screens = {ZopimChatActivity.class, StandInSupportActivity.class, StandInSupportActivity.class, StandInSupportActivity.class};
        String[] names = {"Chat", "New request", "Requests", "Help center"};
        for (int i = 0; i < rows.length; i++) {
            click(zendesk, rows[i]);
            // asSubclass turns the Class<?> into the Activity type that next expects.
            android.app.Activity shown = next(zendesk, screens[i].asSubclass(android.app.Activity.class));
            assertTrue(Host.visibleTexts(shown.getWindow().getDecorView()).contains(names[i]));
        }

        click(support, R.id.delete_account);
        DeleteAccountActivity delete = next(support, DeleteAccountActivity.class);
        click(delete, R.id.delete_account_btn);
        assertEquals(form, shadowOf(delete).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPdfTheServerDoesNotHaveKeepsTheRetryButton() {
        main = Screens.start();
        // A file the server does not have; the download fails and the viewer keeps the retry row
        // visible.
        PDFViewerActivity.start(main, "https://appapi.exchange.example/index/index/nofile", "PDF");
        PDFViewerActivity viewer = next(main, PDFViewerActivity.class);
        // Waits until no thread whose name starts with "OkHttp https" is alive, so the download
        // call has finished before the row is checked.
        Host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp https")));
        Host.settle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfviewer_down_item).getVisibility());
    }

    @Test
    public void viewAPdfAndRetryAfterAFailedDownload() throws Exception {
        main = Screens.start();
        click(main, R.id.main_homepage_item);
        Screens.bannerAt(main, 1);   // the PDF slide
        String port = System.getProperty("https.proxyPort");
        // Binding port 0 yields a free port, and closing it right away leaves a port that refuses
        // connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        PDFViewerActivity viewer;
        try {
            // Pointing the HTTPS proxy at the closed port makes the download fail. The old value
            // is put back in the finally block whether or not the steps succeed.
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));   // no network
            View banner = main.findViewById(R.id.lunbotu_vp);
            // A tap on the banner is simulated with a down and an up at the same point.
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            viewer = next(main, PDFViewerActivity.class);
            Host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp https")));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfviewer_down_item).getVisibility());

        click(viewer, R.id.pdfviewer_bt);
        // After the retry with the normal proxy, the download succeeds and the retry row is
        // hidden.
        Host.waitUntil(() -> viewer.findViewById(R.id.pdfviewer_down_item).getVisibility() == View.GONE);
        byte[] served = SecurityRoutes.pdf("guide");
        // The cached file must match the served bytes exactly.
        assertArrayEquals(served, Files.readAllBytes(new File(viewer.getCacheDir(), "pdfview.pdf").toPath()));
        ProgressBar progress = viewer.findViewById(R.id.pdfviewer_pb);
        // The bar's maximum is the size in whole kilobytes, by integer division: a 5000-byte file
        // gives 5000 / 1024 = 4. A full bar shows the download completed.
        assertEquals(served.length / 1024, progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
    }
}
