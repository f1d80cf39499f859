/*
 * Turns nearby links into intents. The two factory methods fix the prefix and whether the map is
 * shown. buildIntent then either opens the map screen or takes a tree type from the link path and
 * opens a list starting on the distance tab. Both branches set the link title as header.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.objects.TreeType;

/**
 * Shows the objects near the user: menu://nearby[/treetype] as a list sorted by distance (points
 * of interest by default), menu://nearbyMap on the map.
 */
public class NearbyHandler extends NavigationLinkHandler {
  private boolean showMap;

  private NearbyHandler(String prefix, boolean showMap) {
    super(prefix);
    this.showMap = showMap;
  }

  public static NearbyHandler create() {
    return new NearbyHandler("menu://nearby", false);
  }

  public static NearbyHandler createAlternative() {
    return new NearbyHandler("menu://nearbyMap", true);
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent;
    if (showMap) {
      intent = new Intent(context, GMapActivity.class);
    } else {
      TreeType treeType = TreeType.getByName(NavigationUtils.normalize(uri).replace(prefix, "").replace("/", ""));
      intent = new Intent(context, DetailListTabActivity.class);
      intent.putExtra("treeType", (treeType != null ? treeType : TreeType.POI).name());
      intent.putExtra("startTabKey", "distance");
    }
    NavigationExtras.setHeaderText(intent, title);
    return intent;
  }
}
