/*
 * On each layout, lowers the text size one pixel at a time until the text fits the width inside
 * the padding on one line or reaches the fontfittextview_min dimension. If the text still
 * overflows at that size, the view switches to at most two lines for good and calls the multiline
 * listener once.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;

/**
 * A text view that shrinks its text down to fontfittextview_min to fit one line; text that
 * still does not fit gets two lines, and the listener is told once.
 */
public class FontFitTextView extends TextView {

    public interface MultilineListener {
        void onMultilineChanged();
    }

    private MultilineListener multilineListener;
    private boolean multiline;

    public FontFitTextView(Context context) {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultilineListener(MultilineListener multilineListener) {
        this.multilineListener = multilineListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Once multiline, no more fitting is done, even for new text, and the size is never raised
        // again.
        if (available <= 0 || getText().length() == 0 || multiline) {
            return;
        }
        float min = getResources().getDimension(R.dimen.fontfittextview_min);
        String text = getText().toString();
        float size = getTextSize();
        while (getPaint().measureText(text) > available && size > min) {
            // Math.max keeps the last step from going below min: a size of 20.5 with min 20 ends
            // at 20, not 19.5.
            size = Math.max(min, size - 1);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (getPaint().measureText(text) > available) {
            multiline = true;
            setSingleLine(false);
            setMaxLines(2);
            if (multilineListener != null) {
                multilineListener.onMultilineChanged();
            }
        }
    }
}
