/*
 * Puts one API over two kinds of dialog: an AppCompatDialog with a themed content layout, or a
 * ProgressDialog that shows a message. Callers set width, title and cancelling through the
 * wrapper, then take the real Dialog from getDialog.
 */
package com.zendelix.framework.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;

/**
 * Encapsulates the difference between {@link AppCompatDialog} and {@link ProgressDialog}.
 */
public class DialogWrapper {

    private final Dialog dialog;

    /**
     * The content view is set immediately, so findViewById works right after construction.
     */
    public DialogWrapper(Context context, int theme, int resId) {
        this.dialog = new AppCompatDialog(context, theme);
        dialog.setContentView(resId);
    }

    public DialogWrapper(Context context, int textId) {
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(textId));
        this.dialog = pDialog;
    }

    /**
     * Only widens the window; passing false leaves the width as it was.
     */
    public void setFullWidth(boolean fullWidth) {
        if (fullWidth) {
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public void setTitle(int titleId) {
        dialog.setTitle(titleId);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }

    /**
     * The unchecked cast means a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T> T findViewById(int viewId) {
        return (T) dialog.findViewById(viewId);
    }
}
