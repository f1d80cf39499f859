/*
 * Opens the flavor's "more" menu items as a submenu screen with version info shown, and records a
 * misc-pages tracking event on each call.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.application.FlavorConfig;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;

public final class ImpressumLinkHandler extends NavigationLinkHandler {
  public ImpressumLinkHandler() {
    super("menu://impressum");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    // The menu content comes from FlavorConfig rather than from the link, so the uri is unused.
    NavigationItem navigationItem = FlavorConfig.getMenuMoreItems();
    Intent intent = new Intent(context, SubmenuNavigationActivity.class);

    intent.putExtra("navigationMenu", navigationItem);
    NavigationExtras.setHeaderText(intent, title);
    intent.putExtra("showVersionInfo", true);

    Tracker.getInstance().track(Aspect.MISC_PAGES);
    return intent;
  }
}
