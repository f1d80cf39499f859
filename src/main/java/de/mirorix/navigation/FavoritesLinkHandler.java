/*
 * Handles favorites and memo links. A link carrying a basket id opens that basket as a list in
 * DetailListTabActivity, and a bare link opens the overview of all baskets.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesBasketsActivity;
import de.mirorix.objects.TreeType;

public final class FavoritesLinkHandler extends NavigationLinkHandler {
  /**
   * The prefix is built from the given entry name, while buildIntent strips only the "memos" and
   * "favourites" prefixes.
   */
  public FavoritesLinkHandler(String menuEntryName) {
    super("menu://" + menuEntryName);
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    String basketId = uri.replace("menu://memos", "").replace("menu://favourites", "").replace("/", "");
    if (basketId.length() > 0) {
      final Intent intent = new Intent(context, DetailListTabActivity.class);
      intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_BASKET);
      intent.putExtra("basket_id", basketId);
      NavigationExtras.setHeaderText(intent, title);
      intent.putExtra("treeType", TreeType.POI.name());
      intent.putExtra("ACTIVITY_RESULT_KEY", 433);
      return intent;
    } else {
      return new Intent(context, FavoritesBasketsActivity.class);
    }
  }
}
