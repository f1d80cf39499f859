package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

/**
 * Opens web and asset pages in the app's web view. "-nonavigation" schemes hide the action bar,
 * "feed" pages are loaded over http and "file-newcontroller" pages open in a new web view.
 */
public class UrlSchemeHandler extends NavigationLinkHandler {
  private String scheme;

  public UrlSchemeHandler(String scheme) {
    // The "://" keeps "http" from taking "http-external://" and "http-nonavigation://" links.
    super(scheme + "://");
    this.scheme = scheme;
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, WebViewActivity.class);
    NavigationExtras.setHeaderText(intent, title);
    String url = uri;
    if (scheme.endsWith("-nonavigation")) {
      url = uri.replace("-nonavigation://", "://");
      intent.putExtra("hideNavigationBar", true);
    } else if (scheme.equals("feed")) {
      url = "http://" + uri.substring(prefix.length());
    } else if (scheme.equals("file-newcontroller")) {
      intent.putExtra("loadInNewActivityInstance", true);
    }
    intent.putExtra("url", url);
    return intent;
  }
}
