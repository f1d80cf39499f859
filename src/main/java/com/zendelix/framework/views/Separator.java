/*
 * Draws a section heading as bold upper-case text with a line along its bottom edge, in the text
 * colour read at construction.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A section header: bold small text over a thin line.
 */
public class Separator extends TextView {

    private final Paint linePaint = new Paint();

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(true);
        int padding = DisplayUtils.dpToPx(context, 8);
        // Top padding is twice the base and bottom padding is half of it, with integer division:
        // 8dp gives 16dp above and 4dp below.
        setPadding(padding, padding * 2, padding, padding / 2);
        linePaint.setColor(getCurrentTextColor());
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving up by half the stroke keeps the whole line inside the view; a line centred on the
        // bottom edge would be half clipped.
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
