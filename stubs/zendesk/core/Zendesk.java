// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.core;

import android.util.Log;

/** Holds the identity that the support screens would use. */
public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
        Log.d("Zendesk", "identity: " + identity);
    }
}
