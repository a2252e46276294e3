package obtanix.BTCBOX.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.fragment.HangQingVersionTwoFragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a user would: start, open, type, click, dialogs, log-in. */
public final class Screens {

    private Screens() {
    }

    /**
     * The program's start: MainActivity with its first answers handled. The market tab lists a coin
     * only once a coininfo answer is stored; when the first poll's prices were handled before it,
     * the list holds none of the exchange's coins until the next poll, so the start waits for that
     * poll as a user would.
     */
    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        if (ownRow(main, null) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HangQingVersionTwoFragment.REFRESHTIME));
            Host.settle();
        }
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
        type(a.getWindow().getDecorView(), id, text);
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
        click(a.getWindow().getDecorView(), id);
    }

    /** The text of the TextView `id` under root (a row, a fragment's view, a window). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The market tab's row of this pair on the exchange's own platform (the second platform's rows don't open trading). */
    public static View marketRow(MainActivity main, String pair) {
        View row = ownRow(main, pair);
        if (row == null) {
            throw new AssertionError("no row " + pair);
        }
        return row;
    }

    /** The market tab's row of this pair (of any pair when null) on the exchange's own platform, or null. */
    private static View ownRow(MainActivity main, String pair) {
        RecyclerView list = main.findViewById(R.id.fragment_hangqing_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ((pair == null || pair.equals(text(row, R.id.transaction_pair))) && "BTCBOX".equals(text(row, R.id.platform))) {
                return row;
            }
        }
        return null;
    }

    /** Lets the home banner turn, a slide each 5 seconds, until it shows the stand-in's slide `index` of three (0 a page, 1 a PDF). */
    public static void bannerAt(MainActivity main, int index) {
        ViewPager banner = main.findViewById(R.id.lunbotu_vp);
        while (banner.getCurrentItem() % 3 != index) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Host.settle();
        }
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

    /** Scrolls the pull-to-refresh list to its last row and pulls it up: it asks for the next page. */
    public static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        Host.settle();
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 250, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
        Host.settle();
    }

    /** A finger tap on the view (down and up at its centre), for views that listen to touches. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    /** The root view of the window shown last (e.g. a PopupWindow's content). */
    public static View latestWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Taps the shown view with this text, or its nearest clickable ancestor (a list row). */
    public static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    /** Taps the view showing exactly this text (or its nearest clickable parent) under root. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button `id` (e.g. R.id.negativeButton) of the dialog shown last. */
    public static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.settle();
    }

    /** Row `position` of a list as laid out on screen, or null when it is not shown. */
    public static View row(AbsListView list, int position) {
        Host.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps row `position` of a list (its item click listener), as a finger on the row would. */
    public static void clickRow(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    /** Taps row `position` of the list that the popup window shown last holds. */
    public static void popupRow(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        clickRow((AbsListView) popup.getContentView(), position);
    }

    /** In the options picker shown last (the PickerView stand-in), turns the wheel to label and submits. */
    public static void pick(String label) {
        NumberPicker wheel = wheels().get(0);
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(label);
        assertTrue(label + " not in " + Arrays.toString(wheel.getDisplayedValues()), index >= 0);
        pick(index);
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

}
