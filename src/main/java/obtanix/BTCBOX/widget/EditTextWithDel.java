/*
 * An EditText that puts a clear icon in its right compound-drawable slot. A TextWatcher shows the
 * icon whenever the text is non-empty and removes it when empty. onTouchEvent clears the text when
 * a finger lifts over that icon.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右侧显示删除图标，点击图标清空内容。
 */
public class EditTextWithDel extends EditText {

    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Uses a platform drawable, so the icon's look depends on the device's system resources.
        delDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws nothing without bounds. The icon is a square as wide as the
        // text size in pixels: with a 42 px text size, it is 42 × 42.
        delDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText(""), so clearing through the icon also
                // hides it.
                showDel(s.length() > 0);
            }
        });
    }

    private void showDel(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot (index 2) changes; the left, top and bottom drawables are passed
        // back as they were.
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon counts as hit when it is showing and the lift point is inside the rightmost
        // band. With width 600, right padding 20 and a 42 px icon, x must exceed 538. The check
        // uses x only, not y.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
            setText("");
        }
        // The event still goes to super, so focus and cursor handling continue after the clear.
        return super.onTouchEvent(event);
    }
}
