// Small working replacement of Android-PickerView (com.bigkoo.pickerview) for this build.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen index of each option level when the picker is confirmed. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
