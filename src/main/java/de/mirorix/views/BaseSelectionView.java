package de.mirorix.views;

import de.mirorix.navigation.NavigationItem;

/**
 * A view that offers the children of a navigation menu for choice.
 */
public interface BaseSelectionView {

    /**
     * Called after the selection and icon are applied, with the child's index in the menu.
     */
    interface AdacSelectionListener {
        void onSelectionChanged(int index, NavigationItem item);
    }

    void setNavigationMenu(NavigationItem menu);

    void setSelectedItemIndex(int index);

    /**
     * ADACSelectionButton returns -1 here while nothing is selected.
     */
    int getSelectedItemIndex();

    void setSelectionListener(AdacSelectionListener listener);
}
