/*
 * Shows a tour for editing and passes navigation clicks to a hosting activity that implements
 * TourPlannerView. The tour comes from saved state or the arguments in onCreateView and is shown
 * in onResume. The title is copied back into it by collectTour in onPause and when state is saved.
 * Way options, waypoints, map and, when there is more than one activity, the activity button each
 * call the host. The publish switch is written with its listener removed, so only real user
 * toggles reach onPublishToggled.
 */
package de.mirorix.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.views.ConfirmDialogs;

public class TourPlanningFragment extends BaseFragment {

    private TextView waypointsButton;
    private TextView mapButton;
    private ListButton activityButton;

    private EditText titleEdit;
    private Switch publishSwitch;

    /**
     * Null when neither the saved state nor the arguments hold a "tour"; the methods that use it
     * check for that first.
     */
    private Tour tour;
    /**
     * Set only when a tour was present in onCreateView; showTour checks it for null.
     */
    private TourActivityTree activityTree;

    /**
     * The host activity, set in onAttach and cleared in onDetach; the click handlers check it for
     * null.
     */
    private TourPlannerView listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the parameter so the arguments are read when there is no saved state.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            tour = savedInstanceState.getParcelable("tour");
        }

        DialogViewContainer viewContainer = DialogViewContainer.inflate(R.layout.fragment_tourplanning_main, inflater, container);
        titleEdit = viewContainer.findEditText(R.id.fragment_tourplanning_main_title_edit);
        publishSwitch = viewContainer.findView(R.id.fragment_tourplanning_publish_switch);
        // Only the visibility depends on the app configuration; showTour and setPublished still
        // set the hidden switch.
        publishSwitch.setVisibility(AppConfig.hasCommunity() && AppConfig.canCreateTours() ? View.VISIBLE : View.GONE);

        if (tour != null) {
            activityTree = tour.getActivityTree();

            activityButton = viewContainer.findView(R.id.fragment_tourplanning_main_activity);
            // With one activity or none there is nothing to choose, so the button and its
            // separator are hidden and get no click handler.
            if (activityTree.getActivityCount() <= 1) {
                viewContainer.findView(R.id.fragment_tourplanning_main_activity_separator).setVisibility(View.GONE);
                activityButton.setVisibility(View.GONE);
            } else {
                activityButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.showActivityTree(activityTree);
                        }
                    }
                });
            }
        }

        ListButton wayOptionsBtn = viewContainer.findView(R.id.fragment_tourplanning_main_open_wayoptions);
        wayOptionsBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.showWayOptions();
                }
            }
        });

        waypointsButton = viewContainer.findView(R.id.fragment_tourplanning_main_open_waypoints);
        waypointsButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.showWaypoints();
                }
            }
        });

        mapButton = viewContainer.findView(R.id.fragment_tourplanning_main_open_map);
        mapButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.showMap();
                }
            }
        });

        return viewContainer.getRootView();
    }

    @Override
    public void onPause() {
        // Copies the typed title into the tour before the fragment leaves the front.
        collectTour();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch gets its first listener here, through showTour; if no tour was loaded,
        // nothing is shown and the switch stays without a listener.
        showTour(tour);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The hosting activity must implement TourPlannerView; any other host fails fast here
            // instead of at the first click.
            listener = (TourPlannerView) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ITourPlanningActionListener");
        }
    }

    @Override
    public void onDetach() {

        // Cleared so that late callbacks do not reach an activity that is no longer attached.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Collecting first puts the current title into the saved parcel; with no tour nothing is
        // saved, and onCreateView then reads the arguments again.
        Tour tour = collectTour();
        if (tour != null) {
            outState.putParcelable("tour", tour);
        }
    }

    /**
     * Returns the held tour with the current title of the edit field; without a view the tour
     * comes back unchanged, and with no tour the result is null.
     */
    public Tour collectTour() {
        if (tour != null && titleEdit != null) {
            tour.setTitle(titleEdit.getText().toString());
        }
        return tour;
    }

    /**
     * Does nothing until the view exists or when the tour is null; otherwise the given tour
     * replaces the held one before it is shown.
     */
    public void showTour(final Tour tour) {

        if (titleEdit != null && tour != null) {

            this.tour = tour;

            titleEdit.setText(this.tour.getTitle());
            // the listener is detached so that setting the state does not count as a user toggle
            detachPublishListener();
            publishSwitch.setChecked(this.tour.isPublished());
            attachPublishListener();

            String activityName = this.tour.getActivityName();
            // Without a tour in onCreateView there is no activity tree and no activity button.
            TourActivity activity = activityTree != null ? activityTree.findActivityOrDefault(activityName) : null;
            // The activity button is updated only when an activity is found.
            if (activity != null) {
                activityButton.setText(activity.getName());
                activityButton.setIcon(ConfirmDialogs.defaultStyle(), activity.getIconName());
            }

            // A positive length of the routed legs is shown as a formatted distance; zero falls back
            // to the plain waypoints label.
            RoutePlan routePlan = this.tour.getRouteData();
            RouteSummary route = new RouteSummary(routePlan);
            if (route.getTotalDistance() > 0) {
                waypointsButton.setText(getAppComponents().getFormatter().formatDistance(route.getTotalDistance()));
            } else {
                waypointsButton.setText(R.string.Wegpunkte);
            }

            // The duration is shown only for a plan with segments; otherwise the map button keeps
            // its plain label.
            if (routePlan.hasSegments()) {
                mapButton.setText(getAppComponents().getFormatter().formatDuration(route));
            } else {
                mapButton.setText(R.string.Karte);
            }
        }
    }

    /**
     * The switch and the tour flag change together with the listener removed. When a user unchecks
     * the switch, onPublishToggled calls this method, and the setChecked(false) here then does not
     * trigger the listener again.
     */
    public void setPublished(boolean published) {
        Tour tour = collectTour();
        if (tour != null) {
            detachPublishListener();
            publishSwitch.setChecked(published);
            tour.setPublished(published);
            attachPublishListener();
        }
    }

    private void attachPublishListener() {
        // A new listener replaces whichever one was set before.
        publishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPublishToggled(isChecked);
            }
        });
    }

    private void detachPublishListener() {
        publishSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Turning the switch off unpublishes at once. Turning it on leaves the tour flag unchanged
     * here and hands the collected tour to the host.
     */
    private void onPublishToggled(boolean isChecked) {
        if (!isChecked) {
            setPublished(false);
        } else {
            listener.updatePublishState(collectTour());
        }
    }
}
