package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the activity registered for a "menu://code" link. The link title is passed on as header
 * when asked for; a title resource replaces it, and a mode of 0 or more is passed as ACTIVITY_MODE.
 */
public class ActivityHandler extends NavigationLinkHandler {
  private Class<?> activityClass;
  private boolean passTitle;
  private int titleResId;
  /**
   * -1 means no ACTIVITY_MODE extra is added; only values of 0 or more are sent.
   */
  private int mode = -1;

  public <T> ActivityHandler(String code, Class<T> activityClass) {
    this(code, activityClass, false);
  }

  public <T> ActivityHandler(String code, Class<T> activityClass, boolean passTitle) {
    super("menu://" + code);
    this.activityClass = activityClass;
    this.passTitle = passTitle;
  }

  /**
   * This form never passes the link title; a titleResId above 0 sets the header instead.
   */
  public <T> ActivityHandler(String code, Class<T> activityClass, int titleResId, int mode) {
    this(code, activityClass, false);
    this.titleResId = titleResId;
    this.mode = mode;
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, activityClass);
    if (passTitle) {
      NavigationExtras.setHeaderText(intent, title);
    }
    // 0 or less means no title resource was given.
    if (titleResId > 0) {
      NavigationExtras.setHeaderTextResId(intent, titleResId);
    }
    if (mode >= 0) {
      intent.putExtra("ACTIVITY_MODE", mode);
    }
    return intent;
  }
}
