/*
 * Builds every dialog from its arguments bundle: an optional title, a content layout supplied by
 * the subclass, and an optional bar with positive and negative buttons. Arguments must be set
 * before the dialog is created, because each option is read from them. The subclass layout is
 * inflated and passed to bindViews before the buttons are wired. A button click first runs the
 * matching subclass callback and then dismisses the dialog. hasTitle and hasPositiveButton read
 * the same keys, so subclasses can use them while binding.
 */
package com.zendelix.framework.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendelix.framework.R;
import com.zendelix.framework.views.DialogButtonBar;
import com.zendelix.framework.views.DialogViewContainer;

/**
 * Base {@link DialogFragment} with an optional title, a custom content view and an optional button bar.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing keys read as 0, null or false, so an unset option simply hides its part of the
        // dialog.
        int titleId = getArguments().getInt("title_id");
        CharSequence title = getArguments().getCharSequence("title");
        int positiveButton = getArguments().getInt("positive_button");
        CharSequence positiveButtonText = getArguments().getCharSequence("positive_button_text");
        int negativeButton = getArguments().getInt("negative_button");
        boolean cancelable = getArguments().getBoolean("cancelable");
        boolean cancelableOnTouchOutside = getArguments().getBoolean("cancelable_on_touch_outside", false);
        boolean fullscreen = getArguments().getBoolean("fullscreen");

        // A positive button counts as present with either a resource id or literal text, but a
        // negative button needs a non-zero resource id.
        boolean hasPositiveButton = hasPositiveButton();
        boolean hasNegativeButton = negativeButton != 0;
        boolean hasDialogButtons = hasPositiveButton || hasNegativeButton;

        final DialogWrapper dialog = new DialogWrapper(getContext(), R.style.AppThemeDialogNoTitle, R.layout.custom_dialog_fragment);
        dialog.setFullWidth(fullscreen);

        boolean hasTitle = hasTitle();
        TextView titleView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            // A positive title id is shown as a string resource; otherwise the literal title text
            // is shown.
            if (titleId > 0) {
                titleView.setText(titleId);
            } else {
                titleView.setText(title);
            }
        }

        final FrameLayout rawContainer = (FrameLayout) dialog.findViewById(R.id.custom_view_container);
        // The container is created before bindViews runs, and the same container is later passed
        // to the click callbacks, so a subclass can read state from its views at click time.
        final DialogViewContainer viewContainer = DialogViewContainer.inflate(getLayoutResId(), getContext(), rawContainer);
        bindViews(viewContainer);

        DialogButtonBar buttonBar = (DialogButtonBar) dialog.findViewById(R.id.dialog_button_bar);
        buttonBar.setVisibility(hasDialogButtons ? View.VISIBLE : View.GONE);
        if (hasDialogButtons) {
            if (hasPositiveButton) {
                // When both are set, the resource id takes priority over the literal text.
                if (positiveButton != 0) {
                    buttonBar.setPositiveButtonText(positiveButton);
                } else {
                    buttonBar.setPositiveButtonText(positiveButtonText);
                }
                buttonBar.setPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so views such as a check box can still
                        // be read.
                        onPositiveClicked(viewContainer);
                        dismiss();
                    }
                });
            } else {
                buttonBar.hidePositiveButton();
            }

            if (hasNegativeButton) {
                buttonBar.setNegativeButtonText(negativeButton);
                buttonBar.setNegativeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegativeClicked(viewContainer);
                        dismiss();
                    }
                });
            } else {
                buttonBar.hideNegativeButton();
            }
        }

        // The fragment's cancelable flag governs the back key, while touch-outside cancelling is
        // set separately on the dialog itself.
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

        return dialog.getDialog();
    }

    /**
     * Called when the positive button has been clicked.
     *
     * @param container container to access the child views
     */
    protected void onPositiveClicked(DialogViewContainer container) {

    }

    /**
     * Called when the negative button has been clicked.
     *
     * @param container container to access the child views
     */
    protected void onNegativeClicked(DialogViewContainer container) {

    }

    /**
     * Uses the same rule as onCreateDialog: a non-zero id or non-null text means a title is shown.
     */
    protected final boolean hasTitle() {
        return getArguments().getInt("title_id") != 0 || getArguments().getCharSequence("title") != null;
    }

    /**
     * Uses the same rule as onCreateDialog: either a non-zero id or non-null text counts as a
     * positive button.
     */
    protected final boolean hasPositiveButton() {
        return getArguments().getInt("positive_button") != 0 || getArguments().getCharSequence("positive_button_text") != null;
    }

    /**
     * Implementation should bind and store their views within this method
     *
     * @param container container to access the child views
     */
    protected abstract void bindViews(DialogViewContainer container);

    @LayoutRes
    protected abstract int getLayoutResId();

}
