/*
 * A frame layout that is clickable from construction and whose background shows a translucent dark
 * fill while pressed and stays transparent otherwise. All three constructors lead into the
 * three-argument one.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the ADAC buttons: a clickable frame that darkens while pressed.
 */
public class ADACButton extends FrameLayout {

    public ADACButton(Context context) {
        this(context, null, 0);
    }

    public ADACButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        StateListDrawable background = new StateListDrawable();
        // A state list uses the first entry whose states all match, so the pressed entry must come
        // before the empty catch-all entry.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33000000));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
    }
}
