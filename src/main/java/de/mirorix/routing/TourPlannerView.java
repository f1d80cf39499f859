/*
 * Declares the operations the tour planner screen offers to the code that drives it. These cover
 * switching between the planner, map and waypoint views, reporting progress and messages, showing
 * menus and input prompts, and saving or publishing a tour. The screen also receives photo
 * selection callbacks.
 */
package de.mirorix.routing;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.framework.BaseView;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivityTree;

public interface TourPlannerView extends BaseView, PhotoSelectionFragment.PhotoSelectionListener {

    /**
     * Actions passed to the prompts and to showTourWithAction. NONE and CLOSE_TOUR_PLANNER carry 0
     * instead of a string resource, so callers must not resolve their label.
     */
    enum TourPlannerAction {
        NONE(0),
        SAVE_TOUR(R.string.Tour_speichern),
        PUBLISH_TOUR(R.string.Tour_veroeffentlichen),
        CLOSE_TOUR_PLANNER(0);

        private int labelRes;

        TourPlannerAction(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    void showWaypoints();

    void setPublished(boolean published);

    void showMessage(int stringResId);

    void refreshTour();

    void showProgress(int messageRes);

    void showProgressMessage(int messageRes);

    void showToast(int messageRes);

    void showPlanner();

    void showMap();

    void showSingleChoiceMenu(MenuTree menu);

    void showMenu(MenuTree menu);

    void askForTitle(TourPlannerAction action);

    void askForNewWaypoint(TourPlannerAction action);

    void askForShortText(TourPlannerAction action);

    void saveTour(Tour tour);

    void showWayOptions();

    void showActivity(ActivityData activity);

    void showActivityTree(TourActivityTree activityTree);

    void updatePublishState(Tour tour);

    void showTourWithAction(Tour tour, TourPlannerAction action);
}
