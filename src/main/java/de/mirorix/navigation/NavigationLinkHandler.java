/*
 * Base for the link handlers. Each one holds a prefix, by default claims any non-null link
 * starting with it, and builds the intent for a link it claims.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

public abstract class NavigationLinkHandler {
  protected String prefix;

  protected NavigationLinkHandler(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Subclasses override this for exact or stricter matching.
   */
  public boolean canHandle(String uri) {
    return uri != null && uri.startsWith(prefix);
  }

  public abstract Intent buildIntent(Context context, String title, String uri);
}
