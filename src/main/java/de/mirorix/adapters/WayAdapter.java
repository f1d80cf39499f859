/*
 * Shows a copy of the route plan's address list and writes each edit straight to the plan, then
 * reloads the copy from it. The plan holds the real order, and a change made to it elsewhere shows
 * only after reload(). Neither reload nor the editing methods call notifyDataSetChanged, so
 * callers must do that.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.formatting.AddressFormatter;
import de.mirorix.routing.RoutePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoints of a route plan, lettered A, B, C...; removing and moving edit the plan.
 */
public class WayAdapter extends BaseAdapter {

    private final Context context;
    private final RoutePlan route;
    private final List<GeoAddress> addresses = new ArrayList<>();

    public WayAdapter(Context context, RoutePlan route) {
        this.context = context;
        this.route = route;
        reload();
    }

    public void reload() {
        // A null route gives an empty list.
        addresses.clear();
        if (route != null) {
            addresses.addAll(route.getAddressList());
        }
    }

    public void removeAt(int position) {
        route.removeAddress(position);
        reload();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Remove, then insert: toPosition indexes the list after the removal. Moving 0 to 2 in [A,
        // B, C] gives [B, C] and then [B, C, A].
        route.insertAddress(toPosition, route.removeAddress(fromPosition));
        reload();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public GeoAddress getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        // Letters wrap after 26, so position 26 is A again and 27 is B.
        char letter = (char) ('A' + position % 26);
        view.setText(letter + "  " + AddressFormatter.create(context).formatAddress(getItem(position)));
        return view;
    }
}
