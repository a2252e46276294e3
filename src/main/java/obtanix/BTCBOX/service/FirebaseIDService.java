/*
 * Logs the Firebase instance ID token at debug level each time Firebase reports a token refresh;
 * nothing here stores or sends the token.
 */
package obtanix.BTCBOX.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void onTokenRefresh() {
        String tokenId = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Token: " + tokenId);
    }
}
