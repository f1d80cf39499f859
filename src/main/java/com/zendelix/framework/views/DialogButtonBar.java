/*
 * Builds in code a horizontal bar of two borderless buttons placed at the end, and exposes setters
 * for their texts, click listeners and visibility.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The buttons at the bottom of a dialog: negative, then positive, aligned to the end.
 */
public class DialogButtonBar extends LinearLayout {

    private final Button negativeButton;
    private final Button positiveButton;

    public DialogButtonBar(Context context, AttributeSet attrs) {
        // The attributes go to the LinearLayout only; the buttons are created without attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END);
        // Passing the theme's borderlessButtonStyle as the default style attribute gives both
        // buttons the flat dialog look.
        negativeButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        positiveButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // Adding the negative button first places it on the start side of the positive one.
        addView(negativeButton);
        addView(positiveButton);
    }

    public void setPositiveButtonText(int resId) {
        positiveButton.setText(resId);
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void hidePositiveButton() {
        // GONE removes the button from layout, so the other button sits alone at the end.
        positiveButton.setVisibility(GONE);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(GONE);
    }
}
