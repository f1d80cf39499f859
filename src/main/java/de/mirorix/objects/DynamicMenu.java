/*
 * A menu entry that may hold child menus, turned recursively into a NavigationItem tree.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.navigation.NavigationItem;

import java.util.ArrayList;

@OAModel
public class DynamicMenu extends MenuEntry {

    private ArrayList<DynamicMenu> children;

    /**
     * @return NavigationItem or null
     */
    public NavigationItem getNavigationItem() {
        // Returns null for a leaf that has no URL.
        return createNavigationItem(this);
    }

    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    /**
     * Valid only when hasChildren() is true; otherwise children may be null.
     */
    public DynamicMenu getChild(int position) {
        return children.get(position);
    }

    /**
     * Entries with children become submenus and their children are converted recursively. Children
     * that convert to null are dropped, so a submenu can end up empty. A leaf becomes a link only
     * when it has a URL.
     */
    private static NavigationItem createNavigationItem(DynamicMenu menu) {

        NavigationItem item = null;

        if (menu != null) {

            if (menu.hasChildren()) {
                item = NavigationItem.createSubmenu(menu.getName(), menu.getChildCount());

                for (int i = 0; i < menu.getChildCount(); i++) {
                    final NavigationItem child = createNavigationItem(menu.getChild(i));
                    if (child != null) {
                        item.addChild(child);
                    }
                }
            } else if (menu.getUrl() != null) {
                item = new NavigationItem(menu.getName(), menu.getUrl(), menu.getIconName());
            }
        }

        return item;
    }
}
