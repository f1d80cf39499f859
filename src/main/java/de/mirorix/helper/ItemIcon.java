package de.mirorix.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import de.mirorix.application.MyApplication;

/**
 * The icon of a navigation item or button, wrapping its drawable.
 */
public class ItemIcon extends DrawableWrapper {

    public ItemIcon(Drawable drawable) {
        super(drawable);
    }

    public ItemIcon(int drawableRes) {
        // The drawable is resolved through the application context, so it works where no activity
        // is at hand.
        this(MyApplication.getAppContext().getDrawable(drawableRes));
    }
}
