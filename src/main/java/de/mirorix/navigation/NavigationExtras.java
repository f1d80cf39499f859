/*
 * Static helpers for the header text that navigation intents carry to the activity they open, and
 * for starting activities without a crash when nothing handles the intent. A header is stored
 * either as literal text or as a string resource id. getHeaderText prefers the literal text and
 * falls back to the resource, and headerTextFromResource adds a caller-supplied default on top of
 * that.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.core.tasks.ToastUtils;
import de.mirorix.alpregio.Villach.R;

public class NavigationExtras {
  /**
   * Returns the header text passed in the intent of the given activity. If there is none, the
   * string for the given resource ID is returned.
   */
  public static String headerTextFromResource(final Activity activity, final int resourceId) {
    return headerTextOr(activity, activity.getString(resourceId));
  }

  /**
   * A header that is null or has no text yields otherText.
   */
  private static String headerTextOr(final Activity activity, final String otherText) {
    final String headerText = getHeaderText(activity);
    return StringUtils.hasText(headerText) ? headerText : otherText;
  }

  public static String getHeaderText(final Activity activity) {
    String headerText = null;
    if (activity != null && activity.getIntent() != null) {
      Intent intent = activity.getIntent();
      // Literal text wins whenever that extra exists, even if its value is null. Resource ids of
      // zero or below count as absent. A null activity or intent gives null.
      if (intent.hasExtra("headerText")) {
        headerText = intent.getStringExtra("headerText");
      } else {
        int headerTextResId = intent.getIntExtra("headerTextResId", 0);
        if (headerTextResId > 0) {
          headerText = activity.getString(headerTextResId);
        }
      }
    }

    return headerText;
  }

  public static void setHeaderText(Intent intent, String headerText) {
    intent.putExtra("headerText", headerText);
  }

  public static void setHeaderTextResId(Intent intent, int headerTextResId) {
    intent.putExtra("headerTextResId", headerTextResId);
  }

  /**
   * Does nothing for a null fragment. An ActivityNotFoundException is caught and shown as a toast
   * instead of being thrown.
   */
  public static void startFragmentActivity(Fragment fragment, Intent intent) {
    if (fragment != null) {
      try {
        fragment.startActivity(intent);
      } catch (final ActivityNotFoundException e) {
        ToastUtils.showToast(fragment.getContext(), R.string.Es_ist_keine_geeignete_Anwendung_installiert_);
      }
    }
  }

  /**
   * Same as above for an activity: null does nothing, and a missing handler shows a toast.
   */
  public static void startActivitySafely(Activity context, Intent intent) {
    if (context != null) {
      try {
        context.startActivity(intent);
      } catch (final ActivityNotFoundException e) {
        ToastUtils.showToast(context, R.string.Es_ist_keine_geeignete_Anwendung_installiert_);
      }
    }
  }
}
