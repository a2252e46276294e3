// Plain stand-in for the Google Play services Tasks API (com.google.android.gms.tasks), which can't be had here.
package com.google.android.gms.tasks;

/** Told when a task has finished. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
