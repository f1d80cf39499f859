package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import com.zendelix.ui.translation.NavigationItemTranslator;
import de.mirorix.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * This class handles the creation of {@link Intent}s for the links given in the
 * {@link NavigationItem}s.
 */
public class NavigationRouter {

  /**
   * Single shared registry; canHandle and routeIntent both use it.
   */
  private static MenuHandlerRegistry handlers = new MenuHandlerRegistry();

  /**
   * Check, if a given uri can be handled. See {@link MenuHandlerRegistry#canHandle(String)}.
   */
  public static boolean canHandle(String uri) {
    return handlers.canHandle(uri);
  }

  /**
   * Creates an intent for the given link that can be started.
   * 
   * @param context the context to create the intent in
   * @param uri the content of the link
   * @param title the title of the link
   */
  public static Intent routeIntent(Context context, String uri, String title) {
    AppLog.debug(NavigationRouter.class, "Getting intent for uri " + uri);
    return handlers.createIntent(context, title, uri);
  }

  /**
   * Returns the first decoded uri of the given title/uri/type triples that starts with the given
   * prefix, or null.
   */
  public static String findUriParam(String[] params, String paramPrefix) {
    // params holds title/uri/type triples, so uris are at indexes 1, 4, 7 and so on; a short last
    // triple is still read if its uri slot exists.
    for (int i = 1; i < params.length; i = i + 3) {
      String uri;
      try {
        uri = URLDecoder.decode(params[i], "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return null;
      }
      if (uri.startsWith(paramPrefix)) {
        return uri;
      }
    }
    return null;
  }

  /**
   * values is a flat list of title/uri/type triples in depth-first order. A submenu's submenu id
   * is its child count, and the children follow right after it.
   */
  public static NavigationItem buildNavigationItem(final Context context, String[] values) {

    // 1. Convert array to a list of flat NavigationItems.
    NavigationItem[] flatItems = toNavigationItems(values);

    // 2. Build root NavigationItem with all children added.
    NavigationItem rootItem = NavigationItem.createSubmenu(flatItems.length);
    // Returns the next unused index, which a nested call uses to continue; entries beyond the
    // counts are dropped.
    addChildItems(rootItem, flatItems, 0);

    // 3. Remove invalid children from the root item.
    rootItem.removeInvalidChildren();
    // Pruning runs before collapsing so that submenus emptied by removing invalid items do not
    // survive as single-child levels.
    rootItem.removeEmptySubmenus();

    // 4. Reduce levels of single-children submenus.
    rootItem.collapseSingleChildSubmenus();

    // 5. Translate the details of the items themselves.
    rootItem.applyTranslation(new NavigationItemTranslator(context));
    return rootItem;
  }

  private static NavigationItem[] toNavigationItems(String[] values) {
    ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
    // The length must be a multiple of 3, or values[i + 2] throws.
    for (int i = 0; i < values.length; i = i + 3) {
      NavigationItem item = new NavigationItem(values[i], values[i + 1], values[i + 2]);
      items.add(item);
    }
    NavigationItem[] result = items.toArray(new NavigationItem[items.size()]);
    return result;
  }

  private static int addChildItems(NavigationItem parent, NavigationItem[] flatItems, int index) {
    if (parent.isSubmenu()) {
      int numChildren = parent.getSubmenuId();
      // A count larger than the remaining entries stops at the end of the array instead of
      // failing.
      for (int i = 0; i < numChildren && index < flatItems.length; i++) {
        NavigationItem childItem = flatItems[index];
        parent.addChild(childItem);
        index++;
        // Then add all the children of the child item (subtree of child).
        index = addChildItems(childItem, flatItems, index);
      }
    }
    return index;
  }

  public interface NavigationItemCallback {
    public void accept(NavigationItem item);
  }
}
