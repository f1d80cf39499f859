/*
 * Lets the user edit a planned tour's own ratings, difficulties, season months, properties,
 * descriptions, travel details and public transport suitability. showTour stores an ActivityData
 * and a TourDescription and, once the views exist, copies the description into them.
 * collectTourDescription writes the view values back into that same TourDescription object.
 * onResume shows the stored data, while onPause and onSaveInstanceState collect it, so edits
 * survive pauses and recreation; onActivityCreated restores both objects from saved state or from
 * the arguments. The host activity must implement TourPlannerView, which opens the difficulty and
 * property menus and is asked to refresh when the short description changes.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.SelectionButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.TourDescription;
import de.mirorix.framework.ViewUtils;
import de.mirorix.objects.Property;
import de.mirorix.platform.ActivityData;
import de.mirorix.routing.TourPlannerView;
import de.mirorix.utils.CalendarUtils;
import de.mirorix.utils.CollectionUtils;
import de.mirorix.views.TabSelectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TourPlanningDetailsFragment extends BaseFragment {

    private final static String STATE_TOUR_DESCRIPTION = "tour_description";
    private final static String STATE_ACTIVITY_DATA = "activity_data";

    /**
     * Host activity cast in onAttach and cleared in onDetach; each use checks for null, so view
     * events after detaching are ignored.
     */
    private TourPlannerView listener;

    // Eigene Bewertung
    private RatingBar experienceRating;//Erlebnis
    private RatingBar landscapeRating;//Landschaft
    private RatingBar fitnessRating;//Kondition

    private View difficultiesDivider;
    private LinearLayout difficultiesLayout;

    // Saisoneignung
    private TabSelectionView seasons1Tabs;
    private TabSelectionView seasons2Tabs;
    /**
     * Checked only while all twelve month tabs are selected; checking or unchecking it selects or
     * clears every tab in both rows.
     */
    private CheckBox allSeasonsCheck;

    private SelectionButton propertySelection;

    // Beschreibungen
    private EditText shortDescriptionEdit;
    private EditText longDescriptionEdit;
    private EditText wayDescriptionEdit;

    // Anreise
    private EditText startingPointEdit;
    private EditText destinationEdit;
    private EditText approachEdit;
    private EditText parkingEdit;
    private EditText publicTransportEdit;

    // ÖPNV
    private CheckBox publicTransportFriendly;

    // ChangeListener-Handling
    private TextWatcher descriptionWatcher;

    // Daten
    private TourDescription tourDescription;
    private ActivityData activityData;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation there is no saved state, so the arguments serve as the source, read
        // with the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Data already passed through showTour is not replaced; if either object is missing, both
        // are read again from the bundle.
        if (savedInstanceState != null && (tourDescription == null || activityData == null)) {
            tourDescription = savedInstanceState.getParcelable(STATE_TOUR_DESCRIPTION);
            activityData = savedInstanceState.getParcelable(STATE_ACTIVITY_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogViewContainer vc = DialogViewContainer.inflate(R.layout.fragment_tourplanning_details, inflater, container);

        experienceRating = vc.findView(R.id.fragment_tourplanning_details_experience_rating_bar);
        landscapeRating = vc.findView(R.id.fragment_tourplanning_details_landscape_rating_bar);
        fitnessRating = vc.findView(R.id.fragment_tourplanning_details_fitness_rating_bar);

        difficultiesDivider = vc.findView(R.id.fragment_tourplanning_details_difficulties_divider);
        difficultiesLayout = vc.findView(R.id.fragment_tourplanning_details_difficulties);

        // Shared by both rows so that any tab change updates the all-seasons checkbox.
        TabSelectionView.TabSelectionListener syncListener = new TabSelectionView.TabSelectionListener() {
            @Override
            public void onSelectionChanged() {
                syncAllSeasonsCheck();
            }
        };
        seasons1Tabs = vc.findView(R.id.fragment_tourplanning_details_seasons1);
        // The first row holds January to June, month indices 0 to 5; the second row shows July to
        // December with tab indices 0 to 5 standing for months 6 to 11.
        Vector<String> jan_to_jun = new Vector<>();
        jan_to_jun.add(CalendarUtils.getMonthName(0));
        jan_to_jun.add(CalendarUtils.getMonthName(1));
        jan_to_jun.add(CalendarUtils.getMonthName(2));
        jan_to_jun.add(CalendarUtils.getMonthName(3));
        jan_to_jun.add(CalendarUtils.getMonthName(4));
        jan_to_jun.add(CalendarUtils.getMonthName(5));
        seasons1Tabs.setMultiSelect(true);
        seasons1Tabs.setElements(jan_to_jun);
        seasons1Tabs.setSelectionChangedListener(syncListener);

        seasons2Tabs = vc.findView(R.id.fragment_tourplanning_details_seasons2);
        Vector<String> jul_to_dec = new Vector<>();
        jul_to_dec.add(CalendarUtils.getMonthName(6));
        jul_to_dec.add(CalendarUtils.getMonthName(7));
        jul_to_dec.add(CalendarUtils.getMonthName(8));
        jul_to_dec.add(CalendarUtils.getMonthName(9));
        jul_to_dec.add(CalendarUtils.getMonthName(10));
        jul_to_dec.add(CalendarUtils.getMonthName(11));
        seasons2Tabs.setMultiSelect(true);
        seasons2Tabs.setElements(jul_to_dec);
        seasons2Tabs.setSelectionChangedListener(syncListener);

        allSeasonsCheck = vc.findView(R.id.fragment_tourplanning_details_all_seasons);
        // The tab rows are assigned first because the checkbox listener changes both of them.
        attachAllSeasonsListener();

        propertySelection = vc.findView(R.id.fragment_tourplanning_details_property_selection);

        shortDescriptionEdit = vc.findEditText(R.id.fragment_tourplanning_details_short_description_edit);
        longDescriptionEdit = vc.findEditText(R.id.fragment_tourplanning_details_long_description_edit);
        wayDescriptionEdit = vc.findEditText(R.id.fragment_tourplanning_details_way_description_edit);
        startingPointEdit = vc.findEditText(R.id.fragment_tourplanning_details_starting_point_edit);
        destinationEdit = vc.findEditText(R.id.fragment_tourplanning_details_destination_edit);
        approachEdit = vc.findEditText(R.id.fragment_tourplanning_details_approach_edit);
        parkingEdit = vc.findEditText(R.id.fragment_tourplanning_details_parking_edit);
        publicTransportEdit = vc.findEditText(R.id.fragment_tourplanning_details_public_transport_edit);

        publicTransportFriendly = vc.findView(R.id.fragment_tourplanning_details_public_transport_friendly);
        SelectionButton publicTransportCriteria = vc.findView(R.id.fragment_tourplanning_details_public_transit_description);
        List<String> criteria = new ArrayList<>();
        criteria.add(getString(R.string.OEPNV_freundlich_Kriterium_1));
        criteria.add(getString(R.string.OEPNV_freundlich_Kriterium_2));
        criteria.add(getString(R.string.OEPNV_freundlich_Kriterium_3));
        // Shows the three criteria strings, separated by line breaks, as the button's subtext.
        publicTransportCriteria.setSubText(CollectionUtils.join(criteria, "\n", "- "));
        TextView moreDescription = vc.findView(R.id.fragment_tourplanning_details_public_transit_more_description);
        moreDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the detailed explanation in an alert that closes on OK, on back or on a
                // touch outside.
                showDialog(AlertDialogFragment.builder().setMessage(getString(R.string.OEPNV_freundlich_Infos_detailliert))
                        .setPositiveButton(R.string.ok).setCancelable(true).setCancelableOnTouchOutside(true).setDismissOnClick(true)
                , null);
            }
        });

        return vc.getRootView();
    }

    @Override
    public void onPause() {
        // Writes the current view values into the description before the fragment leaves the
        // foreground, so the object stays current even if the views are later destroyed.
        collectTourDescription();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the views from the stored objects; this also covers data passed to showTour
        // before the views existed, when only the fields were set.
        showTour(activityData, tourDescription);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Without a description nothing is saved; activityData is stored only together with it.
        TourDescription description = collectTourDescription();
        // The collectTourDescription call above first moves edits that are still only in the views
        // into the description being saved.
        if (description != null) {
            savedInstanceState.putParcelable(STATE_TOUR_DESCRIPTION, description);
            savedInstanceState.putParcelable(STATE_ACTIVITY_DATA, activityData);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement TourPlannerView fails here at attach time rather than
            // on the first click.
            this.listener = (TourPlannerView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITourPlanningActionListener");
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    /**
     * Edits the stored description in place and returns it, so the object passed to showTour holds
     * the changes. Nothing is written until a description is shown and the views are inflated, and
     * the result is null if no description was given.
     */
    public TourDescription collectTourDescription() {
        if (tourDescription != null && experienceRating != null) {
            // Ratings are truncated to whole numbers: a rating of 3.5 is stored as 3.
            tourDescription.setQualityOfExperience((int) experienceRating.getRating());
            tourDescription.setLandscape((int) landscapeRating.getRating());
            tourDescription.setCondition((int) fitnessRating.getRating());

            // Season months are stored as indices 0 to 11. Second-row tab 2 becomes month 8, so
            // selecting January and September gives [0, 8].
            ArrayList<Integer> selectedSeasons = seasons1Tabs.getSelectedTabIndices();
            // Die zweite Reihe beginnt mit Juli, also Monatsindex 6
            for (Integer val : seasons2Tabs.getSelectedTabIndices()) {
                selectedSeasons.add(val + 6);
            }
            tourDescription.setSeasonMonths(selectedSeasons);

            tourDescription.setShortText(ViewUtils.getValidText(shortDescriptionEdit));
            tourDescription.setLongText(ViewUtils.getValidText(longDescriptionEdit));
            tourDescription.setDirections(ViewUtils.getValidText(wayDescriptionEdit));

            tourDescription.setStartingPoint(ViewUtils.getValidText(startingPointEdit));
            tourDescription.setDestination(ViewUtils.getValidText(destinationEdit));
            tourDescription.setGettingThere(ViewUtils.getValidText(approachEdit));
            tourDescription.setParking(ViewUtils.getValidText(parkingEdit));
            tourDescription.setPublicTransit(ViewUtils.getValidText(publicTransportEdit));

            tourDescription.setPublicTransportFriendly(publicTransportFriendly.isChecked());
        }

        return tourDescription;
    }

    public void showTour(ActivityData activityData, final TourDescription tourDescription) {
        this.activityData = activityData;
        this.tourDescription = tourDescription;

        // Views are filled only once they exist (shortDescriptionEdit is set in onCreateView) and
        // both objects are present; otherwise only the fields are stored and onResume fills the
        // views later.
        if (shortDescriptionEdit != null && activityData != null && tourDescription != null) {
            experienceRating.setRating(tourDescription.getQualityOfExperience());
            landscapeRating.setRating(tourDescription.getLandscape());
            fitnessRating.setRating(tourDescription.getCondition());

            final MenuTree difficulties = tourDescription.getDifficultiesMenu(getContext(), activityData);
            // One button per difficulty group in the menu tree. The layout is cleared first so
            // repeated calls do not add duplicate buttons, and the divider is hidden when there
            // are no groups.
            difficultiesDivider.setVisibility(difficulties.hasChildren() ? View.VISIBLE : View.GONE);
            difficultiesLayout.removeAllViews();
            for (int i = 0; i < difficulties.getChildCount(); i++) {
                difficultiesLayout.addView(createDifficultyButton(difficulties.getChild(i)));
            }

            // seasonValues needs at least 12 entries, one per month, with index 0 for January.
            final boolean[] seasonValues = tourDescription.getSeasonValues();
            // Both rows are cleared before selecting, so months not set in the description end up
            // unselected; array index i from 6 to 11 maps to second-row tab i - 6.
            seasons1Tabs.setAllSelected(false);
            for (int i = 0; i < 6; i++) {
                if (seasonValues[i]) {
                    seasons1Tabs.select(i);
                }
            }
            seasons2Tabs.setAllSelected(false);
            for (int i = 6; i < 12; i++) {
                if (seasonValues[i]) {
                    seasons2Tabs.select(i - 6);
                }
            }

            // Brings the all-seasons checkbox in line with the months just selected.
            syncAllSeasonsCheck();

            final ArrayList<Property> properties = tourDescription.getProperties(activityData);
            ArrayList<String> propertyNames = new ArrayList<>();
            for (Property property : properties) {
                propertyNames.add(property.getText());
            }

            // The button is hidden when the description offers no properties menu; its subtext
            // lists the chosen property names separated by " - ".
            propertySelection.setVisibility(tourDescription.hasPropertiesMenu(getContext(), activityData) ? View.VISIBLE : View.GONE);
            propertySelection.setSubText(CollectionUtils.join(propertyNames, " - ", ""));
            propertySelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The menu is built at click time from the description captured by this
                        // call.
                        listener.showMenu(tourDescription.getPropertiesMenu(getContext(), activityData));
                    }
                }
            });

            // Der Watcher wird erst nach dem Setzen des Textes angemeldet
            detachDescriptionWatcher();
            // Removing the previous watcher keeps repeated showTour calls from stacking watchers,
            // and it keeps this programmatic text change from calling refreshTour.
            ViewUtils.setTextSafely(shortDescriptionEdit, tourDescription.getShortText());
            attachDescriptionWatcher();

            // Only the short description is watched; changes to the other fields do not trigger
            // refreshTour.
            ViewUtils.setTextSafely(longDescriptionEdit, tourDescription.getLongText());
            ViewUtils.setTextSafely(wayDescriptionEdit, tourDescription.getDirections());

            ViewUtils.setTextSafely(startingPointEdit, tourDescription.getStartingPoint());
            ViewUtils.setTextSafely(destinationEdit, tourDescription.getDestination());
            ViewUtils.setTextSafely(approachEdit, tourDescription.getGettingThere());
            ViewUtils.setTextSafely(parkingEdit, tourDescription.getParking());
            ViewUtils.setTextSafely(publicTransportEdit, tourDescription.getPublicTransit());
            publicTransportFriendly.setChecked(tourDescription.isPublicTransportFriendly());
        }
    }

    /**
     * Builds one button for a difficulty group: the group title as text and the first checked
     * choice as subtext. With no checked choice only the empty-selection hint is set. A click asks
     * the host to show the group as a single-choice menu.
     */
    private SelectionButton createDifficultyButton(final MenuTree menuTree) {
        SelectionButton button = new SelectionButton(getActivity());

        button.setEmptySelectionHint(getString(R.string.Keine_Angabe));
        button.setText(menuTree.getTitle());
        MenuTree checkedItem = menuTree.findFirstChecked();
        if (checkedItem != null) {
            button.setSubText(checkedItem.getTitle());
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showSingleChoiceMenu(menuTree);
                }
            }
        });

        return button;
    }

    /**
     * The checkbox listener is removed while its state is set, because otherwise unchecking it
     * here would clear every tab. Example: with all twelve months selected, deselecting March
     * makes allSelected false, and without the detach the listener would then clear the other
     * eleven months as well.
     */
    private void syncAllSeasonsCheck() {
        boolean allSelected = seasons1Tabs.getSelectedTabIndices().size() == 6 && seasons2Tabs.getSelectedTabIndices().size() == 6;
        detachAllSeasonsListener();
        allSeasonsCheck.setChecked(allSelected);
        attachAllSeasonsListener();
    }

    private void attachAllSeasonsListener() {
        allSeasonsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies the checkbox state to all twelve months at once.
                seasons1Tabs.setAllSelected(isChecked);
                seasons2Tabs.setAllSelected(isChecked);
            }
        });
    }

    private void detachAllSeasonsListener() {
        allSeasonsCheck.setOnCheckedChangeListener(null);
    }

    /**
     * Registers a new watcher and keeps it in descriptionWatcher so detachDescriptionWatcher
     * removes exactly that instance; afterTextChanged asks the host to refresh the tour after
     * every edit of the short description.
     */
    private void attachDescriptionWatcher() {
        descriptionWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.refreshTour();
                }
            }
        };

        shortDescriptionEdit.addTextChangedListener(descriptionWatcher);
    }

    private void detachDescriptionWatcher() {
        // Does nothing before the views or the first watcher exist.
        if (shortDescriptionEdit != null && descriptionWatcher != null) {
            shortDescriptionEdit.removeTextChangedListener(descriptionWatcher);
        }
    }
}
