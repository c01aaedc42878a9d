/*
 * A numeric field limited to six characters that hides its own text and cursor and draws six
 * bordered boxes instead, with a dot for each entered digit; onTextChanged redraws on every edit
 * and calls the listener when the length reaches six.
 */
package com.belroria.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Six boxes for a numeric pay password; each typed digit shows as a dot. When the sixth digit
 * is typed the listener gets the whole password.
 */
public class PwdEditText extends AppCompatEditText {
    /**
     * Used both for the length filter and for the box count, so the two always agree.
     */
    private static final int PWD_LENGTH = 6;

    private Paint borderPaint;
    private Paint dotPaint;
    private RectF rect = new RectF();
    private OnInputFinishListener onInputFinishListener;

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    public PwdEditText(Context context) {
        super(context);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        setCursorVisible(false);
        // Long press is turned off, so no long-press menu appears over the hidden text.
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);

        float density = getResources().getDisplayMetrics().density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one dp wide, e.g. 3 px at density 3.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#dddddd"));
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.BLACK);
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.onInputFinishListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The digits themselves are never drawn.
        float half = borderPaint.getStrokeWidth() / 2;
        // Half the stroke is inset on each edge so the outer borders are not clipped; e.g. width
        // 602 px with a 2 px stroke gives half 1 and boxes of (602 - 2) / 6 = 100 px, the first
        // spanning 1 to 101.
        float boxWidth = (getWidth() - half * 2) / PWD_LENGTH;
        float height = getHeight();
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < PWD_LENGTH; i++) {
            float left = half + i * boxWidth;
            rect.set(left, half, left + boxWidth, height - half);
            canvas.drawRect(rect, borderPaint);
            if (i < length) {
                // The dot radius is an eighth of the box's shorter side, e.g. 12.5 px for a box
                // 100 wide and 120 high.
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(boxWidth, height) / 8, dotPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        // The length filter keeps the text at six at most, so this fires each time it reaches six,
        // including after a deletion and a retype.
        if (text.length() == PWD_LENGTH && onInputFinishListener != null) {
            onInputFinishListener.onInputFinish(text.toString());
        }
    }
}
