/*
 * Extends the text button with an ImageView that fills the same frame, moving the text to the
 * bottom and drawing it in normal weight. The icon comes from the Common icon attribute wrapped in
 * ItemIcon. The displayText attribute, false by default, sets whether the text shows, and each
 * case uses different icon padding.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.helper.ItemIcon;

/**
 * Button with an icon and an optional text below it.
 */
public class ADACIconButton extends ADACTextButton {

    protected ImageView iconView;

    public ADACIconButton(Context context) {
        this(context, null, 0);
    }

    public ADACIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast holds because ADACTextButton adds textView with FrameLayout.LayoutParams.
        // Bottom gravity keeps the label below the icon area.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        textView.setTypeface(null, Typeface.NORMAL);

        iconView = new ImageView(getContext());

        TypedArray commonStyles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Common, 0, 0);
        TypedArray adacIconButtonStyles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdacIconButton, 0, 0);

        try {

            Drawable appIcon = commonStyles.getDrawable(R.styleable.Common_common_h_icon);
            if (appIcon != null) {
                iconView.setImageDrawable(new ItemIcon(appIcon));
            }
            // This is called before the icon is added to the view, which works because it only
            // changes iconView padding and text visibility.
            setDisplayTextEnabled(adacIconButtonStyles.getBoolean(R.styleable.AdacIconButton_adacicon_displayText, false));
        } finally {
            commonStyles.recycle();
            adacIconButtonStyles.recycle();
        }
        // Added after textView, so the icon is drawn on top of it and fills the whole frame.
        addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


    }

    /**
     * Uses 10dp on the sides, 12dp at the top and 26dp at the bottom, which leaves room for the
     * bottom-aligned text under the icon.
     */
    protected void applyIconPadding() {
        int space = DisplayUtils.dpToPx(getContext(), 10);
        int topOffset = DisplayUtils.dpToPx(getContext(), 12);
        iconView.setPadding(space, topOffset, space, DisplayUtils.dpToPx(getContext(), 26));
    }

    public void setColoredImage(ItemIcon icon) {
        iconView.setImageDrawable(icon);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    /**
     * Hiding the text uses GONE and an even 15dp padding on every side, so the icon sits centred
     * with no text space kept free.
     */
    public void setDisplayTextEnabled(boolean enabled) {
        if (enabled) {
            textView.setVisibility(View.VISIBLE);
            applyIconPadding();
        } else {
            textView.setVisibility(View.GONE);

            int padding = DisplayUtils.dpToPx(getContext(), 15);
            iconView.setPadding(padding, padding, padding, padding);
        }
    }
}
