/*
 * Sets up a map screen for routing between two points of an activity. The activity data from the
 * intent becomes a Tour and a RoutingBundle, and startRouting hands them to the map base class.
 * Typed place names go to the routing's geocoder. Every marker change or finished route rebuilds
 * the result text from the current markers and route. The route plan for the tour is released only
 * when the screen finishes.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.bundles.Tour;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.maps.MapMarker;
import de.mirorix.maps.MapRoute;
import de.mirorix.platform.ActivityData;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.routing.RoutingResult;
import de.mirorix.utils.GeoUtils;

/**
 * A-to-B routing of one activity on the map: the first tapped place (or the current position) is
 * A, the next B; a typed place name is looked up for the next free one. The route between them
 * comes from the routing server and is shown with its distance, duration and ascent.
 */
public class AToBActivity extends GMapActivity
{
	private RoutingBundle routingBundle;
	private EditText searchField;
	private TextView resultText;

	@Override
	protected void createContent(Bundle savedInstanceState)
	{
		// The intent must carry "activity_data"; its activity name becomes the header.
		ActivityData activityData = getIntent().getParcelableExtra("activity_data");
		Tour tour = new Tour(activityData, new RoutingPreferences(this));
		routingBundle = RoutingBundle.fromTour(tour);
		setHeader(activityData.getActivity().getName());

		inflateLayout(R.layout.activity_atob);
		// The views are looked up before routing starts, since showResult reads resultText.
		searchField = (EditText) findViewById(R.id.atob_search_edit);
		resultText = (TextView) findViewById(R.id.atob_result);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the keyboard's search action starts a search; returning true consumes it,
				// and other actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.atob_search_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				search();
			}
		});
		startRouting(routingBundle, tour.getCategory(), R.id.atob_map_container, savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// When the activity is only being recreated, isFinishing is false and the route plan is
		// kept.
		if (isFinishing())
		{
			RoutePlanFactory.release(routingBundle.getTourId());
		}
		super.onDestroy();
	}

	private void search()
	{
		String query = searchField.getText().toString().trim();
		// Blank or whitespace-only input is ignored.
		if (query.length() > 0)
		{
			hideSoftKeyboard();
			// The place fills A while there is no A marker, otherwise B, so once A is set every
			// search replaces B.
			getRouting().geocodeAddress(getMarkers()[0] == null ? "A" : "B", query);
			searchField.setText(null);
		}
	}

	@Override
	public void onMarkersChanged(MapMarker[] markers)
	{
		super.onMarkersChanged(markers);
		showResult();
	}

	@Override
	public void onRouteCalculated(MapRoute route)
	{
		super.onRouteCalculated(route);
		showResult();
	}

	/**
	 * The places of A and B, then the route's distance, duration and ascent.
	 */
	private void showResult()
	{
		// The text is built afresh each time, so removed markers or routes drop out of it.
		FormatterFactory formatters = FormatterFactory.forContext(this);
		StringBuilder text = new StringBuilder();
		String[] labels = { "A", "B" };
		for (int i = 0; i < 2; i++)
		{
			// An empty marker slot adds no line.
			MapMarker marker = getMarkers()[i];
			if (marker != null)
			{
				text.append(labels[i]).append(": ").append(formatters.getAddressFormatter().formatAddress(marker.getAddress())).append('\n');
			}
		}
		MapRoute route = getRouting().getRoute();
		if (route != null)
		{
			RoutingResult result = route.getResult();
			// The duration goes to the formatter in minutes: 5400000 ms / 60000 = 90.
			text.append(getString(R.string.atob_route_result,
				formatters.getDistanceFormatter().format(result.getDistance()),
				formatters.getDurationFormatter().format(DurationFormatter.Format.HH_h_MM_min, result.getDurationMillis() / 60000d),
				formatters.getAltitudeFormatter().format(GeoUtils.getAscent(result.getGeometryString()))));
		}
		// trim drops the trailing newline when no route line follows.
		resultText.setText(text.toString().trim());
	}
}
