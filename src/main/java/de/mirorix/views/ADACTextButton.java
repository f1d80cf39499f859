/*
 * Adds a single-line FontFitTextView centred in the button: bold text, a selector color list, and
 * a starting size taken from the fontfittextview_max dimension. The initial text comes from the
 * Common text attribute when it is set. Subclasses reach the text through the protected textView
 * field.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.alpregio.Villach.R;

/**
 * Button showing a single line of text, optionally preset from the Common styleable attributes.
 */
public class ADACTextButton extends ADACButton {

    protected TextView textView;

    public ADACTextButton(Context context) {
        this(context, null, 0);
    }

    public ADACTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textView = new FontFitTextView(context);
        int padding = DisplayUtils.dpToPx(context, 5);
        // Padding is 5dp on the left, right and bottom, with none at the top.
        textView.setPadding(padding, 0, padding, padding);
        textView.setSingleLine(true);
        textView.setHorizontallyScrolling(true);
        // A single line with horizontal scrolling and END ellipsizing cuts long labels with an
        // ellipsis instead of wrapping them.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColorStateList(context, R.color.list_text_selector));
        textView.setGravity(Gravity.CENTER);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontfittextview_max));
        textView.setTypeface(null, Typeface.BOLD);

        TypedArray commonStyles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Common, 0, 0);
        try {

            String stringValue = commonStyles.getString(R.styleable.Common_common_a_text);
            if (stringValue != null) {
                textView.setText(stringValue);
            }
        } finally {
            commonStyles.recycle();
        }
        // The text is centred in wrap-content size; ADACIconButton later changes this gravity to
        // the bottom.
        addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    }

    public void setText(String text) {
        textView.setText(text);
    }
}
