package obtanix.BTCBOX.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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

    /** The wheels of the picker dialog shown last (PickerView), in order. */
    public static List<NumberPicker> wheels() {
        List<NumberPicker> found = new ArrayList<>();
        collectWheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collectWheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Turns the first wheels of the picker shown last to the given values, then taps its submit button. */
    public static void pick(int... values) {
        List<NumberPicker> wheels = wheels();
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        ViewGroup bar = (ViewGroup) ((ViewGroup) wheels.get(0).getParent().getParent()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Host.settle();
    }

    /** Taps the view with this id in the dialog shown last. */
    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.settle();
    }
}
