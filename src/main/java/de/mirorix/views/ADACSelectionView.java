/*
 * A compound view that inflates a layout holding a title, a selection text and a square frame
 * sized to the icon-nav icon size, then places one of three button types in the frame as chosen by
 * the buttonType attribute. For a selection button, the view registers itself as that button's
 * selection listener, forwards clicks to it, and updates its selection text and icon when the
 * choice changes. The public setters that belong to the selection button do nothing for the other
 * types, and the getters return -1 or null for them.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.helper.ItemIcon;
import de.mirorix.iconnav.IconNavUtils;
import de.mirorix.navigation.NavigationItem;

/**
 * Holds a text, icon or selection button together with an optional title and selection text.
 */
public class ADACSelectionView extends FrameLayout implements ADACSelectionButton.AdacSelectionListener {

    private TextView titleView;

    private TextView selectionView;

    private ADACTextButton button;

    public ADACSelectionView(Context context) {
        this(context, null, 0);
    }

    public ADACSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACSelectionView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DialogViewContainer container = DialogViewContainer.inflate(R.layout.adac_selection_view, context, this);
        titleView = (TextView) container.findView(R.id.adac_selection_view_textview_title);
        selectionView = (TextView) container.findView(R.id.adac_selection_view_textview_selection);
        FrameLayout buttonFrame = (FrameLayout) container.findView(R.id.adac_selection_view_btn);
        // The button frame is made square at the icon size, and the button added below uses the
        // same size.
        int iconSize = IconNavUtils.getIconSize(context);
        buttonFrame.getLayoutParams().width = iconSize;
        buttonFrame.getLayoutParams().height = iconSize;

        TypedArray commonStyles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Common, 0, 0);
        TypedArray adacViewStyles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdacView, 0, 0);

        try {
            // display the title if every is set
            String stringValue = commonStyles.getString(R.styleable.Common_common_a_text);
            // The title is hidden with GONE when the attribute is absent, so it takes no layout
            // space.
            if (stringValue != null) {
                titleView.setText(stringValue);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // display the selection title
            stringValue = adacViewStyles.getString(R.styleable.AdacView_adac_a_selectionText);
            if (stringValue != null) {
                selectionView.setText(stringValue);
            } else {
                selectionView.setVisibility(View.GONE);
            }

            // the icon
            Drawable appIcon = commonStyles.getDrawable(R.styleable.Common_common_h_icon);

            // 0 - text button, 1 - icon button, 2 - icon button with selection
            int buttonType = adacViewStyles.getInteger(R.styleable.AdacView_adac_b_buttonType, 0);

            // Any value other than 1 or 2, including a missing attribute, gives the text button.
            switch (buttonType) {
                case 1: // icon button
                    button = new ADACIconButton(context);
                    // The button is made non-clickable so touches fall through to this view.
                    button.setClickable(false);
                    if (appIcon != null) {
                        ((ADACIconButton) button).setColoredImage(new ItemIcon(appIcon));
                    }
                    break;
                case 2: // selection button
                    button = new ADACSelectionButton(context);
                    if (appIcon != null) {
                        ((ADACSelectionButton) button).setColoredImage(new ItemIcon(appIcon));
                    }
                    ((ADACSelectionButton) button).setSelectionListener(this);
                    // Clicking anywhere on this view triggers a click on the selection button.
                    this.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.performClick();
                        }
                    });
                    break;
                default: // text button (default)
                    button = new ADACTextButton(context);
                    button.setClickable(false);
                    break;
            }
        } finally {
            // The button is added inside finally, after both arrays have been recycled.
            commonStyles.recycle();
            adacViewStyles.recycle();

            // add the button to the frame
            buttonFrame.addView(button, new LayoutParams(iconSize, iconSize));
        }

    }

    /**
     * Does nothing unless the button is an ADACSelectionButton; the same holds for the next two
     * methods.
     */
    public void setNavigationMenu(NavigationItem iconNavigationMenu) {
        if (button instanceof ADACSelectionButton) {
            ((ADACSelectionButton) button).setNavigationMenu(iconNavigationMenu);
        }
    }

    public void setSelectedItemIndex(int index) {
        if (button instanceof ADACSelectionButton) {
            ((ADACSelectionButton) button).setSelectedItemIndex(index);
        }
    }

    public int getSelectedItemIndex() {
        // Returns -1 for text and icon buttons, which have no selection.
        return button instanceof ADACSelectionButton ? ((ADACSelectionButton) button).getSelectedItemIndex() : -1;
    }

    public void setSelectionListener(ADACSelectionButton.AdacSelectionListener oaSelectionListener) {
        if (button instanceof ADACSelectionButton) {
            ((ADACSelectionButton) button).setSelectionListener(oaSelectionListener);
        }
    }

    /**
     * Passes the pressed state on to the title, the selection text and the button, so all of them
     * show it together.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        selectionView.setPressed(pressed);
        titleView.setPressed(pressed);
        button.setPressed(pressed);
    }

    public void setButtonText(String buttonText) {
        button.setText(buttonText);
    }

    /**
     * A null text hides the title; a non-null text sets it and makes it visible again even if it
     * was hidden before.
     */
    public void setTitleText(String titleText) {
        if (titleText != null) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setSelectionText(String selectionText) {
        if (selectionText != null) {
            selectionView.setText(selectionText);
            selectionView.setVisibility(View.VISIBLE);
        } else {
            selectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the button is not an ADACIconButton, as with the default text button.
     */
    public ImageView getIconImageView() {
        return button instanceof ADACIconButton ? ((ADACIconButton) button).getIconImageView() : null;
    }

    @Override
    public void onSelectionChanged(int index, NavigationItem navigationItem) {
        setSelectionText(navigationItem.getTitle());
        if (button instanceof ADACIconButton) {
            if (navigationItem.hasIconPath()) {
                ItemIcon icon = navigationItem.getIcon();
                if (icon != null) {
                    ((ADACIconButton) button).setColoredImage(icon);
                }
            }
        }
    }


}
