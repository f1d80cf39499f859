/*
 * Hosts the tour planner as a tabbed screen: a tour tab, an optional details tab, a statistics tab
 * and an images tab, plus a RoutingFragment worker that saves and publishes. The field `tour`
 * holds the last loaded or saved baseline, while getCurrentTour rebuilds the edited tour from the
 * tab fragments each time it is called; comparing the two with differsFrom decides whether
 * leaving, the more-menu or offline saving must save first. Sub-screens are started with request
 * codes, and onActivityResult writes their results back into the current tour and refreshes the
 * affected tabs. A loaded DetailedTourOrPoi drives the more-menu, and its arrival runs any
 * deferred pendingAction.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiFactory;
import de.mirorix.application.AppConfig;
import de.mirorix.application.NavigationMode;
import de.mirorix.base.TabInfo;
import de.mirorix.base.TabbedActivity;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.TourDescription;
import de.mirorix.bundles.WayOptions;
import de.mirorix.fragments.DetailsView.DetailTab;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.fragments.TourPlanningDetailsFragment;
import de.mirorix.fragments.TourStatisticFragment;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.images.LocalImages;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.routing.PendingAction;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.routing.RoutingFragment;
import de.mirorix.routing.TourPlannerView;
import de.mirorix.routing.TourPlanningFragment;
import de.mirorix.saveoffline.SaveOfflineSource;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.util.AdmobLoader;
import de.mirorix.util.AppLog;
import de.mirorix.util.PoiMenuHelper;
import de.mirorix.views.TitleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TourPlanningTabActivity extends TabbedActivity implements TabbedActivity.TabListener, TourPlannerView, SaveOfflineSource {

    /**
     * Baseline tour used to detect unsaved edits; it is replaced by a fresh copy whenever
     * showTourWithAction delivers a saved tour.
     */
    private Tour            tour;
    /**
     * Lower-cased key of the tab last selected; kept across recreation and used as the initial tab
     * when the intent names none.
     */
    private String          selectedTab;
    /**
     * Image picked in the images tab that is waiting for its title from TitleInputActivity
     * (request 58); null when nothing is pending.
     */
    private Image           image;
    /**
     * Set after the more-menu has been filled in the background; onOptionsItemSelected needs it to
     * build the menu tree for GroupedMenuActivity.
     */
    private MenuItem        moreMenuItem;
    /**
     * Detailed object loaded by DetailLoader; null until loading succeeds, and the more-menu stays
     * hidden while it is null.
     */
    private DetailedTourOrPoi poi;
    /**
     * Work deferred until the current edits are saved; loadDetailedTour's success callback runs it
     * once and then clears it.
     */
    private PendingAction pendingAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(AppConfig.getTourPlannerUrl());
        // On first creation the intent tour becomes the baseline and the tabs get a separate copy,
        // so edits made in the tabs leave the baseline unchanged and differsFrom can see them.
        if (savedInstanceState == null) {
            addWorkerFragment(new RoutingFragment());
            Tour tour = getIntent().getParcelableExtra("tour");
            this.tour = new Tour(tour);
            setupTabs(new Tour(this.tour));
        } else {
            // On restore the tabs are not set up again here; they restore their edited state
            // themselves. The tour saved in onSaveInstanceState is the baseline.
            this.selectedTab = savedInstanceState.getString("selectedTabKey");
            // On recreation the tabs are not rebuilt, so selectedTab and the pending image are
            // restored together with the baseline.
            this.tour = savedInstanceState.getParcelable("tour");
            this.image = savedInstanceState.getParcelable("image");
        }
        // Runs on both paths, so the detailed object and the more-menu are reloaded after
        // recreation as well.
        loadDetailedTour();
        if (AppConfig.isAdmobEnabled()) {
            new AdmobLoader(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches the starter that used it: 55 map, 54 way options, 52 activity
        // tree, 56 multi-choice menu, 57 single-choice menu, 51 new waypoint, 53 waypoint list, 58
        // image title, 33 more-menu.
        if (requestCode == 55) {
            if (ActivityTransitions.isResultOk(resultCode)) {
                commitTour();
            }
        } else if (requestCode == 54) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                if (data.hasExtra("wayoptions")) {
                    Bundle bundle = data.getBundleExtra("wayoptions");
                    WayOptions wayOptions = bundle.getParcelable("wayoptions");
                    updateWayOptions(wayOptions);
                }
            }
        } else if (requestCode == 52) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                MenuTree menuTree = data.getParcelableExtra("menu_tree");
                // Only the tag of the chosen tree node is used as the category; the router then
                // loads the activity data for it.
                setTourCategory(menuTree.getTag());
            }
        } else if (requestCode == 56) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                MenuTree menuTree = data.getParcelableExtra("menu_tree");
                setTourTags(menuTree);
            }
        } else if (requestCode == 57) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                MenuTree menuTree = data.getParcelableExtra("menu_tree");
                applyMenuTree(menuTree);
            }
        } else if (requestCode == 51) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                if (data.hasExtra("open_map_requested")) {
                    showMap();
                } else {
                    commitTour();
                }
            }
        } else if (requestCode == 53) {
            if (ActivityTransitions.isResultOk(resultCode)) {
                commitTour();
            }
        } else if (requestCode == 58) {
            // Ignores a title result when no image is pending, for example if it was already
            // discarded.
            if (image != null) {
                if (ActivityTransitions.isResultOk(resultCode, data)) {
                    String title = data.getStringExtra("title");
                    image.setTitle(title);
                    PhotoSelectionFragment imageSelection = getTabFragment(DetailTab.IMAGES);
                    // The titled image goes to the images tab, which reports the changed list back
                    // through onImagesChanged.
                    imageSelection.setNewImage(image);
                } else {
                    // Bild verwerfen, falls der Nutzer den Titel nicht hinzufügen will
                    LocalImages.deleteImageFile(image.getUri());
                    image = null;
                }
            }
        } else if (requestCode == 33) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                final MenuTree menuTree = data.getParcelableExtra("menu_tree");
                // With unsaved edits the menu action waits until the save has finished and the
                // detailed object has been reloaded; otherwise it runs on the current poi at once.
                if (tour != null
                        && tour.differsFrom(getCurrentTour())
                        && menuTree != null) {
                    pendingAction = new PendingAction() {
                        @Override
                        public void run() {
                            PoiMenuHelper.handleMenuSelection(TourPlanningTabActivity.this, poi, menuTree);
                        }
                    };
                    saveCurrentTour();
                } else {
                    PoiMenuHelper.handleMenuSelection(this, poi, menuTree);
                }
            }
        }

        // Called for every request code, so the base class can also handle results this activity
        // does not recognize.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedTab != null) {
            outState.putString("selectedTabKey", selectedTab);
        }
        // The baseline is stored; the fragments keep the edited state themselves.
        outState.putParcelable("tour", tour);
        // Saving the pending image lets a title result (58) that arrives after recreation still
        // find it.
        outState.putParcelable("image", image);
    }

    @Override
    protected void onDestroy() {
        // The route plan is released only when the screen is really closing, not on a
        // configuration change. If the tab fragments no longer yield a tour, the tour id is taken
        // from the launching intent.
        if (isFinishing()) {
            AppLog.debug(this.getClass(), "is finishing");
            Tour tour = getCurrentTour();
            if (tour == null) {
                if (getIntent() != null) {
                    tour = getIntent().getParcelableExtra("tour");
                }
            }
            if (tour != null) {
                RoutePlanFactory.release(tour.getTourId());
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean considerUserMapSelection() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        inflater.inflate(R.menu.more_menu, menu);
        inflater.inflate(R.menu.detailstabactivity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (poi == null) {
            MenuItem menuItem = menu.findItem(R.id.more_menu_item);
            menuItem.setVisible(false);
        } else {
            // Filling the menu through PoiMenuHelper runs off the UI thread; the more item is
            // shown only afterwards, and only if its submenu has at least one visible entry.
            ToastUtils.execute(new ToastUtils.BackgroundWork() {
                @Override
                public Object doInBackground(BackgroundTask task) {
                    return runJob(task);
                }

                public Void runJob(BackgroundTask<Void, Void, Void> task) {
                    PoiMenuHelper.fillMenu(TourPlanningTabActivity.this, poi, menu);
                    return null;
                }
            }, new ToastUtils.ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    moreMenuItem = menu != null ? menu.findItem(R.id.details_submenu_mehr) : null;
                    if (moreMenuItem != null && moreMenuItem.hasSubMenu()) {
                        SubMenu subMenu = moreMenuItem.getSubMenu();
                        MenuItem item = menu.findItem(R.id.more_menu_item);
                        item.setVisible(subMenu.hasVisibleItems());
                    }
                }
            });
        }
        // Returns true even while the background fill is running, so the menu is shown with the
        // item visibility it has at that moment.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        hideSoftKeyboard();
        // Up navigation with unsaved edits asks whether to save (dialog 59) rather than leaving at
        // once.
        if (isHomeItem(item)) { // Back-Button
            if (tour != null && tour.differsFrom(getCurrentTour())) {
                confirmExitEditing();
            } else {
                handled = handleHomeItem(item);
            }
        } else if (item.getItemId() == R.id.save_menu_item) {
            saveCurrentTour();
        } else if (item.getItemId() == R.id.more_menu_item
                && moreMenuItem != null) {
            Intent intent = new Intent(this, GroupedMenuActivity.class);
            MenuTree menuTree = new MenuTree(moreMenuItem);
            intent.putExtra("menu_tree", menuTree);
            startActivityForResult(intent, 33);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // * * * * * * * * * * * * * TourPlannerView * * * * * * * * * * * * *

    /**
     * Öffnet die Karte im Routing-Modus
     */
    @Override
    public void showMap() {
        Intent intent = new Intent(this, GMapActivity.class);
        intent.putExtra("ROUTING_MODE", true);
        Tour tour = getCurrentTour();
        // The map is opened even without a current tour, just without category and routing bundle;
        // a successful result commits the tour.
        if (tour != null) {
            intent.putExtra("category", tour.getCategory());
            intent.putExtra("routing_bundle", RoutingBundle.fromTour(tour));
        }
        startActivityForResult(intent, 55);
    }

    @Override
    public void showProgressMessage(int message) {
        showProgressDialog(message);
    }

    /**
     * Zeigt einen langen System-Toast
     */
    @Override
    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Wählt die Aktivität der Tour aus
     */
    @Override
    public void showActivityTree(TourActivityTree activityTree) {
        Intent intent = new Intent(this, GroupedMenuActivity.class);
        intent.putExtra("single_selection", true);
        intent.putExtra("hide_single_root", true);
        // The tree is built from the current tour so that its present activity can be marked; the
        // result (52) sets the tour category.
        intent.putExtra("menu_tree", activityTree.buildMenuTree(getCurrentTour()));
        startActivityForResult(intent, 52);

    }

    @Override
    public void showMenu(MenuTree menuTree) {
        Intent intent = new Intent(this, GroupedMenuActivity.class);
        intent.putExtra("menu_tree", menuTree);
        // Multiple choice with no automatic finish, for picking property tags (result 56);
        // showSingleChoiceMenu below finishes on the first pick and its result (57) sets the
        // difficulty.
        intent.putExtra("single_selection", false);
        intent.putExtra("auto_finish_selection", false);
        startActivityForResult(intent, 56);
    }

    @Override
    public void showSingleChoiceMenu(MenuTree menuTree) {
        Intent intent = new Intent(this, GroupedMenuActivity.class);
        intent.putExtra("menu_tree", menuTree);
        intent.putExtra("single_selection", true);
        intent.putExtra("auto_finish_selection", true);
        startActivityForResult(intent, 57);
    }

    /**
     * Resets the route state of the current tour and redraws the tour tab; used after the map,
     * waypoint list or route planner returns OK.
     */
    public void commitTour() {
        Tour tour = getCurrentTour();
        if (tour != null) {
            tour.getRouteState().reset();
            updateTourFragment(tour);
        }
    }

    public void applyMenuTree(MenuTree menuTree) {
        Tour tour = getCurrentTour();
        if (tour != null) {
            TourDescription description = tour.getDescription();
            ActivityData activityData = tour.getActivityData();
            // The selected node's parent id and item id choose the difficulty within the tour's
            // activity data; only the details tab shows it.
            description.updateDifficulty(activityData, menuTree.getParentId(), menuTree.getItemId());
            updateDetailsFragment(tour);
        }
    }

    /**
     * Öffnet die Liste der Wegpunkte
     */
    @Override
    public void showWaypoints() {
        Intent intent = new Intent(this, TourPlanningWaypointsActivity.class);
        Tour tour = getCurrentTour();
        if (tour != null) {
            intent.putExtra("category", tour.getCategory());
            intent.putExtra("routing_bundle", RoutingBundle.fromTour(tour));
        }
        startActivityForResult(intent, 53);
    }

    /**
     * Öffnet die Wegeoptionen
     */
    @Override
    public void showWayOptions() {
        Tour tour = getCurrentTour();
        if (tour != null) {
            Bundle bundle = new Bundle();
            // The way options travel inside a nested Bundle under the same key, which
            // TourPlanningWayOptionsActivity hands on to its fragment as arguments.
            bundle.putParcelable("wayoptions", tour.getWayOptions());
            Intent intent = new Intent(this, TourPlanningWayOptionsActivity.class);
            intent.putExtra("wayoptions", bundle);
            startActivityForResult(intent, 54);
        }

    }

    public void updateWayOptions(WayOptions wayOptions) {
        Tour tour = getCurrentTour();
        // The tab is redrawn only when applyWayOptions returns true, i.e. when applying the
        // options reports a change.
        if ((tour != null) && tour.applyWayOptions(wayOptions)) {
            updateTourFragment(tour);
        }
    }

    @Override
    public void updatePublishState(Tour tour) {
        RoutingFragment routingFragment = getRouter();
        routingFragment.updatePublishState(tour);
    }

    @Override
    public void setPublished(boolean published) {
        TourPlanningFragment tourFragment = getTabFragment(DetailTab.TOUR);
        if (tourFragment != null) {
            tourFragment.setPublished(published);
        }
    }

    @Override
    public void showActivity(ActivityData activityData) {
        Tour tour = getCurrentTour();
        // Activity data from the router is applied only when the activity name differs, which
        // avoids redrawing both tabs for the same activity.
        if (tour != null && !StringUtils.isEqual(tour.getActivityName(), activityData.getActivityName())) {
            tour.setActivityData(activityData);
            updateTourFragment(tour);
            updateDetailsFragment(tour);
        }
    }

    /**
     * Setzt die Tour Activity
     */
    public void setTourCategory(String category) {
        RoutingFragment router = getRouter();
        router.loadActivityData(category);
    }

    public void setTourTags(MenuTree menuTree) {
        Tour tour = getCurrentTour();
        if (tour != null) {
            // Only the checked tags of the multi-choice tree are kept; they replace the
            // description's property tags.
            ArrayList<String> tags = menuTree.getCheckedTags();
            TourDescription tourDescription = tour.getDescription();
            tourDescription.setPropertyTags(tags);
            updateDetailsFragment(tour);
        }
    }

    @Override
    public void onImageSelected(Image image) {
        this.image = image;
        Intent intent = new Intent(this, TitleInputActivity.class);
        // The dialog cannot be cancelled, so a result for request 58 either carries a title or
        // discards the image.
        intent.putExtra("title_id", R.string.Bild_Titel);
        intent.putExtra("cancelable", false);
        intent.putExtra("show_default_title", true);
        startActivityForResult(intent, 58);
    }

    @Override
    public void onImagesChanged(ImageList imageList) {
        Tour tour = getCurrentTour();
        if (tour != null) {
            tour.setImages(imageList);
        }
        PhotoSelectionFragment imageSelection = getTabFragment(DetailTab.IMAGES);
        Bundle args = imageSelection.getArguments();
        // Writing the list into the fragment's arguments keeps it when the images fragment is
        // recreated from those arguments.
        args.putParcelable("images", imageList);
    }

    public void saveCurrentTour() {
        RoutingFragment routingFragment = getRouter();
        // Saves the edited state, not the baseline; NONE means no follow-up action once saving is
        // done.
        routingFragment.publishOrSave(getCurrentTour(), TourPlannerAction.NONE);
    }

    @Override
    public void saveTour(Tour tour) {
        RoutingFragment routingFragment = getRouter();
        routingFragment.publishOrSave(tour, TourPlannerAction.NONE);
    }

    @Override
    public void showPlanner() {
        hideProgressDialog();
    }

    @Override
    public void onTabSelected(String selectedTab) {
        // Lower-cased with a fixed locale so the stored key is the same whatever the device
        // language is.
        this.selectedTab = selectedTab.toLowerCase(Locale.GERMAN);
    }

    @Override
    public void showTourWithAction(Tour tour, final TourPlannerAction action) {
        // A saved tour arrives here: it becomes the new baseline copy, both tabs are redrawn, and
        // reloading the detailed object runs any deferred pendingAction.
        this.tour = new Tour(tour);
        updateTourFragment(tour);
        updateDetailsFragment(tour);
        loadDetailedTour();
        ActivityTransitions.applyTransition(this);
        // No tour is passed on, so a SAVE_TOUR or PUBLISH_TOUR action here hands null to the
        // router; CLOSE_TOUR_PLANNER finishes the screen after a save made from dialog 59.
        handleTourAction(action, null);
    }

    @Override
    public void showError(int stringId) {
        showMessageDialog(stringId);
    }

    @Override
    public void showMessage(int stringId) {
        showMessageDialog(stringId);
    }

    @Override
    public void refreshTour() {
        Tour tour = getCurrentTour();
        updateTourFragment(tour);
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as Up: unsaved edits lead to the save prompt,
        // otherwise the screen just finishes.
        if (tour != null && tour.differsFrom(getCurrentTour())) {
            confirmExitEditing();
        } else {
            finish();
        }
    }

    private void updateTourFragment(Tour tour) {
        if (tour != null) {
            TourPlanningFragment tourFragment = getTabFragment(DetailTab.TOUR);
            tourFragment.showTour(tour);
        }
    }

    private void updateDetailsFragment(Tour tour) {
        if (tour != null) {
            // The details tab is missing in ICONGRIDADAC mode, so a null fragment simply means
            // nothing needs redrawing.
            TourPlanningDetailsFragment detailsFragment = getTabFragment(DetailTab.DETAILS);
            if (detailsFragment != null) {
                detailsFragment.showTour(tour.getActivityData(), tour.getDescription());
            }
        }
    }

    @Override
    public void askForTitle(final TourPlannerAction action) {
        // The title entered is written into the current tour before the action continues, so a
        // save or publish carries it.
        TitleDialog.create(this, new TitleDialog.Callback() {
            @Override
            public void onTextEntered(String title) {
                Tour tour = getCurrentTour();
                if (tour != null) {
                    tour.setTitle(title);
                    updateTourFragment(tour);
                    handleTourAction(action, tour);
                }
            }
        }).setTitle(action.getLabelRes())
                .setMessage(R.string.Bitte_einen_Titel_vergeben_)
                .setHint(R.string.Name_der_Tour)
                .show();
    }

    @Override
    public void askForShortText(final TourPlannerAction action) {
        TitleDialog.create(this, new TitleDialog.Callback() {
            @Override
            public void onTextEntered(String shortText) {
                Tour tour = getCurrentTour();
                if (tour != null) {
                    TourDescription tourDescription = tour.getDescription();
                    tourDescription.setShortText(shortText);
                    updateDetailsFragment(tour);
                    handleTourAction(action, tour);
                }
            }
        }).setTitle(action.getLabelRes())
                .setMessage(R.string.Bitte_eine_Kurzbeschreibung_eingeben_)
                .setHint(R.string.Kurzbeschreibung)
                .show();
    }

    @Override
    public void askForNewWaypoint(TourPlannerAction action) {
        // A yes on dialog 51 opens TourPlanningSubActivity to plan the next waypoint, handled in
        // onDialogResult.
        showConfirmDialog(
                51,
                action.getLabelRes(),
                R.string.Neuen_Wegpunkt_erstellen_,
                R.string.yes,
                R.string.Abbrechen,
                true);
    }

    @Override
    public boolean onDialogResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent intent) {
        boolean handled = true;
        switch (requestCode) {
            case 51:
                if (buttonAction == DialogResults.ButtonAction.POSITIVE) {
                    Tour tour = getCurrentTour();
                    if (tour == null) {
                        break;
                    }
                    // Weg Planung wird in TourPlanningSubActivity weitergeführt
                    Intent routePlannerIntent = new Intent(this, TourPlanningSubActivity.class);
                    routePlannerIntent.putExtra("tour_id", tour.getTourId());
                    // The route length is used as the list position, so a route with 3 entries
                    // opens the planner at position 3, after the existing entries.
                    routePlannerIntent.putExtra("ROUTING_LIST_POSITION", tour.getRouteLength());
                    startActivityForResult(routePlannerIntent, 51);
                }
                break;
            case 59:
                // Yes saves and then closes the planner through CLOSE_TOUR_PLANNER; no finishes at
                // once and drops the edits.
                if (buttonAction == DialogResults.ButtonAction.POSITIVE) {
                    RoutingFragment routingFragment = getRouter();
                    Tour tour = getCurrentTour();
                    routingFragment.publishOrSave(tour, TourPlannerAction.CLOSE_TOUR_PLANNER);
                } else {
                    finish();
                }

                break;
            default:
                handled = super.onDialogResult(requestCode, buttonAction, intent);
                break;
        }
        return handled;
    }

    private void confirmExitEditing() {
        showConfirmDialog(
                59,
                R.string.Bearbeitung_beenden,
                R.string.Aenderungen_speichern_,
                R.string.yes,
                R.string.no,
                true);
    }

    /**
     * Follows a title, short text or saved tour with the requested step; NONE and any other value
     * do nothing.
     */
    private void handleTourAction(TourPlannerAction action, Tour tour) {
        RoutingFragment routingFragment;
        switch (action) {
            case SAVE_TOUR:
                routingFragment = getRouter();
                routingFragment.publishOrSave(tour, TourPlannerAction.NONE);
                break;
            case PUBLISH_TOUR:
                routingFragment = getRouter();
                routingFragment.updatePublishState(tour);
                break;
            case CLOSE_TOUR_PLANNER:
                finish();
                break;
        }
    }

    // --- Tabs ---

    private void setupTabs(Tour tour) {
        // The order of the tab names in the resource sets the tab order; names that
        // DetailTab.fromString does not recognize are skipped.
        String[] tabsOrderDetailstourplanner = getResources().getStringArray(R.array.tab_order_details_tourplanner);
        List<TabInfo> tabInfos = new ArrayList<>();
        if (tabsOrderDetailstourplanner != null) {
            for (String t : tabsOrderDetailstourplanner) {
                DetailTab tab = DetailTab.fromString(t);
                if (tab != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IDetailsFragment-tabtype", tab.name());
                    switch (tab) {
                        case TOUR:
                            bundle.putParcelable("tour", tour);
                            TabInfo tourInfo = new TabInfo(getString(R.string.Tour), tab.name(), TourPlanningFragment.class, bundle);
                            tabInfos.add(tourInfo);
                            break;
                        case DETAILS:
                            // The details tab is left out in ICONGRIDADAC mode, which is why the
                            // details fragment may be null elsewhere in this class.
                            if (NavigationMode.getInstance() != NavigationMode.ICONGRIDADAC) {
                                bundle.putParcelable("tour_description", tour.getDescription());
                                bundle.putParcelable("activity_data", tour.getActivityData());
                                TabInfo detailsInfo = new TabInfo(
                                        getString(R.string.Details),
                                        tab.name(),
                                        TourPlanningDetailsFragment.class,
                                        bundle);
                                tabInfos.add(detailsInfo);
                            }
                            break;
                        case TOUR_STATISTIC:
                            bundle.putString("tour_id", tour.getTourId());
                            TabInfo statisticsInfo = new TabInfo(
                                    getString(R.string.Statistik),
                                    tab.name(),
                                    TourStatisticFragment.class,
                                    bundle);
                            tabInfos.add(statisticsInfo);
                            break;
                        case IMAGES:
                            // The image list is handed over only when the tour has images;
                            // showSourceInfo is switched off in apps without community.
                            bundle.putInt("additional_padding_top", 25);
                            if (tour.hasImages()) {
                                bundle.putParcelable("images", tour.getImages());
                            }
                            if (!AppConfig.hasCommunity()) {
                                bundle.putBoolean("showSourceInfo", false);
                            }
                            TabInfo imagesInfo = new TabInfo(
                                    getString(R.string.Bilder),
                                    tab.name(),
                                    PhotoSelectionFragment.class,
                                    bundle);
                            tabInfos.add(imagesInfo);
                            break;
                    }
                }
            }
        }

        // Set initial tab
        String initialTab = getIntent().getStringExtra("startTabKey") != null ?
                getIntent().getStringExtra("startTabKey") : selectedTab;
        // A startTabKey in the intent takes priority over the remembered tab; the listener is set
        // after initTabs so later selections update selectedTab.
        initTabs(initialTab, tabInfos.toArray(new TabInfo[tabInfos.size()]));
        setTabListener(this);
    }

    /**
     * Builds the edited tour from the tour tab and lays the details tab's description and the
     * images tab's list on top of it. If the images tab has no list yet, a copy of the baseline
     * images is used, or an empty list when there is no baseline. Returns null when the tour tab
     * yields no tour.
     */
    private Tour getCurrentTour() {
        TourPlanningFragment tourFragment = getTabFragment(DetailTab.TOUR);
        Tour tour = tourFragment.collectTour();
        if (tour != null) {
            TourPlanningDetailsFragment detailsFragment = getTabFragment(DetailTab.DETAILS);
            if (detailsFragment != null) {
                TourDescription description = detailsFragment.collectTourDescription();
                if (description != null) {
                    tour.setDescription(description);
                }
            }

            PhotoSelectionFragment imagesTabFragment = getTabFragment(DetailTab.IMAGES);
            if (imagesTabFragment != null) {
                ImageList imageList = imagesTabFragment.getImages();
                if (imageList == null) {
                    if (this.tour != null) {
                        imageList = new ImageList(this.tour.getImages());
                    } else {
                        imageList = new ImageList();
                    }
                }
                tour.setImages(imageList);
            }
        }
        return tour;
    }

    // --- Download ---

    private class DetailLoader extends BackgroundTask {

        private ApiCache api;

        public DetailLoader(Context context) {
            this.api = ApiFactory.create(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDetailedTour((String[]) params);
        }

        protected DetailedTourOrPoi fetchDetailedTour(String... params) {
            return api.getDetailedTourOrPoi(params[0]);
        }
    }

    /**
     * Skipped when there is no baseline tour. On success the detailed object is stored, passed to
     * RoutePlanFactory, the options menu is rebuilt and any deferred action runs once.
     */
    private void loadDetailedTour() {

        try {
            DetailLoader detailLoader = new DetailLoader(this);
            detailLoader.setCallback(null, new IntentCallback<DetailedTourOrPoi>() {
                @Override
                public void onSuccess(DetailedTourOrPoi result) {
                    poi = result;
                    RoutePlanFactory.setDetailedTour(poi);
                    supportInvalidateOptionsMenu();
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }

                @Override
                public void onError() {

                }
            });
            if (tour != null) {
                detailLoader.execute(new String[]{tour.getTourId()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RoutingFragment getRouter() {
        return findFragment(RoutingFragment.class);
    }

    /**
     * Unchecked cast: the type the caller assigns the result to decides T, so asking for a tab
     * with the wrong fragment type fails at that assignment.
     */
    private <T extends Fragment> T getTabFragment(DetailTab tab) {
        return (T) findTabFragment(tab.name());
    }

    @Override
    public Ooi[] getOoisToSave() {
        Ooi[] poiArray;
        // With unsaved edits nothing is returned yet: the tour is saved first, and offline saving
        // is started again by the pending action once the detailed object has been reloaded.
        // Otherwise the detailed object is returned, which is still null if it has not loaded yet.
        if (tour != null && tour.differsFrom(getCurrentTour())) {
            pendingAction = new PendingAction() {
                @Override
                public void run() {
                    SaveOfflineLauncher.startSaveOffline(TourPlanningTabActivity.this, true);
                }
            };
            saveCurrentTour();
            poiArray = null;
        } else {
            poiArray = new Ooi[]{poi};
        }
        return poiArray;
    }
}
