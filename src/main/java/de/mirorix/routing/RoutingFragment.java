package de.mirorix.routing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.AsyncTaskRunner;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.PropertyListener;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.routing.TourPlannerView.TourPlannerAction;

/**
 * This task fragment loads activity data, route information and saves a tour.
 */
public class RoutingFragment extends Fragment {

	TourPlannerView listener;
	private Activity activity;

	private AsyncTaskRunner<String, ActivityData> activityTask;
	private AsyncTaskRunner<Tour, Tour> routeTask;
	private AsyncTaskRunner<Tour, Tour> saveTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container context has implemented the callback interface. If not, it throws an
		// exception
		try {
			// Both casts must succeed; the host has to be a TourPlannerView and also an Activity.
			this.listener = (TourPlannerView) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ITourPlanningActionListener");
		}

		// This makes sure that the container context is an Activity.
		try {
			this.activity = (Activity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " has to extend from Activity");
		}

		// create persistent callbacks
		getActivityTask().setListener(createActivityCallback());
		getSaveTask().setListener(createSaveCallback(TourPlannerAction.NONE));
	}

	@Override
	public void onDetach() {
		// ensure memory leak prevention. Still, this shouldn't be necessary ...
		listener = null;
		// cancel persistent tasks
		getActivityTask().cancel();
		getSaveTask().cancel();
		super.onDetach();
	}

	// RUNNABLES
	// -----------------------------------------------------------------------
	public void loadActivityData(String activityId) {
		getActivityTask().setTask(new BackgroundTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return loadData((String[]) params);
			}

			protected ActivityData loadData(String... activityIds) {
				PlatformDataLoader loader = new PlatformDataLoader(getContext());
				return loader.loadActivityData(activityIds[0]);
			}
		});
		getActivityTask().execute(createActivityCallback(), new String[] { activityId });
	}

	/**
	 * Checks whether the tour has a title and a short text for publishing and updates the listener accordingly.
	 *
	 * @see #publishOrSave(Tour, TourPlannerAction)
	 */
	public void updatePublishState(Tour tour) {
		if (!tour.hasTitle()) {
			// open form to get title
			if (listener != null) {
				listener.setPublished(false);
				listener.askForTitle(TourPlannerAction.PUBLISH_TOUR);
			}
		} else if (tour.hasDescription() && tour.getDescription().hasShortText()) {
			// update workflow state and save
			if (listener != null) {
				listener.setPublished(true);
			}
		} else {
			// open form to get short text
			if (listener != null) {
				listener.setPublished(false);
				listener.askForShortText(TourPlannerAction.PUBLISH_TOUR);
			}
		}
	}

	/**
	 * Implements the following workflow:
	 * 1.) if no title exists, show the save action
	 * 2.) if no route exists, close the save action
	 * 3.) if the tour is published but misses title or short text, show an error
	 * 4.) if the route is stale, calculate the route first
	 * 5.) otherwise save the tour and continue with the given action
	 */
	public void publishOrSave(Tour tour, TourPlannerAction action) {
		if (tour == null) {
			// something is really odd!
			if (listener != null) {
				listener.showError(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		} else if (!tour.hasTitle()) {
			// open form to get title and short text
			if (listener != null) {
				listener.askForTitle(TourPlannerAction.SAVE_TOUR);
			}
		} else if (!tour.hasRoute()) {
			if (listener != null) {
				listener.askForNewWaypoint(TourPlannerAction.SAVE_TOUR);
			}
		} else if (tour.isPublished() && !(tour.hasTitle() && tour.hasDescription() && tour.getDescription().hasShortText())) {
			// we miss mandatory infos for publishing ... get back!
			if (listener != null) {
				listener.showError(R.string.Veroeffentlichen_ist_nach_Eingabe_von_Titel_moeglich_);
			}
		} else if (tour.isRouteStale()) {
			// calculate route and save tour after
			getRouteTask().setTask(new TourRoutingTask());
			getRouteTask().execute(createRouteCallback(), new Tour[] { tour });
		} else {
			// save and goto action
			getSaveTask().setTask(new TourSaveTask(activity));
			getSaveTask().execute(createSaveCallback(action), new Tour[] { tour });
		}
	}

	// RUNNER
	// -----------------------------------------------------------------------
	private AsyncTaskRunner<String, ActivityData> getActivityTask() {
		if (activityTask == null) {
			activityTask = new AsyncTaskRunner<String, ActivityData>();
		}
		return activityTask;
	}

	private AsyncTaskRunner<Tour, Tour> getRouteTask() {
		if (routeTask == null) {
			routeTask = new AsyncTaskRunner<Tour, Tour>();
		}
		return routeTask;
	}

	private AsyncTaskRunner<Tour, Tour> getSaveTask() {
		if (saveTask == null) {
			saveTask = new AsyncTaskRunner<Tour, Tour>();
		}
		return saveTask;
	}

	// CALLBACKS
	// -----------------------------------------------------------------------
	private PropertyListener<ActivityData> createActivityCallback() {
		return new RoutingCallback<ActivityData>(R.string._Wird_geladen_____,
				R.string.Keine_Einstellungen_zur_Aktivitaet_) {
			@Override
			public void onLoadSucceeded(ActivityData property) {
				if (listener != null) {
					listener.showActivity(property);
				}
			}
		};
	}

	private PropertyListener<Tour> createRouteCallback() {
		return new RoutingCallback<Tour>(R.string._Ihre_Route_wir_berechnet___,
				R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_) {
			@Override
			public void onLoadSucceeded(Tour property) {
				if (listener != null) {
					listener.saveTour(property);
				}
			}
		};
	}

	private PropertyListener<Tour> createSaveCallback(final TourPlannerAction action) {
		// A finish message of 0 means a failed save shows no message.
		return new RoutingCallback<Tour>(R.string._Wird_gespeichert____, 0) {
			@Override
			public void onLoadSucceeded(Tour property) {
				if (listener != null) {
					listener.showToast(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_);
					listener.showTourWithAction(property, action);
				}
			}
		};
	}

	// STATUS CALLBACK
	// -----------------------------------------------------------------------
	abstract class RoutingCallback<T> implements PropertyListener<T> {
		private int finishMessageRes;
		private int startMessageRes;

		/**
		 * The start message shows as progress while the work runs; the finish message tells of a
		 * run that ended without a result.
		 */
		public RoutingCallback(int startMessageRes, int finishMessageRes) {
			this.startMessageRes = startMessageRes;
			this.finishMessageRes = finishMessageRes;
		}

		@Override
		public void onLoadStarted() {
			// Only a resource id above 0 is shown, so 0 disables the start message.
			if (listener != null && this.startMessageRes > 0) {
				listener.showProgress(this.startMessageRes);
			}
		}

		@Override
		public void onLoadFinished() {
			if (listener != null) {
				listener.showPlanner();
			}
		}

		@Override
		public void onLoadFailed() {
			// Only a resource id above 0 is shown, so 0 disables the finish message.
			if (listener != null && this.finishMessageRes > 0) {
				listener.showMessage(this.finishMessageRes);
			}
		}
	}

}
