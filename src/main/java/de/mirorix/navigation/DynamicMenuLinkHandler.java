/*
 * Resolves dynamic menu links by loading the menu whose id follows the prefix from DataClient. A
 * submenu item opens SubmenuNavigationActivity with the item, the title, the POI tree type and any
 * source-id and region filters from the link. A single entry is handed back to NavigationRouter to
 * be routed by its own uri and title. Null is returned when the menu or its item is missing.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.api.DataClient;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.TreeType;

public final class DynamicMenuLinkHandler extends NavigationLinkHandler {
  public DynamicMenuLinkHandler() {
    super("menu://dynamicMenu");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    // The entry id is everything after the prefix in the normalized link.
    String entryId = NavigationUtils.normalize(uri).replace("menu://dynamicMenu/", "");
    DynamicMenu menu = DataClient.getInstance(MyApplication.getAppContext()).getDynamicMenu(entryId);
    if (menu != null) {
      NavigationItem navigationItem = menu.getNavigationItem();
      if (navigationItem != null) {
        if (navigationItem.isSubmenu()) {
          Intent intent = new Intent(context, SubmenuNavigationActivity.class);
          NavigationExtras.setHeaderText(intent, title);
          intent.putExtra("treeType", TreeType.POI.name());
          intent.putExtra("navigationMenu", navigationItem);

          // Source ids are read from the raw link and added only when present.
          String[] sourceIds = NavigationUtils.getSourceIds(uri);
          if (sourceIds != null) {
            intent.putExtra("source_ids", sourceIds);
          }
          // Add region filter param if such a param was set
          String regions[] = NavigationUtils.getRegions(uri);
          if (regions != null) {
            intent.putExtra("regions", regions);
          }

          return intent;
        } else {
          // Otherwise let the router handle the single entry.
          return NavigationRouter.routeIntent(context, navigationItem.getUri(), navigationItem.getTitle());
        }
      }
    }

    return null;
  }
}
