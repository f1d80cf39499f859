/*
 * Opens the community area. Logged-in users get their own profile screen and everyone else gets
 * the community activity. The static helpers load the activity tree and qualification properties
 * through PlatformDataLoader and a user from LocalProfileStore. If any of the three is missing,
 * they show an error toast and return null, so callers must cope with a null intent. Each
 * buildIntent call also records a tracking event for the aspect parsed from the prefix.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import com.zendelix.core.tasks.ToastUtils;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.community.CommunityActivity;
import de.mirorix.community.CommunityProfileActivity;
import de.mirorix.community.CommunityUser;
import de.mirorix.community.EditProfile;
import de.mirorix.community.LocalProfileStore;
import de.mirorix.objects.Property;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;

public class CommunityLinkHandler extends NavigationLinkHandler {
  public CommunityLinkHandler() {
    super("menu://community");
  }

  @Override
  public boolean canHandle(String uri) {
    return prefix.equals(uri);
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent;
    if (AppSettings.getInstance().isLoggedIn()) {
      // profileIntent can return null when loading fails, and buildIntent passes that null on.
      intent = profileIntent(context);
    } else {
      intent = communityIntent(context);
    }

    // The aspect is parsed from the fixed prefix, not the incoming link, so the same aspect, if
    // any, is tracked on both branches.
    Aspect aspect = Aspect.tryParseUri(prefix);
    if (aspect != null) {
      Tracker.getInstance().track(aspect);
    }

    return intent;
  }

  public static Intent communityIntent(Context context) {
    // The local profile store is refreshed before the community screen is opened.
    new LocalProfileStore(context).refresh();
    return new Intent(context, CommunityActivity.class);
  }

  public static Intent profileIntent(Context context) {
    PlatformDataLoader dataLoader = new PlatformDataLoader(context);
    final TourActivityTree activities = dataLoader.loadFullActivityTree();
    final Property qualifications = dataLoader.loadQualificationTreeProperties();
    final CommunityUser user = new LocalProfileStore(context).getCurrentUser();

    Intent profileIntent;
    // If any piece is missing, the method shows a toast through the application context and
    // returns null.
    if (user == null || activities == null || qualifications == null) {
      profileIntent = null;
      ToastUtils.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
    } else {
      EditProfile userProfile = new EditProfile(user);
      profileIntent = new Intent(context, CommunityProfileActivity.class);
      profileIntent.putExtra("userprofile", userProfile);
      profileIntent.putExtra("qualifications", qualifications);
      profileIntent.putExtra("sports", activities);
    }

    return profileIntent;
  }

  /**
   * Works like profileIntent but loads the profile stored for the given user id instead of the
   * current user.
   */
  public static Intent userProfileIntent(Context context, String userId) {
    PlatformDataLoader dataLoader = new PlatformDataLoader(context);
    final TourActivityTree activities = dataLoader.loadFullActivityTree();
    final Property qualifications = dataLoader.loadQualificationTreeProperties();
    LocalProfileStore store = new LocalProfileStore(context);
    final CommunityUser profile = store.getUser(userId);

    Intent profileIntent;
    if (profile == null || activities == null || qualifications == null) {
      profileIntent = null;
      ToastUtils.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
    } else {
      EditProfile userProfile = new EditProfile(profile);
      profileIntent = new Intent(context, CommunityProfileActivity.class);
      profileIntent.putExtra("userprofile", userProfile);
      profileIntent.putExtra("qualifications", qualifications);
      profileIntent.putExtra("sports", activities);
    }

    return profileIntent;
  }
}
