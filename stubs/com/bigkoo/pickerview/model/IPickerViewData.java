// Small working replacement of Android-PickerView (com.bigkoo.pickerview) for this build.
package com.bigkoo.pickerview.model;

/** An option item that names itself on the wheel; other items are shown with toString(). */
public interface IPickerViewData {
    String getPickerViewText();
}
