/*
 * Lists avalanche regions in a recycler list wrapped in a SwipeRefreshLayout. The host activity
 * must implement AvalancheReportListener, which receives pull-to-refresh requests. setRegions
 * sorts incoming regions with the comparator of the tab's SortOption before handing them to the
 * adapter. Tapping a region opens its detail fragment in FragmentDisplayActivity, or shows a toast
 * when no report is available.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.adapters.AvalancheRegionAdapter;
import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.ViewUtils;
import de.mirorix.objects.AvalancheReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AvalancheReportListFragment extends RecyclerListFragment<AvalancheReport.AvalancheRegion>
        implements SwipeRefreshLayout.OnRefreshListener {
    private TourOrPoiListView.SortOption tabType;

    private AvalancheReportListener listener;
    private boolean refreshEnabled;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the tab defaults to TEMPORARY. When arguments exist, they must carry a
        // valid SortOption name under this key, since valueOf throws for any other value.
        this.tabType = TourOrPoiListView.SortOption.valueOf(
                getArguments() != null ?
                        getArguments().getString("IDetailListFragment-tabType")
                        : TourOrPoiListView.SortOption.TEMPORARY.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View recyclerView = super.onCreateView(inflater, container, savedInstanceState);
        refreshEnabled = true;
        // The wrapper, not the recycler view, becomes the fragment's root view.
        swipeRefresh = ViewUtils.wrapInSwipeRefresh(recyclerView, container, this);
        // onCreateView always sets refreshEnabled to true, so a value passed to setRefreshEnabled
        // before the view exists is overwritten.
        swipeRefresh.setEnabled(refreshEnabled);
        swipeRefresh.setOnRefreshListener(this);

        return swipeRefresh;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (AvalancheReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IAvalancheReportListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;

        // Before the view is created, only the flag is stored.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(refreshEnabled);
        }
    }

    public void setRegions(final List<AvalancheReport.AvalancheRegion> regions) {
        // A null comparator leaves the regions in the order given.
        final Comparator comparator = tabType.createAreaComparator();
        if (comparator != null) {
            try {
                // Sorts the caller's list in place. An IllegalArgumentException from the sort is
                // rethrown with the tab name appended, without the original exception attached as
                // cause.
                Collections.sort(regions, comparator);
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                if (message == null) {
                    message = "Error occurred while sorting! ";
                }
                throw new IllegalArgumentException(
                        message + "Type of tab: " + tabType.name());
            }
        }
        setItems(regions);
    }

    @Override
    public void onItemEdit(AvalancheReport.AvalancheRegion item) {
        super.onItemEdit(item);
        // A detail screen opens only for regions that have details and a non-blank id; the id is
        // passed as a one-element array.
        if (item.hasDetails() && StringUtils.hasText(item.getId())) {
            Intent intent = new Intent(getContext(), FragmentDisplayActivity.class);
            intent.putExtra("fragment_class", AvalancheReportDetailFragment.class.getName());
            intent.putExtra("actionbar_title", getContext().getString(R.string.Lawinenlagebericht));
            intent.putExtra("key_avalanche_regions", new String[]{item.getId()});
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, so it never shows how long the refresh requested from
        // the listener takes.
        swipeRefresh.setRefreshing(false);
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

    @Override
    protected ItemListAdapter<AvalancheReport.AvalancheRegion> createAdapter(Context context) {
        return new AvalancheRegionAdapter(context);
    }

    public interface AvalancheReportListener {
        void onRefreshRequested();
    }
}
