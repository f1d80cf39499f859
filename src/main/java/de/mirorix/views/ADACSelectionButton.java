/*
 * Lets the user pick one child of a navigation menu. A click opens a list dialog of the children's
 * titles, and the picked position is handed to setSelectedItemIndex, the same method that code
 * calls. That method stores the index, shows the child's icon when it has one, and notifies the
 * listener, so a tap and a choice made in code behave the same. The stored index is reset whenever
 * a new menu is set.
 */
package de.mirorix.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import de.mirorix.helper.ItemIcon;
import de.mirorix.navigation.NavigationItem;

import java.util.List;

/**
 * An icon button that chooses one child of its navigation menu from a list; the chosen child's
 * icon is shown and the listener is told, also when the choice is made in code.
 */
public class ADACSelectionButton extends ADACIconButton implements BaseSelectionView {

    private NavigationItem menu;
    /**
     * -1 means nothing is chosen, which is also the value after each setNavigationMenu.
     */
    private int selectedIndex = -1;
    private AdacSelectionListener listener;

    public ADACSelectionButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoice();
            }
        });
    }

    private void showChoice() {
        if (menu == null) {
            return;
        }
        // The titles follow the order of getChildren, so the dialog's position "which" is passed
        // back as the child index.
        List<NavigationItem> children = menu.getChildren();
        String[] titles = new String[children.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = children.get(i).getTitle();
        }
        new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelectedItemIndex(which);
            }
        }).show();
    }

    @Override
    public void setNavigationMenu(NavigationItem menu) {
        this.menu = menu;
        selectedIndex = -1;
    }

    @Override
    public void setSelectedItemIndex(int index) {
        // Calls made before a menu is set and out-of-range indices are ignored without telling the
        // listener; choosing the current index again does notify it.
        if (menu == null || index < 0 || index >= menu.getChildCount()) {
            return;
        }
        selectedIndex = index;
        NavigationItem child = menu.getChild(index);
        // A child without an icon leaves the previously shown image in place.
        if (child.hasIconPath()) {
            ItemIcon icon = child.getIcon();
            if (icon != null) {
                setColoredImage(icon);
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(index, child);
        }
    }

    @Override
    public int getSelectedItemIndex() {
        return selectedIndex;
    }

    @Override
    public void setSelectionListener(AdacSelectionListener listener) {
        this.listener = listener;
    }
}
