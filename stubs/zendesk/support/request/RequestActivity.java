// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.support.request;

import zendesk.StandInSupportActivity;

/** The "New request" support screen: builder().show(context) opens the stand-in screen for it. */
public class RequestActivity {
    public static StandInSupportActivity.Builder builder() {
        return new StandInSupportActivity.Builder("New request");
    }
}
