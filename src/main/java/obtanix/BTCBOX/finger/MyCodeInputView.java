/*
 * Draws a row of rounded cells over an EditText and shows the typed characters one per cell, as
 * glyphs or as filled dots. onTextChanged caches the text and its length and calls invalidate.
 * onDraw then lays out passSize cells, paints a border rect and an inset fill rect for each, and
 * draws the first textLength characters. Styling comes from XML attributes in the two-argument
 * constructor or from setters; the colour and text size setters rebuild the paints through
 * initPain. notCopy turns off long-press, selection and the copy/paste menu.
 */
package obtanix.BTCBOX.finger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import obtanix.BTCBOX.R;

public class MyCodeInputView extends AppCompatEditText {
    /**
     * After the two-argument constructor this is in pixels; the other constructors keep the raw 3.
     */
    private float borderRadius = 3;

    /**
     * Each fill rect is inset from its border rect by this amount on every side, so a padding of p
     * leaves a ring p wide in the border colour.
     */
    private float defaultPadding = 1;

    /**
     * This is the gap between cells; onDraw overwrites it when the view is wider than the cells
     * need.
     */
    private float defaultMargin = 5;

    private Paint borderPaint;

    private Paint contextPaint;
    private Paint textPaint;


    private float textSize = 30;

    /**
     * This is the number of cells drawn.
     */
    private int passSize = 4;

    private int borderColor = 0xff000000;

    private int backgroundColor = 0xffffffff;

    private int textColor = 0xff000000;

    private boolean boldText = true;

    /**
     * When true, the characters are drawn; when false, each character is drawn as a dot.
     */
    private boolean inputType = true;

    /**
     * textContext and textLength are set only in onTextChanged and read in onDraw.
     */
    private String textContext;

    private int textLength;

    public MyCodeInputView(Context context) {
        super(context);
        initPain();
        notCopy();
    }

    public MyCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The dip values scale with screen density, and the sp values also follow the user's font
        // scale.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // These converted values are used as the defaults of the styled attribute reads below.
        borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderRadius, dm);
        defaultPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultPadding, dm);
        defaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultMargin, dm);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        // Each attribute read falls back to the converted default above, or to the same literal
        // default as the field initialiser.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyCodeInputView, 0, 0);
        borderRadius = a.getDimension(3, borderRadius);
        defaultPadding = a.getDimension(5, defaultPadding);
        defaultMargin = a.getDimension(4, defaultMargin);
        textSize = a.getDimension(8, textSize);
        passSize = a.getInteger(9, 4);
        borderColor = a.getColor(2, 0xff000000);
        backgroundColor = a.getColor(0, 0xffffffff);
        textColor = a.getColor(7, 0xff000000);
        boldText = a.getBoolean(1, true);
        inputType = a.getBoolean(6, true);
        a.recycle();
        // The paints are built after all attributes are read so they use the styled values.
        initPain();
        notCopy();
    }

    public MyCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPain();
        notCopy();
    }

    private void notCopy(){
        // Turning off long click and selection, and returning false from onCreateActionMode, stops
        // the cut/copy/paste menu from appearing.
        setLongClickable(false);
        setTextIsSelectable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });
    }

    /**
     * The paints copy the field values at the moment this runs. It is called from the
     * constructors and from the colour and text size setters.
     */
    private void initPain(){
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        contextPaint = new Paint();
        contextPaint.setAntiAlias(true);
        contextPaint.setColor(backgroundColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(boldText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // Example: width 400, height 80, 4 cells, margin 10. The cell width is (400 - 30) / 4 =
        // 92.5, but 400 > 320 + 30, so cells become 80 wide. The margin becomes (400 - 320) / 3 in
        // integer division, which is 26.
        float pwidth = ((viewWidth) - (passSize - 1) * defaultMargin) / passSize;
        float pheight = viewHeight;

        // when the view is wider than needed, cells become squares and the margin absorbs the rest
        if(viewWidth > passSize * viewHeight + defaultMargin * (passSize - 1)){
            pwidth = viewHeight;
            defaultMargin = (viewWidth - passSize * viewHeight) / (passSize - 1);
        }

        for (int i = 0; i < passSize; i++) {
            // Cell i runs from i*(margin+width) to that point plus the width, over the full
            // height; the second loop draws the smaller fill rect on top of it.
            RectF rectF = new RectF(i * (defaultMargin + pwidth), 0, i* (defaultMargin + pwidth) + pwidth, pheight );
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderPaint);
        }

        for (int i = 0; i < passSize; i++) {
            RectF rectf = new RectF(i * (defaultMargin + pwidth) + defaultPadding, 0 + defaultPadding, (i* (defaultMargin + pwidth) + pwidth) - defaultPadding, pheight - defaultPadding);
            canvas.drawRoundRect(rectf, borderRadius, borderRadius, contextPaint);
        }

        // ascent is negative, so hg is minus the glyph span. Example: ascent -28 and descent 7
        // give hg -21; hg/2 is -10, so the baseline is 10 px below mid-height and the text is
        // centred.
        float bottomBetween = (viewHeight / 2);

        char[] text = textContext.toCharArray();

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        int hg = (int)(fm.descent + fm.ascent);

        if (inputType) {

            for (int i = 0; i < textLength; i++) {

                // Each glyph is measured separately and shifted by half the unused cell width so
                // it is centred horizontally.
                float textWidth = textPaint.measureText(text, i, 1);


                canvas.drawText(text, i, 1, i * (defaultMargin + pwidth) + (pwidth - textWidth) / 2, (bottomBetween) - (hg / 2), textPaint);
            }
        } else {
            for (int i = 0; i < textLength; i++) {
                // The dot radius is the height divided by ten in integer division (80 gives 8),
                // centred in its cell.
                canvas.drawCircle(i * (defaultMargin + pwidth) + (pwidth) / 2, bottomBetween, viewHeight/10, textPaint);
            }

        }

        // The cursor is moved back to the end after every draw.
        setSelection(textLength);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        textLength = text.toString().length();
        textContext = text.toString();
        invalidate();
    }

    @Override
    public void setSelection(int index) {
        super.setSelection(index);
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public float getDefaultPadding() {
        return defaultPadding;
    }

    public void setDefaultPadding(float defaultPadding) {
        this.defaultPadding = defaultPadding;
        invalidate();
    }

    public float getDefaultMargin() {
        return defaultMargin;
    }

    public void setDefaultMargin(float defaultMargin) {
        this.defaultMargin = defaultMargin;
        invalidate();
    }

    public int getPassSize() {
        return passSize;
    }

    public void setPassSize(int passSize) {
        this.passSize = passSize;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        initPain();
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        initPain();
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        initPain();
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        initPain();
        invalidate();
    }

    public boolean isBoldText() {
        return boldText;
    }

    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
    }

    public boolean isInputType() {
        return inputType;
    }

    /**
     * This takes a boolean, so it overloads TextView's setInputType(int) and does not change the
     * keyboard type.
     */
    public void setInputType(boolean inputType) {
        this.inputType = inputType;
    }
}
