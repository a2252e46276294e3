// Plain stand-in for Firebase instance-id and messaging, which can't be had here.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

/** Topic subscriptions always succeed; no message will arrive through them. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribed to " + topic);
        return new Task<>(true);
    }
}
