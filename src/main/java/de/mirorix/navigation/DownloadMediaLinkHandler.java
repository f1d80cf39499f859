/*
 * Maps the download-media link to a plain intent for DownloadMediaActivity, ignoring the title and
 * any further link content.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.media.DownloadMediaActivity;

public class DownloadMediaLinkHandler extends NavigationLinkHandler {
  public DownloadMediaLinkHandler() {
    super("menu://downloadAdditionalMedia");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    return new Intent(context, DownloadMediaActivity.class);
  }
}
