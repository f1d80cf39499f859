package com.zendelix.framework.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.util.HtmlAssets;

/**
 * A list row with an optional icon, a text and a check indicator at the end. In the Single mode
 * (default) a tap only checks it, like a radio button; in the Multiple mode a tap toggles it.
 */
public class ListButton extends CompoundButton {

    public enum SelectionMode {
        Single,
        Multiple
    }

    private SelectionMode selectionMode = SelectionMode.Single;
    private Drawable icon;

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removes the default check box; the check mark is drawn as the end compound drawable
        // instead.
        setButtonDrawable(null);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // 12 dp for the padding and for the gaps between icon, text and check mark.
        int padding = DisplayUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        // Draws the Single-mode indicator before any mode is set.
        updateDrawables();
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        // Switches between the radio style and the check box style indicator.
        updateDrawables();
    }

    /**
     * Shows the navigation icon of the name: drawable "iconnav_" + name without extension, else
     * the asset of that name.
     */
    public void setIcon(MenuViews.MenuProvider style, String iconName) {
        // Cleared first, so a null or unknown name removes the former icon.
        icon = null;
        if (iconName != null) {
            // Only the last extension is cut: "route.svg" looks up iconnav_route.
            String name = iconName.contains(".") ? iconName.substring(0, iconName.lastIndexOf('.')) : iconName;
            // getIdentifier returns 0 when no such drawable exists.
            int resId = getResources().getIdentifier("iconnav_" + name, "drawable", getContext().getPackageName());
            if (resId != 0) {
                icon = getContext().getDrawable(resId);
            } else {
                // The asset is looked up by the full name, extension included.
                String asset = HtmlAssets.findAsset(getContext(), iconName);
                icon = asset != null ? HtmlAssets.loadDrawable(getContext(), asset) : null;
            }
        }
        if (icon != null) {
            // A 24 dp square, since compound drawables need their bounds set.
            DisplayUtils.scaleDrawable(getContext(), icon, 24);
        }
        updateDrawables();
    }

    @Override
    public void toggle() {
        // In Single mode a tap on a checked button does nothing, so only setChecked(false) or the
        // group unchecks it.
        if (selectionMode == SelectionMode.Multiple || !isChecked()) {
            super.toggle();
        }
    }

    private void updateDrawables() {
        TypedValue indicator = new TypedValue();
        // Takes the theme's own indicator, so the check mark follows the app theme.
        getContext().getTheme().resolveAttribute(selectionMode == SelectionMode.Single
                ? android.R.attr.listChoiceIndicatorSingle : android.R.attr.listChoiceIndicatorMultiple, indicator, true);
        // resourceId is 0 when the attribute is not a resource reference; then no check mark is
        // shown.
        Drawable checkMark = indicator.resourceId != 0 ? getContext().getDrawable(indicator.resourceId) : null;
        if (checkMark != null) {
            // Without bounds a compound drawable is not drawn, so the intrinsic size is set here.
            checkMark.setBounds(0, 0, checkMark.getIntrinsicWidth(), checkMark.getIntrinsicHeight());
        }
        // Relative placement puts the icon at the start and the check mark at the end, swapped in
        // right-to-left layouts.
        setCompoundDrawablesRelative(icon, null, checkMark, null);
    }

    /**
     * Buttons of which one at a time is checked; checking one unchecks the others and reports it.
     */
    public static class ButtonGroup {

        public interface OnSelectionListener {
            void onSelected(ListButton button);
        }

        private final ListButton[] buttons;
        /**
         * May stay null; selections are then only applied, not reported.
         */
        private OnSelectionListener listener;

        public ButtonGroup(ListButton... buttons) {
            this.buttons = buttons;
            for (ListButton button : buttons) {
                // This replaces any listener a button had. A listener set on a button afterwards
                // takes it out of the group.
                button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checked, boolean isChecked) {
                        // Only checking reacts, so the unchecks made by select are ignored here
                        // and cause no recursion.
                        if (isChecked) {
                            select((ListButton) checked);
                        }
                    }
                });
            }
        }

        public void setOnSelectionListener(OnSelectionListener listener) {
            this.listener = listener;
        }

        /** The button at the position of the id in the group; null if there is none. */
        public ListButton findButtonById(int id) {
            // The id is the position in the constructor's order, not a view id: 0 is the first
            // button.
            return id >= 0 && id < buttons.length ? buttons[id] : null;
        }

        private void select(ListButton selected) {
            for (ListButton button : buttons) {
                if (button != selected) {
                    // Unchecking fires the listener with false, which the check above ignores.
                    button.setChecked(false);
                }
            }
            // Reported only when a button changes to checked; checking an already checked button
            // reports nothing.
            if (listener != null) {
                listener.onSelected(selected);
            }
        }
    }
}
