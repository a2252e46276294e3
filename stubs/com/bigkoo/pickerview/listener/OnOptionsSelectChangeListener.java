// Small working replacement of Android-PickerView (com.bigkoo.pickerview) for this build.
package com.bigkoo.pickerview.listener;

/** Told each time the user turns a wheel of the options picker. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
