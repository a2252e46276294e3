// Plain stand-in for Firebase instance-id and messaging, which can't be had here.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * The device token: made once per install and kept in SharedPreferences. getInstance() has no
 * Context, so the application is taken from android.app.AppGlobals.getInitialApplication(); with
 * no application yet the token lasts for this process only.
 */
public class FirebaseInstanceId {
    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        Application app = AppGlobals.getInitialApplication();
        if (app == null) {
            token = newToken();
            return token;
        }
        SharedPreferences prefs = app.getSharedPreferences("standin_firebase_iid", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString("token", token).apply();
            try {
                app.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(app.getPackageName()));
            } catch (RuntimeException e) {
                Log.w("FirebaseInstanceId", "no token service started", e);
            }
        }
        return token;
    }

    private static String newToken() {
        return "standin-" + UUID.randomUUID().toString().replace("-", "");
    }
}
