package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.application.FlavorConfig;

/**
 * Opens the offline saved map areas; only taken when offline saving is enabled.
 */
public class OfflineMapHandler extends NavigationLinkHandler {
  public OfflineMapHandler() {
    super("menu://offlineMap");
  }

  @Override
  public boolean canHandle(String uri) {
    // The prefix check runs first, so the offline configuration is only read for matching links.
    return super.canHandle(uri) && FlavorConfig.getOfflineConfig().isEnabled();
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, OfflineEntriesActivity.class);
    intent.putExtra("type", "map");
    NavigationExtras.setHeaderText(intent, title);
    return intent;
  }
}
