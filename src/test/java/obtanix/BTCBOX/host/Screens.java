package obtanix.BTCBOX.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a user would: start, open, type, click, dialogs, log-in. */
public final class Screens {

    private Screens() {
    }

    /** The program's start: MainActivity with its first answers handled. */
    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return main;
    }

    /** Starts the app and logs in from the user tab (tab 4), which then shows the account. */
    public static MainActivity signedIn(StandInServer server, String email) {
        MainActivity main = start();
        logIn(server, main, email, "password123");
        return main;
    }

    /** Taps the user tab, which asks for login. */
    public static IntentForResult askLogin(MainActivity main) {
        main.findViewById(R.id.main_user_item).performClick();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, asked.requestCode);
        shadowOf(main).clearNextStartedActivities();  // the same start, also listed as a plain one
        return asked;
    }

    /** Logs in through the login screen from the user tab (an unverified account answers the notice). */
    public static void logIn(StandInServer server, MainActivity main, String email, String password) {
        IntentForResult asked = askLogin(main);
        LoginActivity login = open(asked.intent, LoginActivity.class);
        type(login, R.id.mail_login_et, email);
        type(login, R.id.password_login_et, password);
        typeCaptcha(server, login);
        click(login, R.id.login_btn);
        if (!login.isFinishing()) {
            assertEquals(login.getString(R.string.login_not_auth), dialogMessage());
            dialogOk();
        }
        loggedIn(main, asked, login);
    }

    /** Login finished with RESULT_OK: hands the result to MainActivity as Android would. */
    public static void loggedIn(MainActivity main, IntentForResult asked, LoginActivity login) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Host.settle();
    }

    /** Builds the started screen and lets its first requests be answered. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle();
        return activity;
    }

    /** The screen that `from` started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(shadowOf(from).getNextStartedActivity(), type);
    }

    /** Focuses the field (the one focused before loses focus) and types into it. */
    public static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
        Host.settle();
    }

    /** Types the code of the captcha image the stand-in drew last. */
    public static void typeCaptcha(StandInServer server, Activity a) {
        String code;
        synchronized (server.state()) {
            code = server.state().captcha;
        }
        type(a, R.id.verification_code_textview, code);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.settle();
    }

    /** The message of the BoxAlertDialog shown last. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /** Taps the positive button of the dialog shown last. */
    public static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Host.settle();
    }

    /** Taps row `position` of a list (a screen's or a fragment's). */
    public static void pickRow(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    /** Focuses the field under root (e.g. one fragment's view) and types into it. */
    public static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        field.requestFocus();
        field.setText(text);
        Host.settle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.settle();
    }

    /** Taps the first link (ClickableSpan) in the text. */
    public static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Host.settle();
    }

    /** Drags the list up from its last row and lets go: "load more". */
    public static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        Host.settle();
        float y = pull.getHeight() * 0.8f;
        float top = pull.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (y + top) / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, top, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, top, 0));
        Host.settle();
    }
}
