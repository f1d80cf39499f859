/*
 * Shows the figures of one route as a single TextView built in code: route length, duration,
 * ascent, descent, lowest and highest point, and average speed, each as "label: value". The route
 * plan comes from the argument "tour_id" and is loaded again on each refresh. A refresh happens in
 * onResume and whenever the fragment is unhidden, because hiding and showing a fragment does not
 * call onResume.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.routing.RouteSummary;

/**
 * The figures of the planned route: length, duration, ascent and descent, lowest and highest
 * point, average speed. Read again from the route plan each time the tab shows.
 */
public class TourStatisticFragment extends BaseFragment {

    private TextView statistic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; this view is the whole screen and the target of showStatistic.
        statistic = new TextView(getContext());
        // 16 dp is converted to pixels, so the padding keeps its physical size on every screen
        // density.
        int padding = DisplayUtils.dpToPx(getContext(), 16);
        statistic.setPadding(padding, padding, padding, padding);
        // A multiplier of 1.5 with no extra spacing puts air between the lines.
        statistic.setLineSpacing(0, 1.5f);
        return statistic;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so changes made to the route while the user was away show
        // up.
        showStatistic();
    }

    /** The tabs are shown and hidden, so the figures are read again when the tab shows. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showStatistic();
        }
    }

    private void showStatistic() {
        // The arguments must be set, or getArguments() is null and the call throws a
        // NullPointerException.
        RouteSummary summary = new RouteSummary(RoutePlanFactory.loadRoutePlan(getArguments().getString("tour_id")));
        FormatterFactory formatter = FormatterFactory.forFragment(this);
        // The four altitude figures share one altitude formatter, and the lines are joined with
        // "\n", so the view needs no further layout.
        statistic.setText(getString(R.string.Strecke) + ": " + formatter.formatDistance(summary.getTotalDistance())
                + "\n" + getString(R.string.Dauer) + ": " + formatter.formatDuration(summary)
                + "\n" + getString(R.string.Aufstieg) + ": " + formatter.getAltitudeFormatter().format(summary.getAscent())
                + "\n" + getString(R.string.Abstieg) + ": " + formatter.getAltitudeFormatter().format(summary.getDescent())
                + "\n" + getString(R.string.Niedrigster_Punkt) + ": " + formatter.getAltitudeFormatter().format(summary.getMinAltitude())
                + "\n" + getString(R.string.Hoechster_Punkt) + ": " + formatter.getAltitudeFormatter().format(summary.getMaxAltitude())
                + "\n" + getString(R.string.Gesamtgeschwindigkeit) + ": " + formatter.getAreaFormatter().format(summary.getAverageSpeed()));
    }
}
