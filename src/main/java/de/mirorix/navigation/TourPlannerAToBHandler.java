/*
 * Builds the intent for tourPlannerAToB menu URIs from the pruned activity tree. The bare URI
 * opens a submenu of activities when there are several and the A-to-B screen when there is exactly
 * one; with none it yields null. A URI with a suffix opens the A-to-B screen for that activity
 * code, resolved through findActivityOrDefault.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AToBActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.platform.TourActivityTree;

public class TourPlannerAToBHandler extends NavigationLinkHandler {
	private static final String URI_PREFIX = "menu://tourPlannerAToB";

	public TourPlannerAToBHandler() {
		super(URI_PREFIX);
	}

	@Override
	public Intent buildIntent(Context context, String title, String uri) {
		Intent intent = null;
		// The tree is loaded again on every call.
		PlatformDataLoader loader = new PlatformDataLoader(context);
		TourActivityTree activityTree = loader.loadPrunedActivityTree();
		if (uri.equals(URI_PREFIX)) {
			if (activityTree.getActivityCount() > 1) {
				intent = new Intent(context, SubmenuNavigationActivity.class);
				NavigationExtras.setHeaderText(intent, title);
				intent.putExtra("navigationMenu", activityTree.toNavigationItem(title));
			} else if (activityTree.getActivityCount() == 1) {
				ActivityData activityData = new ActivityData(activityTree, activityTree.getFirstActivity());
				intent = new Intent(context, AToBActivity.class);
				intent.putExtra("activity_data", activityData);
			}
		} else {
			String activityCode = uri.replace(URI_PREFIX + "/", "");
			ActivityData activityData = new ActivityData(activityTree, activityTree.findActivityOrDefault(activityCode));
			intent = new Intent(context, AToBActivity.class);
			intent.putExtra("activity_data", activityData);
		}
		return intent;
	}
}
