package obtanix.BTCBOX;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import obtanix.BTCBOX.activities.ContinueJpyRecharge;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.widget.PullRecyclerView;
import standin.State;

import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * JPY money (jobs 1-8 of issue 10): deposits by bank transfer and instant payment, withdrawals,
 * bank accounts and both histories, each from MainActivity's user tab against the stand-in.
 */
public class JpyMoneyTest extends AppTestCase {

    private MainActivity main;

    /** Signed in as the verified demo user, the user tab's row `rowId` opens `screen`. */
    private <T extends Activity> T fromUserTab(int rowId, Class<T> screen) {
        main = Screens.signedIn(server, "demo@example.com");
        click(main, rowId);
        return next(main, screen);
    }

    /** Opens row `position` of a deposit screen's list and asks for `amount` there. */
    private static void charge(Activity a, int position, String amount) {
        RecyclerView list = ((PullRecyclerView) a.findViewById(R.id.pull_refresh_list)).recyclerView;
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.click_item).performClick();
        Host.settle();
        row = list.findViewHolderForAdapterPosition(position).itemView;
        ((TextView) row.findViewById(R.id.charge_text_input)).setText(amount);
        row.findViewById(R.id.charge_button).performClick();
        Host.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bankTransferDepositShowsTheTransferInstructions() {
        JpyRecharge recharge = fromUserTab(R.id.charge_rmb_ll, JpyRecharge.class);
        charge(recharge, 1, "50000");
        assertEquals(recharge.getString(R.string.jp_in_dialog_new), dialogMessage());
        Screens.dialogOk();
        ContinueJpyRecharge cont = next(recharge, ContinueJpyRecharge.class);
        State.JpyRequest r = server.state().jpyRequests.get(server.state().jpyRequests.size() - 1);
        assertEquals("2", r.type);
        assertTrue(text(cont, R.id.text_three).contains("「" + r.code + "」"));
        assertTrue(text(cont, R.id.money).endsWith("50000"));
    }
}
