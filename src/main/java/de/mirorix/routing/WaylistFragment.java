/*
 * Shows the waypoints of one tour's route plan, loaded by tour id from saved state or the
 * arguments, in a list that supports dragging. A tap asks the host to edit a waypoint, and a long
 * press offers edit or delete. A drag onto the trashcan view removes a waypoint, and a drag within
 * the list moves it. Each single removal or move calls ActivityTransitions.prepareChange, changes
 * the adapter, and refreshes the options menu. The discard item in that menu is visible only while
 * the route has addresses. The host must implement IWaylistListener; it handles editing a waypoint
 * and deleting all of them.
 */
package de.mirorix.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.adapters.WayAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.dragdrop.DragDropController;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.views.ConfirmDialogs;
import de.mirorix.views.DnDListView;

import java.util.Arrays;

public class WaylistFragment extends BaseFragment {

    /**
     * Created in onCreate over whatever route restoreTourId loaded, so the route must be restored
     * first.
     */
    private WayAdapter adapter;

    /**
     * Loaded only when the bundle holds a "tour_id"; clearRoute and the list changes work on it
     * through the adapter.
     */
    private RoutePlan route;
    private String tourId;

    private IWaylistListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state takes priority over the arguments, and this must run before the adapter is
        // built from route.
        restoreTourId(savedInstanceState != null ? savedInstanceState : getArguments());
        adapter = new WayAdapter(getContext(), route);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tourplanning_waylist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (IWaylistListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IWaylistListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTourId(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter reloads from the route each time the fragment returns to the front, so the
        // list and menu match the route at that point.
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_discard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem discardItem = menu.findItem(R.id.discard_menu_parent_item);
        // The discard item shows only with at least one address; invalidateOptionsMenu makes this
        // check run again after each change.
        if (discardItem != null) discardItem.setVisible(route.getAddressCount() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.add_menu_item: {
                // The index equals the count, one past the last waypoint; with 3 addresses,
                // editWaypoint is called with 3.
                notifyWaypointSelected(route.getAddressCount());
                break;
            }

            case R.id.discard_menu_item: {
                // Deleting everything is left to the host.
                if (listener != null) listener.requestDeleteWaypoints();
                break;
            }

            default: {
                consumed = false;
            }
        }

        return consumed;
    }

    public int listViewId() {
        return R.id.fragment_tourplanning_waylist_listview;
    }

    public int trashcanViewId() {
        return R.id.fragment_tourplanning_waylist_trashcan;
    }

    public void clearRoute() {
        // prepareChange is called only when there is something to remove; the clear and refresh
        // run either way.
        if (route.getAddressCount() > 0) {
            ActivityTransitions.prepareChange(getActivity());
        }
        route.clear();
        refreshList();
    }

    private void invalidateOptionsMenu() {
        // getActivity is null while the fragment is detached, so the menu refresh is skipped then.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void refreshList() {
        adapter.reload();
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * The adapter applies the removal itself and is not reloaded; prepareChange comes before the
     * change.
     */
    private void removeItem(int position) {
        ActivityTransitions.prepareChange(getActivity());
        adapter.removeAt(position);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Same order as removeItem: prepareChange, the adapter change, then the list and menu refresh.
     */
    private void moveItem(int fromPosition, int toPosition) {
        ActivityTransitions.prepareChange(getActivity());
        adapter.moveItem(fromPosition, toPosition);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void notifyWaypointSelected(int index) {
        if (listener != null) listener.editWaypoint(index, tourId);
    }

    /**
     * The menu order sets the indices: choosing "Bearbeiten" gives index 0 and edits the waypoint,
     * and "Loeschen" gives 1 and removes it. The handler returns true for every action, including
     * cancel.
     */
    private void showItemOptions(final int position) {
        showDialog(AlertDialogFragment.builder()
                        .setTitleId(R.string.Optionen)
                        .setMenuItems(Arrays.asList(
                                getString(R.string.Bearbeiten),
                                getString(R.string.Loeschen)))
                        .setNegativeButton(R.string.Abbrechen)
                        .setCancelable(true),
                ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
                    @Override
                    public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent result) {
                        if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
                            switch (DialogResults.getSelectedIndex(result)) {
                                case 0:
                                    notifyWaypointSelected(position);
                                    break;

                                case 1:
                                    removeItem(position);
                                    break;

                                default:
                                    break;
                            }
                        }
                        return true;
                    }
                }));
    }

    private void saveTourId(Bundle outBundle) {
        // Nothing is written without an id, and restoreTourId then leaves the fields unchanged.
        if (tourId != null) {
            outBundle.putString("tour_id", tourId);
        }
    }

    private void restoreTourId(Bundle savedInstanceState) {
        String restoredTourId = savedInstanceState.getString("tour_id");
        // The id and the route are replaced only when the bundle holds an id; otherwise both keep
        // their earlier values.
        if (restoredTourId != null) {
            tourId = restoredTourId;
            route = RoutePlanFactory.loadRoutePlan(tourId);
            invalidateOptionsMenu();
        }
    }

    private void setupList(View rootView) {
        DnDListView list = (DnDListView) rootView.findViewById(listViewId());

        // A cache colour hint of 0 makes the list background transparent, and the list has no
        // divider.
        list.setCacheColorHint(0);
        list.setDivider(null);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                notifyWaypointSelected(position);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemOptions(position);
                return true;
            }
        });

        View trashcan = rootView.findViewById(trashcanViewId());

        // Drag events from the list go to this controller, which reports removals and moves to
        // removeItem and moveItem.
        DragDropController ddController = new DragDropController(trashcan);
        ddController.setListener(new DragDropController.DragDropListener() {
            @Override
            public void onItemRemoved(int position) {
                removeItem(position);
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                moveItem(fromPosition, toPosition);
            }
        });

        list.setDragPixelListener(ddController);
    }
}
