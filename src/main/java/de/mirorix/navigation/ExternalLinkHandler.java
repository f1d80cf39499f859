package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// TODO there's no check for the desired external app
public class ExternalLinkHandler extends NavigationLinkHandler {
  /**
   * Private, so instances come only from the two factories below.
   */
  private ExternalLinkHandler(String scheme) {
    super(scheme + "-external://");
  }

  public static ExternalLinkHandler httpLink() {
    return new ExternalLinkHandler("http");
  }

  public static ExternalLinkHandler httpsLink() {
    return new ExternalLinkHandler("https");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent;
    uri = uri.replace("-external://", "://");
    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    return intent;
  }
}
