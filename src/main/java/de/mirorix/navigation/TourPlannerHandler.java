package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.api.ApiFactory;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.bundles.Tour;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.platform.PlatformDataLoader;

/**
 * Builds the intents of the tour planner: a new tour with the last used activity (menu://tourPlanner)
 * or an existing tour to edit. Both load platform data, so they are meant for a background thread.
 */
public class TourPlannerHandler extends NavigationLinkHandler {
  public TourPlannerHandler() {
    super("menu://tourPlanner");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    // Loads activity data, so this is not meant for the main thread.
    Intent intent = createDefaultIntent(context);
    NavigationExtras.setHeaderText(intent, title);
    return intent;
  }

  public Intent createDefaultIntent(Context context) {
    RoutingPreferences preferences = new RoutingPreferences(context);
    // The new tour uses the activity chosen last, taken from the routing preferences.
    Tour tour = new Tour(new PlatformDataLoader(context).loadActivityData(preferences.getLastActivityId()), preferences);
    return plannerIntent(context, tour);
  }

  /**
   * @return null when the tour cannot be loaded
   */
  public Intent createTourIntent(Context context, String tourId) {
    // Fetches the tour by id through the API; a null result ends here and no intent is built.
    DetailedTourOrPoi poi = ApiFactory.create(context).getDetailedTourOrPoi(tourId);
    if (poi == null) {
      return null;
    }
    // The activity data comes from the tour's own activity, not from the last used one.
    Tour tour = new Tour(new PlatformDataLoader(context).loadActivityData(poi.getActivityId()), poi);
    return plannerIntent(context, tour);
  }

  private static Intent plannerIntent(Context context, Tour tour) {
    return new Intent(context, TourPlanningTabActivity.class).putExtra("tour", tour);
  }
}
