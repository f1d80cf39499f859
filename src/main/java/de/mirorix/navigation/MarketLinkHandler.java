/*
 * Opens store links with a view intent. Two fixed aliases are rewritten, and any other link is
 * passed unchanged.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.application.MyApplication;

public final class MarketLinkHandler extends NavigationLinkHandler {
  public MarketLinkHandler() {
    super("market://");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    final String marketLink;
    // This alias maps to a developer page web address.
    if (uri.equals("market://zendelix")) {
      marketLink = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    } else if (uri.equals("market://myapp")) {
      // The own-app alias resolves to this app's details page through its package name.
      marketLink = "market://details?id=" + MyApplication.getAppContext().getPackageName();
    } else {
      marketLink = uri;
    }

    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(marketLink));
    return intent;
  }
}
