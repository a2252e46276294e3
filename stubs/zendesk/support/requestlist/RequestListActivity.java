// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.support.requestlist;

import zendesk.StandInSupportActivity;

/** The "Requests" support screen: builder().show(context) opens the stand-in screen for it. */
public class RequestListActivity {
    public static StandInSupportActivity.Builder builder() {
        return new StandInSupportActivity.Builder("Requests");
    }
}
