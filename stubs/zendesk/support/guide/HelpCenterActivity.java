// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.support.guide;

import zendesk.StandInSupportActivity;

/** The "Help center" support screen: builder().show(context) opens the stand-in screen for it. */
public class HelpCenterActivity {
    public static StandInSupportActivity.Builder builder() {
        return new StandInSupportActivity.Builder("Help center");
    }
}
