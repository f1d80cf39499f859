package com.zendelix.framework.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Wraps an inflated layout and finds its views.
 */
public class DialogViewContainer {

    private final View rootView;

    public DialogViewContainer(View rootView) {
        this.rootView = rootView;
    }

    /** Inflates the layout for the parent without attaching it, as onCreateView needs. */
    public static DialogViewContainer inflate(int layoutId, LayoutInflater inflater, ViewGroup parent) {
        // Passing false applies the parent's layout params without adding the view to it.
        return new DialogViewContainer(inflater.inflate(layoutId, parent, false));
    }

    /** Inflates the layout into the parent; the inflated child becomes the root. */
    public static DialogViewContainer inflate(int layoutId, Context context, ViewGroup parent) {
        // With attach set to true, inflate returns the parent, not the new view.
        LayoutInflater.from(context).inflate(layoutId, parent, true);
        // The new view is the parent's last child, since inflate appends it.
        return new DialogViewContainer(parent.getChildAt(parent.getChildCount() - 1));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The unchecked cast fails only where the result is used as T, not here.
        return (T) rootView.findViewById(id);
    }

    public EditText findEditText(int id) {
        // Throws ClassCastException when the view with that id is not an EditText.
        return (EditText) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }
}
