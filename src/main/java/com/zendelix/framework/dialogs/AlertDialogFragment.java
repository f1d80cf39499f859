package com.zendelix.framework.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.framework.R;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.utils.HtmlUtils;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.MenuListBuilder;
import com.zendelix.framework.views.MenuListBuilder.MenuSelectionListener;
import com.zendelix.framework.views.MenuViews.MenuProvider;

import java.util.List;

/**
 * A {@link android.support.v4.app.DialogFragment} showing an alert message plus an optional check-box and item list.
 * <p/>
 * Builder-style factory methods are available in {@link #builder()} to make constructing parameters or instances up a
 * little easier. Once you have an instance, it can be shown using {@link #showDialog(int, FragmentHost)}.
 * <p/>
 * Result codes and any additional information (such as the new state of a check-box or the index of the selected item)
 * will be handled by the {@code handleResult(...)} method of the {@link AlertDialogHandler}, either set with
 * {@link #setHandler(AlertDialogHandler)} or implemented by the attached {@link Context}.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private int requestCode;
    private AlertDialogHandler handler;
    private MenuTree selectedMenuTree;

    /**
     * The handler set through setHandler takes precedence; only without one must the Context
     * implement AlertDialogHandler, or attaching throws.
     */
    @Override
    public void onAttach(@SuppressWarnings("NullableProblems") Context context) {
        super.onAttach(context);
        if (handler == null) {
            try {
                handler = (AlertDialogHandler) context;
            } catch (ClassCastException ex) {
                throw new ClassCastException(context.toString() + " must implement IAlertDialogHandler");
            }
        }
    }

    @Override
    public void onDetach() {
        // Dropping the handler on detach avoids holding the old Context; callbacks after this
        // point are silently skipped.
        handler = null;
        super.onDetach();
    }

    /**
     * The request code is stored even when the host cannot show, so a skipped show leaves no
     * dialog and no result. It is kept in the arguments too, so a recreated dialog reports it.
     */
    public void showDialog(int requestCode, FragmentHost fragmentHost) {
        this.requestCode = requestCode;
        getArguments().putInt("request_code", requestCode);

        if (fragmentHost != null && fragmentHost.canShow()) {
            super.show(fragmentHost.getFragmentManager(), AlertDialogFragment.class.getName());
        }
    }

    /**
     * Change the {@link AlertDialogHandler} handler that will be informed of any interactions with the dialog's
     * controls. If no handler is explicitly set, the {@link Context} the dialog is attached to must implement
     * {@link AlertDialogHandler}.
     *
     * @param handler the new results {@link AlertDialogHandler}
     */
    @SuppressWarnings("UnusedDeclaration")
    public AlertDialogFragment setHandler(AlertDialogHandler handler) {
        this.handler = handler;
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.alert_dialog_view;
    }

    @Override
    protected void bindViews(DialogViewContainer container) {
        int messageId = getArguments().getInt("message_id");
        CharSequence message = getArguments().getCharSequence("message");
        MenuTree menuTree = getArguments().getParcelable("menu_tree");
        boolean showCheckbox = getArguments().getBoolean("show_checkbox");
        boolean checkboxSelected = getArguments().getBoolean("checkbox_selected");
        int checkboxTextId = getArguments().getInt("checkbox_text_id");
        CharSequence checkboxText = getArguments().getCharSequence("checkbox_text");
        boolean supportHtmlMessage = getArguments().getBoolean("support_html_message");
        final boolean closeOnSelection = getArguments().getBoolean("close_on_selection");
        boolean singleChoice = getArguments().getBoolean("single_choice", true);
        boolean dismissOnClick = getArguments().getBoolean("dismiss_on_click");
        requestCode = getArguments().getInt("request_code");

        // A message counts as present for either a resource id or text; an id wins when both are
        // set.
        boolean hasMessage = messageId != 0 || message != null;
        boolean hasMenuTree = menuTree != null;

        final CheckBox checkBox = (CheckBox) container.findView(R.id.alert_dialog_checkbox);
        TextView messageView = (TextView) container.findView(R.id.alert_dialog_message);
        messageView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        if (hasMessage) {
            // Link movement makes links in the message, such as those from HTML, clickable.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            if (!hasTitle()) {
                // Without a title the message would touch the top edge, so 25dp of top padding
                // takes the title's place.
                int normalPadding = DisplayUtils.dpToPx(getContext(), 25.0F);
                messageView.setPadding(messageView.getPaddingLeft(), normalPadding, messageView.getPaddingRight(), messageView.getPaddingBottom());
            }
            // Only positive ids are used as resources; a zero id falls through to the text.
            if (messageId > 0) {
                messageView.setText(messageId);
            } else if (message != null) {
                if (supportHtmlMessage) {
                    //noinspection deprecation
                    messageView.setText(HtmlUtils.fromHtml(message.toString()));
                } else {
                    messageView.setText(message);
                }
            }
            if (dismissOnClick) {
                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        LinearLayout itemsContainer = (LinearLayout) container.findView(R.id.alert_dialog_items_container);
        itemsContainer.setVisibility(hasMenuTree ? View.VISIBLE : View.GONE);

        // The item list is only built when a handler exists, since the MenuProvider comes from the
        // handler.
        if (hasMenuTree && handler != null) {
            // Preselects the first checked entry so that the positive button reports it even if
            // the user taps nothing.
            selectedMenuTree = menuTree.findFirstChecked();

            MenuListBuilder
                    .create(getContext(), handler.getMenuProvider())
                    .setMenuTree(menuTree)
                    .setDividers(true)
                    .setNested(true)
                    .setSingleChoice(singleChoice)
                    .setSelectionListener(new MenuSelectionListener() {
                        @Override
                        public void onMenuItemSelected(MenuTree menuTree) {
                            selectedMenuTree = menuTree;

                            if (handler != null) {
                                Intent resultIntent = DialogResults.createResultIntent(checkBox, menuTree);
                                handler.handleResult(requestCode, DialogResults.ButtonAction.ITEM_SELECTED, resultIntent);
                            }
                            // If there is no positive button to dismiss, the dialog is automatically dismissed
                            // on selection. Otherwise the positive button will be responsible, unless
                            // closing on selection was asked for.
                            if (!hasPositiveButton() || closeOnSelection) {
                                dismiss();
                            }
                        }
                    }).into(itemsContainer);
        }

        if (checkboxTextId != 0) {
            checkBox.setText(checkboxTextId);
        } else if (checkboxText != null) {
            checkBox.setText(checkboxText);
        }
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // The checkbox is only ever set to checked here, never cleared, so it relies on a fresh
        // view.
        if (checkboxSelected) {
            checkBox.setChecked(true);
        }
    }

    @Override
    protected void onPositiveClicked(DialogViewContainer container) {
        if (handler != null) {
            CheckBox checkBox = (CheckBox) container.findView(R.id.alert_dialog_checkbox);
            Intent resultIntent = DialogResults.createResultIntent(checkBox, selectedMenuTree);
            handler.handleResult(requestCode, DialogResults.ButtonAction.POSITIVE, resultIntent);
        }
    }

    @Override
    protected void onNegativeClicked(DialogViewContainer container) {
        if (handler != null) {
            CheckBox checkBox = (CheckBox) container.findView(R.id.alert_dialog_checkbox);
            Intent resultIntent = DialogResults.createResultIntent(checkBox, selectedMenuTree);
            handler.handleResult(requestCode, DialogResults.ButtonAction.NEGATIVE, resultIntent);
        }
    }

    public static AlertDialogFragment.Builder builder() {
        return new AlertDialogFragment.Builder();
    }

    /**
     * Keys written in build() must match those read in bindViews and
     * BaseDialogFragment.onCreateDialog.
     */
    public static class Builder {

        private int titleId = 0;
        private CharSequence title = null;
        private int messageId = 0;
        private CharSequence message = null;
        private int positiveButton = 0;
        private CharSequence positiveButtonText = null;
        private int negativeButton = 0;
        private boolean cancelable = false;
        private boolean cancelableOnTouchOutside = false;
        private MenuTree menuTree = null;
        private boolean showCheckbox = false;
        private boolean checkboxSelected = false;
        private int checkboxTextId = 0;
        private CharSequence checkboxText = null;
        private boolean fullscreen = false;
        private boolean supportHtmlMessage = false;
        private boolean closeOnSelection = false;
        private boolean singleChoice = true;
        private boolean dismissOnClick = false;

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setPositiveButtonText(CharSequence positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButton(int negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        /**
         * Selecting an item also closes a dialog that has a positive button.
         */
        public Builder setCloseOnSelection(boolean closeOnSelection) {
            this.closeOnSelection = closeOnSelection;
            return this;
        }

        /**
         * Checkable items: true (default) checks only the tapped one, false toggles each.
         */
        public Builder setSingleChoice(boolean singleChoice) {
            this.singleChoice = singleChoice;
            return this;
        }

        /**
         * A tap on the message closes the dialog.
         */
        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setMenuTree(MenuTree menuTree) {
            this.menuTree = menuTree;
            return this;
        }

        /**
         * Builds a flat menu from the given labels; each item's id is its index in the list.
         *
         * @param items the item labels
         * @return this builder for further construction
         */
        public Builder setMenuItems(List<String> items) {
            // The root itself is never shown as an item; its id of -2 stays apart from the list
            // indexes 0 and up.
            MenuTree rootMenuTree = new MenuTree(null, -2);
            for (int i = 0; i < items.size(); i++) {
                // Each id equals the list index, so getSelectedIndex returns the position in
                // items.
                MenuTree menuTree = new MenuTree(items.get(i), i);
                rootMenuTree.addChild(menuTree);
            }
            this.menuTree = rootMenuTree;
            return this;
        }

        public Builder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        public Builder setCheckboxTextId(int checkBoxTextId) {
            this.checkboxTextId = checkBoxTextId;
            return this;
        }

        public Builder setFullscreen(boolean fullScreen) {
            this.fullscreen = fullScreen;
            return this;
        }

        /**
         * Process HTML tags in the dialog message.
         * @param supportHtmlMessage If this parameter is true, then the dialog message will be process as HTML code.
         * @return This builder.
         */
        public Builder setSupportHtmlMessage(boolean supportHtmlMessage) {
            this.supportHtmlMessage = supportHtmlMessage;
            return this;
        }

        public AlertDialogFragment build() {
            Bundle arguments = new Bundle();
            arguments.putInt("title_id", titleId);
            arguments.putCharSequence("title", title);
            arguments.putInt("message_id", this.messageId);
            arguments.putCharSequence("message", this.message);
            arguments.putInt("positive_button", this.positiveButton);
            arguments.putCharSequence("positive_button_text", this.positiveButtonText);
            arguments.putInt("negative_button", this.negativeButton);
            arguments.putBoolean("cancelable", this.cancelable);
            arguments.putBoolean("cancelable_on_touch_outside", this.cancelableOnTouchOutside);
            arguments.putParcelable("menu_tree", this.menuTree);
            arguments.putBoolean("show_checkbox", this.showCheckbox);
            arguments.putBoolean("checkbox_selected", checkboxSelected);
            arguments.putInt("checkbox_text_id", this.checkboxTextId);
            arguments.putCharSequence("checkbox_text", this.checkboxText);
            arguments.putBoolean("fullscreen", this.fullscreen);
            arguments.putBoolean("support_html_message", this.supportHtmlMessage);
            arguments.putBoolean("close_on_selection", this.closeOnSelection);
            arguments.putBoolean("single_choice", this.singleChoice);
            arguments.putBoolean("dismiss_on_click", this.dismissOnClick);

            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(arguments);

            return fragment;
        }

        /**
         * A shortcut for build() followed by showDialog, with the same silent skip when the host
         * cannot show.
         */
        public void show(int requestCode, FragmentHost fragmentHost) {
            build().showDialog(requestCode, fragmentHost);
        }
    }

    /**
     * Describes a Context that can modally display dialog fragments.
     */
    public interface FragmentHost {
        /**
         * The FragmentManager used to display Fragments.
         *
         * @return the {@link FragmentManager} used to display new Fragments.
         */
        FragmentManager getFragmentManager();

        /**
         * Test whether the host is in a state that can present new Fragments.
         *
         * @return {@code true} if Fragments can be displayed, otherwise false.
         */
        boolean canShow();
    }

    /**
     * A type-extended {@link DialogResults.ResultHandler} that also provides the {@link MenuProvider} used to build
     * the item list.
     */
    public interface AlertDialogHandler extends DialogResults.ResultHandler {
        MenuProvider getMenuProvider();
    }
}
