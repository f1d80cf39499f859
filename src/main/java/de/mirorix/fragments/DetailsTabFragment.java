/*
 * Shows one tab of an item's details. The tab type, read from the fragment arguments in onCreate,
 * decides which loader fetches the content and whether an offline-save button is laid over the
 * view. On resume the fragment takes its item from the hosting activity: a tour or POI from
 * DetailsTabActivity, or a GPX track from TrackingTabActivity. It loads that item only if nothing
 * is loaded yet. The base class calls createLoader, which hands off to createDetailLoader. That
 * method picks a loader first by tab type and, for the DETAILS tab, then by item type.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.loaders.ConditionDetailLoader;
import de.mirorix.loaders.DefaultDetailLoader;
import de.mirorix.loaders.DetailLoader;
import de.mirorix.loaders.ElevationProfileLoader;
import de.mirorix.loaders.EventDetailLoader;
import de.mirorix.loaders.LiftsLoader;
import de.mirorix.loaders.OfferDetailLoader;
import de.mirorix.loaders.OfflineLoader;
import de.mirorix.loaders.SkiResortDetailLoader;
import de.mirorix.loaders.TourDetailLoader;
import de.mirorix.loaders.TrackStatisticLoader;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.tracking.TrackingTabActivity;

public class DetailsTabFragment extends BaseDetailsFragment implements DetailsView, TrackListener {

     /**
      * The tab this fragment shows, set once in onCreate. Both the loader choice and the offline
      * button depend on it, so it must be set before onCreateView or any load.
      */
     private DetailsView.DetailTab tabType;

    @Override
    protected DetailLoader createLoader(Object param) {
        // The base class passes an untyped parameter, which is cast to DetailedTourOrPoi before a
        // loader is chosen.
        return createDetailLoader((DetailedTourOrPoi) param);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enum valueOf throws IllegalArgumentException for any string that is not exactly a
        // DetailTab constant name, so whoever creates the fragment must pass a valid name under
        // this key.
        this.tabType = DetailsView.DetailTab.valueOf((getArguments() != null) ? getArguments().getString("IDetailsFragment-tabtype") : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only the OFFLINE tab gets the extra button. The cast to FrameLayout further down
        // requires the base view to be a FrameLayout so the button can overlay it at the bottom.
        if (tabType == DetailsView.DetailTab.OFFLINE) {
            Button offlineBtn = new Button(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            // Layout margins are in pixels, so the gap around the button does not scale with
            // screen density.
            lp.setMargins(15, 0, 15, 15);
            offlineBtn.setText(R.string.Offline_speichern);
            offlineBtn.setLayoutParams(lp);
            offlineBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The hosting activity must be a BaseActivity for this cast to succeed.
                    SaveOfflineLauncher.startSaveOffline((BaseActivity) getActivity(), true);
                }
            });

            ((FrameLayout) view).addView(offlineBtn);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Where the item comes from depends on the host type; for any other host nothing is loaded
        // here.
        if (activity instanceof DetailsTabActivity) {

            DetailedTourOrPoi tourOrPoi = ((DetailsTabActivity) activity).getItem();
            // The hasItem check keeps content that is already loaded when the user returns to this
            // screen, instead of reloading it on every resume.
            if (!hasItem() && tourOrPoi != null) {
                loadItem(tourOrPoi);
            }
        } else if (activity instanceof TrackingTabActivity) {
            GPXTrack gpx = ((TrackingTabActivity) activity).getTrack();
            if (!hasItem() && gpx != null) {
                loadItem(gpx);
            }
        }

        super.onResume();
    }

    @Override
    public void onPoiSelected(DetailedTourOrPoi tourOrPoi) {
        // A selected POI is shown directly, whereas onPoiChanged below sends the changed POI
        // through the loader again.
        super.showItem(tourOrPoi);

    }

    @Override
    public void onPoiChanged(DetailedTourOrPoi tourOrPoi) {
        super.loadItem(tourOrPoi);
    }

    @Override
    public void onTrackSelected(GPXTrack track) {

    }

    /**
     * Returns null when tourOrPoi is null or the tab type matches no case. Example: the DETAILS
     * tab with an EVENT item yields an EventDetailLoader, while the ELEVATIONPROFILE tab yields an
     * ElevationProfileLoader whatever the item type.
     */
    protected DetailLoader<DetailedTourOrPoi> createDetailLoader(DetailedTourOrPoi tourOrPoi) {
        DetailLoader<DetailedTourOrPoi> loader = null;
        if (tourOrPoi != null) {
            switch (tabType) {
                case DETAILS:
                    // TOUR, PLANNED and TRACK items share the tour loader; any item type not
                    // listed here falls to DefaultDetailLoader.
                    switch (tourOrPoi.getType()) {
                        case TOUR:
                        case PLANNED:
                        case TRACK:
                            loader = new TourDetailLoader(getContext());
                            break;
                        case SKIRESORT:
                            loader = new SkiResortDetailLoader(getContext());
                            break;
                        case CONDITION:
                            loader = new ConditionDetailLoader(getContext());
                            break;
                        case OFFER:
                            loader = new OfferDetailLoader(getContext());
                            break;
                        case EVENT:
                            loader = new EventDetailLoader(getContext());
                            break;
                        default:
                            loader = new DefaultDetailLoader(getContext());
                            break;
                    }
                    break;
                case ELEVATIONPROFILE:
                    loader = new ElevationProfileLoader(getContext());
                    break;
                case LIFTS:
                    loader = new LiftsLoader(getContext());
                    break;
                case OFFLINE:
                    loader = new OfflineLoader(getContext());
                    break;
                case TRACK_STATISTIC:
                    loader = new TrackStatisticLoader(getContext());
                    break;
            }

        }
        return loader;
    }
}
