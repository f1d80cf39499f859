/*
 * Shows the current position as two lines, the formatted coordinates and the UTM form, and updates
 * them with every fix. It starts from the last known location when there is one. The button opens
 * the phone dialer with 112 filled in, through startActivitySafely.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.location.LocationService;
import de.mirorix.navigation.NavigationExtras;

/**
 * Shows the current position to read out to the rescue service and dials the emergency number
 * 112.
 */
public class EmergencyCallActivity extends BaseActivity implements LocationService.LocationListener
{
	private TextView positionText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Notruf);
		inflateLayout(R.layout.activity_emergency_call);
		followLocation(this);
		positionText = (TextView) findViewById(R.id.emergency_position);
		// Showing the last known location at once avoids a blank screen until the first fix; when
		// it is null, the text keeps its layout default.
		Location location = LocationService.getInstance().getLastLocation();
		if (location != null)
		{
			onLocationUpdated(location);
		}
		findViewById(R.id.emergency_call_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_DIAL only fills in the number; the user still starts the call in the
				// dialer, so no call permission is needed.
				NavigationExtras.startActivitySafely(EmergencyCallActivity.this,
						new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112")));
			}
		});
	}

	@Override
	public void onLocationReceived(Location location)
	{
		onLocationUpdated(location);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		FormatterFactory formatters = FormatterFactory.forContext(this);
		// The same location appears twice, once per format, separated by a line break.
		positionText.setText(formatters.getLocationFormatter().formatLocation(location) + "\n"
				+ formatters.getLocationFormatter().formatUtmLocation(location));
	}
}
