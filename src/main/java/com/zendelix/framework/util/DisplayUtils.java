package com.zendelix.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dp and sp into pixels of the context's display.
 */
public class DisplayUtils {

    private final DisplayMetrics metrics;

    private DisplayUtils(Context context) {
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayUtils from(Context context) {
        return new DisplayUtils(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to whole pixels: 12 dp at density 2.625 is 31.5, which becomes 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public float spToPx(float sp) {
        // Not rounded, and scaled by the user's font size setting as well as by density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /** Gives the drawable square bounds of the given dp size, as setCompoundDrawables needs. */
    public static void scaleDrawable(Context context, Drawable drawable, int dp) {
        if (drawable != null) {
            int px = dpToPx(context, dp);
            drawable.setBounds(0, 0, px, px);
        }
    }
}
