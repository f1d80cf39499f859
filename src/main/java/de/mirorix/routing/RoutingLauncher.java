/*
 * Builds a tour-planner intent on a background task and starts it from the given activity. Each
 * launch method creates a RouteIntentTask, attaches a callback that starts the intent for a result
 * or shows an error toast, then executes it. Passing no id yields the default planner intent,
 * while passing a tour id yields an intent for that tour. canEditRoute is a separate check that
 * combines configuration and tour state.
 */
package de.mirorix.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.navigation.TourPlannerHandler;
import de.mirorix.objects.DetailedTourOrPoi;

public class RoutingLauncher {

	public static void startPlannerForResult(final Activity activity) {
		RouteIntentTask task = new RouteIntentTask(activity);
		task.setCallback(activity, new IntentCallback<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, 435);
			}

			@Override
			public void onError() {
				if (activity != null) {
					ToastUtils.showToast(MyApplication.getAppContext(),
							R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
				}
			}
		});
		// An empty id array makes buildIntent fall back to the default planner intent.
		task.execute(new String[0]);
	}

	/** checks the tour planner feature flag, the tour's ownership and its activity */
	public static boolean canEditRoute(Activity activity, DetailedTourOrPoi poi) {
		// The final term makes this false whenever the calling activity is itself a
		// TourPlannerView.
		return FlavorConfig.isTourPlannerEnabled() && poi.isOwnTour() && StringUtils.hasText(poi.getActivityId())
				&& !(activity instanceof TourPlannerView);
	}

	/** will finish given activity */
	public static void openPlannerAndFinish(final Activity activity, DetailedTourOrPoi poi) {
		RouteIntentTask task = new RouteIntentTask(activity);
		task.setCallback(activity, new IntentCallback<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				// The activity finishes right after starting the planner, so the closing
				// transition is applied before finish.
				activity.startActivityForResult(intent, 433);
				ActivityTransitions.applyClosingTransition(activity);
				activity.finish();
			}

			@Override
			public void onError() {
				if (activity != null) {
					ToastUtils.showToast(MyApplication.getAppContext(),
							R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
				}
			}
		});
		// Passing the tour id selects the tour-specific intent in buildIntent.
		task.execute(new String[] { poi.getId() });
	}

	// TASK
	// ---------------------------------------------------------------------------
	private static class RouteIntentTask extends BackgroundTask {
		private Context context;

		public RouteIntentTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return buildIntent((String[]) params);
		}

		protected Intent buildIntent(String... tourIds) {
			TourPlannerHandler nav = new TourPlannerHandler();
			// A null or empty id array gives the default intent, and otherwise only the first id
			// is used.
			return tourIds != null && tourIds.length > 0 ? nav.createTourIntent(context, tourIds[0]) : nav
					.createDefaultIntent(context);
		}
	}

}
