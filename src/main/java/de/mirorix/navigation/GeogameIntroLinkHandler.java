/*
 * Opens a bundled HTML intro page in WebViewActivity, in a new activity instance with the
 * navigation bar shown and the link title as header.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

public class GeogameIntroLinkHandler extends NavigationLinkHandler {

  public GeogameIntroLinkHandler() {
    super("menu://geogameintro");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    final Intent intent = new Intent(context, WebViewActivity.class);
    NavigationExtras.setHeaderText(intent, title);
    intent.putExtra("loadInNewActivityInstance", true);
    intent.putExtra("hideNavigationBar", false);
    // The custom "file-newcontroller" scheme is passed as-is, and WebViewActivity interprets it.
    intent.putExtra("url", "file-newcontroller://geogame_intro.html");
    return intent;
  }
}
