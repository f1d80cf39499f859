/*
 * The factory stores a string resource id and a cancelable flag in the arguments. onCreateDialog
 * turns these into a progress dialog through DialogWrapper. When the user cancels the dialog, the
 * optional cancel listener is told.
 */
package com.zendelix.framework.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A {@link DialogFragment} showing a progress dialog with a message, which informs a
 * {@link DialogResults.CancelListener} when it is cancelled.
 */
public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(int stringId, boolean cancelable) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", stringId);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    private DialogResults.CancelListener cancelListener;

    public MessageDialogFragment setCancelListener(DialogResults.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "message" argument is a string resource id, which the wrapper resolves with
        // getString.
        DialogWrapper dialog = new DialogWrapper(getActivity(), getArguments().getInt("message"));
        // Touching outside never cancels, so the back key is the only way to cancel, and only when
        // cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(getArguments().getBoolean("cancelable"));
        return dialog.getDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onCancel fires only on a cancel, not on a programmatic dismiss, so the listener hears
        // only about user cancels.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

}
