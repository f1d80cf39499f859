/*
 * Lists regions inside RegionChooserActivity and reports a choice by passing an Intent with
 * "regionId" and "regionName" extras to the activity's onRegionChosen. Besides real regions, two
 * buttons produce special entries: the current position, after location permission is granted, and
 * all regions. Region data arrives through onRegionsChanged, or is pulled from the activity on
 * resume when the adapter is still empty. Several calls cast getActivity() to
 * RegionChooserActivity, so the host must be that activity.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.views.ListButton;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.BaseListAdapter;
import de.mirorix.adapters.RegionAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.objects.Region;
import de.mirorix.util.AppLog;

import java.util.List;

public class RegionListFragment extends BaseListFragment<Region> implements RegionListener {

    /**
     * Typed reference to the adapter that createAdapter returns to the base class.
     */
    private RegionAdapter adapter;
    /**
     * Read from the "chooseHomeRegion" argument; when true, the current-position option is hidden.
     */
    private boolean chooseHomeRegion = false;
    private ListButton allRegionsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.region_list_fragment, container, false);

        if (getArguments() != null) {
            chooseHomeRegion = getArguments().getBoolean("chooseHomeRegion");
        }

        ListButton useUserPositionButton = (ListButton) v.findViewById(R.id.region_list_fragment_use_position);
        if (chooseHomeRegion) {
            useUserPositionButton.setVisibility(View.GONE);
        } else {
            useUserPositionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The Intent is built only in onGranted. The activity is null-checked there
                    // because the callback can arrive after this fragment is detached.
                    getBaseActivity().requestPermission(PermissionManager.PermissionType.LOCATION, new PermissionManager.PermissionCallback() {

                        @Override
                        public void onGranted() {
                            Intent i = new Intent();
                            // "useUserLocationAsRegion" and "useAllRegions" go into regionId in
                            // place of a real region id. The name is read from the clicked view's
                            // context.
                            i.putExtra("regionId", "useUserLocationAsRegion");
                            i.putExtra("regionName", v.getContext().getString(R.string.Aktuelle_Position));
                            RegionChooserActivity activity = (RegionChooserActivity) getActivity();
                            if (activity != null) {
                                activity.onRegionChosen(i);
                            }
                        }
                    });
                }
            });
        }

        allRegionsButton = (ListButton) v.findViewById(R.id.region_list_fragment_all_regions);
        allRegionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("regionId", "useAllRegions");
                i.putExtra("regionName", getActivity().getString(R.string.Alle_Regionen));
                RegionChooserActivity activity = (RegionChooserActivity) getActivity();
                activity.onRegionChosen(i);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setFastScrollEnabled(true);
        AppLog.debug(getClass(), "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(getClass(), "onResume");
        RegionChooserActivity activity = (RegionChooserActivity) getActivity();
        // Visibility of the all-regions button is taken from the activity on each resume.
        allRegionsButton.setVisibility(activity.isAllRegionsSelectable() ? View.VISIBLE : View.GONE);

        // Fills an empty adapter from the activity's region list, which covers regions that
        // reached the activity while this fragment held none.
        if (adapter.getCount() == 0 && activity.getRegions() != null && activity.getRegions().size() > 0) {
            onRegionsChanged(activity.getRegions(), activity.getSelectedRegions());
        }
    }

    @Override
    protected BaseListAdapter<Region> createAdapter(Context context) {
        adapter = new RegionAdapter(getBaseActivity());
        return adapter;
    }

    @Override
    public void onRegionsChanged(List<Region> regions, List<Region> selectedRegions) {
        // selectedRegions is not used here; only the items are replaced.
        adapter.setItems(regions);
    }

    @Override
    public void onRegionsCleared() {
        // Redraws the list without changing the adapter's items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRegionSelected(Region region) {
        super.onRegionSelected(region);
        // Real regions also pass their bounding box under "regionBoundingBox", which the two
        // special entries above do not set.
        Intent intent = new Intent();
        intent.putExtra("regionId", region.getId());
        intent.putExtra("regionName", region.getName());
        intent.putExtra("regionBoundingBox", region.getBbox());
        RegionChooserActivity activity = (RegionChooserActivity) getActivity();
        activity.onRegionChosen(intent);
    }
}
