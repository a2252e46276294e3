// Small working replacement of Android-PickerView (com.bigkoo.pickerview) for this build.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What a builder collected, read by the picker it builds. */
public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;
    public String titleText = "", submitText = "OK", cancelText = "Cancel";
    public int contentTextSizeSp = 18, option1;
    public int bgColor = Color.WHITE, titleBgColor = 0xFFF5F5F5, titleColor = Color.BLACK;
    public int cancelColor = 0xFF057DFF, submitColor = 0xFF057DFF, textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5, outSideColor = 0x60000000;
    public boolean restoreItem, centerLabel = true;
    public Calendar startDate, endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
