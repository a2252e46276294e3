/*
 * Starts MainActivity against the local server and checks its tabs. It covers the market tab's
 * pairs and BTC price, and the home and easy buy-sell tabs opening while signed out. It checks
 * that the trade and user tabs start LoginActivity in their place, and that a signed-in user tab
 * shows the account's email.
 */
package obtanix.BTCBOX;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;

import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.start;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity with its five tabs against the stand-in exchange.
 */
public class MainScreenTest extends AppTestCase {

    @Test
    public void marketTabListsTheCoinsWithPrices() {
        MainActivity main = start();
        // All visible texts, one per line, so the price check below can match a whole line.
        String shown = String.join("\n", Host.visibleTexts(main.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("BTC/JPY"));
        assertTrue(shown, shown.contains("ETH/JPY"));
        // the price the stand-in quotes, in whole yen
        long btc = Math.round(server.state().coins.get("btc").last);
        // Only the first three digits of the rounded price are pinned, followed by exactly four
        // more on a line of their own: for a price of 6,512,346, any seven-digit line starting
        // with 651 matches. (?s) lets .* span lines.
        assertTrue(shown, shown.matches("(?s).*\\n" + String.valueOf(btc).substring(0, 3) + "\\d{4}\\n.*"));
    }

    @Test
    public void openTabsShowAndSignedInTabsAskForLogin() {
        MainActivity main = start();
        // nothing the start-up asks for sends a signed-out device to the login screen
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.main_homepage_item).performClick();
        Host.settle();
        assertVisible(main, "HomeFragment");
        main.findViewById(R.id.ebs_trade_linear).performClick();
        Host.settle();
        assertVisible(main, "easyBuySellFragment");

        for (int tab : new int[]{R.id.main_trade_item, R.id.main_user_item}) {
            main.findViewById(tab).performClick();
            // getNextStartedActivity removes the intent it returns, so each tab's click is checked
            // on its own.
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        }
    }

    @Test
    public void signedInUserTabShowsTheAccount() {
        // The server counts the account as signed in before the start, and setLogin is called on
        // the app's UserHelper before the user tab is clicked, so the click does not open
        // LoginActivity.
        server.state().signedIn = "demo@example.com";
        MainActivity main = start();
        obtanix.BTCBOX.utils.UserHelper.getInstance().setLogin();
        main.findViewById(R.id.main_user_item).performClick();
        Host.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertVisible(main, "UserFragment");
        TextView email = main.findViewById(R.id.email_tv);
        assertEquals("demo@example.com", email.getText().toString());
    }

    private static void assertVisible(MainActivity main, String tag) {
        // Being found by tag is not enough; the fragment must also report a user-visible hint.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.getUserVisibleHint());
    }
}
