/*
 * Shows a clickable row with a title and an optional second line stacked on the left and a value
 * text on the right. The second line shows the subtext when it is non-empty, otherwise the
 * empty-selection hint, and it is hidden when neither has text. Every setter that changes either
 * value calls updateSubText to work out the second line again.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A clickable row showing a title with the current selection below it and a value at the end.
 * Without a selection the empty-selection hint is shown, if there is one.
 */
public class SelectionButton extends LinearLayout {

    private final TextView titleView;
    private final TextView subTextView;
    private final TextView valueView;
    private String subText;
    private String emptySelectionHint;

    public SelectionButton(Context context) {
        this(context, null);
    }

    public SelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = DisplayUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subTextView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subTextView);
        // A width of zero with weight 1 makes the text column take all the space the value view
        // leaves, which pushes the value to the end.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // android:text may be a resource reference or a literal; a non-zero resource id is
            // resolved first, otherwise the raw value is used.
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            titleView.setText(textRes != 0 ? context.getText(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        // Both values are still null here, so the second line starts hidden.
        updateSubText();
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setSubText(String subText) {
        this.subText = subText;
        updateSubText();
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setEmptySelectionHint(String hint) {
        this.emptySelectionHint = hint;
        updateSubText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The child text views are enabled too, so they draw their own disabled look.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subTextView.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }

    private void updateSubText() {
        // Example: subText "" with hint "None" shows "None"; subText "Red" wins over any hint.
        String shown = subText != null && !subText.isEmpty() ? subText : emptySelectionHint;
        subTextView.setText(shown);
        subTextView.setVisibility(shown != null && !shown.isEmpty() ? VISIBLE : GONE);
    }
}
