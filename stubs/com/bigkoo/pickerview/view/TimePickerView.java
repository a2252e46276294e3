// Small working replacement of Android-PickerView (com.bigkoo.pickerview) for this build.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/** A date picker with year, month and day wheels, kept within the range given to the builder. */
public class TimePickerView extends BasePickerView {
    private NumberPicker year, month, day;
    private final Calendar start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : date(1900, 0, 1);
        end = options.endDate != null ? options.endDate : date(2100, 11, 31);
    }

    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    @Override
    void addWheels(LinearLayout row) {
        year = addWheel(row);
        month = addWheel(row);
        day = addWheel(row);
        NumberPicker.OnValueChangeListener limit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit(year.getValue(), month.getValue() - 1, day.getValue());
            }
        };
        year.setOnValueChangedListener(limit);
        month.setOnValueChangedListener(limit);
        Calendar now = Calendar.getInstance();
        limit(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /** Shows y/m/d, moved into the range, with each wheel offering only the values in range. */
    private void limit(int y, int m, int d) {
        Calendar c = date(y, m, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(d, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (c.before(start)) {
            c = (Calendar) start.clone();
        } else if (c.after(end)) {
            c = (Calendar) end.clone();
        }
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        int sy = start.get(Calendar.YEAR), ey = end.get(Calendar.YEAR);
        setRange(year, sy, ey, null, y);
        int firstMonth = y == sy ? start.get(Calendar.MONTH) : 0;
        int lastMonth = y == ey ? end.get(Calendar.MONTH) : 11;
        setRange(month, firstMonth + 1, lastMonth + 1, null, m + 1);
        boolean startMonth = y == sy && m == start.get(Calendar.MONTH);
        boolean endMonth = y == ey && m == end.get(Calendar.MONTH);
        setRange(day, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH),
                null, c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    void submit(View v) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(
                    date(year.getValue(), month.getValue() - 1, day.getValue()).getTime(), v);
        }
    }
}
