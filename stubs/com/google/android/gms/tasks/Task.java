// Plain stand-in for the Google Play services Tasks API (com.google.android.gms.tasks), which can't be had here.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already finished; listeners are called on the main thread, after the caller returns. */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
