package de.mirorix.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a view of a screen by its text, as a user looks for it. */
public final class ViewTree {

    private ViewTree() {
    }

    /** The first text view below view, depth first, that shows exactly the text; null if none. */
    public static View find(View view, String text) {
        // text must not be null. A view is tested before its children, and it must show the text
        // exactly, not merely contain it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // A leaf ends the loop at once; the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
