/*
 * Follows the location and shows the altitude of each fix; fixes without an altitude are skipped.
 * When the flavour has an altitude collector, each new maximum is rounded and stored in
 * CollectedObjectsPreferences. The collector line then shows either the progress toward the goal
 * or, once the stored best reaches it, the reached message.
 */
package de.mirorix.tools;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.CollectedObjectsPreferences;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.location.LocationService;

/**
 * Shows the altitude of the current position. With an altitude collector in the menu it also
 * keeps the highest altitude reached and tells the user once the collector's goal is reached.
 */
public class AltimeterActivity extends BaseActivity implements LocationService.LocationListener
{
	private TextView altitudeText;
	private TextView collectorText;
	private CollectedObjectsPreferences collectedObjects;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Hoehenmesser);
		inflateLayout(R.layout.activity_altimeter);
		followLocation(this);
		altitudeText = (TextView) findViewById(R.id.altimeter_altitude);
		collectorText = (TextView) findViewById(R.id.altimeter_collector);
		collectedObjects = new CollectedObjectsPreferences(this);
		showCollector();
	}

	@Override
	public void onLocationReceived(Location location)
	{
		// The first fix is handled like any update.
		onLocationUpdated(location);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		if (!location.hasAltitude())
		{
			return;
		}
		altitudeText.setText(FormatterFactory.forContext(this).getAltitudeFormatter().format(location.getAltitude()));
		// The raw altitude is compared with the stored whole number. For example, with a best of
		// 1200, a fix at 1200.4 passes the check, is rounded and stores 1200 again.
		if (FlavorConfig.hasAltitudeCollector() && location.getAltitude() > collectedObjects.getCollectedAltitude())
		{
			collectedObjects.setCollectedAltitude((int) Math.round(location.getAltitude()));
			showCollector();
		}
	}

	private void showCollector()
	{
		if (!FlavorConfig.hasAltitudeCollector())
		{
			collectorText.setVisibility(View.GONE);
			return;
		}
		// The value from getAltitudeCollectorId serves as the goal and is compared directly with
		// the stored best altitude.
		int goal = FlavorConfig.getAltitudeCollectorId();
		int best = collectedObjects.getCollectedAltitude();
		if (best >= goal)
		{
			// This is shown each time the best is at or above the goal, not only on the fix that
			// first reaches it.
			collectorText.setText(getString(R.string.altitude_collector_reached, FlavorConfig.getAltitudeCollectorSubject()));
		}
		else
		{
			collectorText.setText(getString(R.string.altitude_collector_goal, best, goal));
		}
		collectorText.setVisibility(View.VISIBLE);
	}
}
