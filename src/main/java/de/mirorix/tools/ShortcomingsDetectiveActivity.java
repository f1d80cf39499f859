/*
 * Lets the user describe a shortcoming and sends it as a mail, with the latest known position and
 * device details, through a share chooser. Positions reach the activity through the
 * LocationService listener callbacks, which both store the location and show it formatted.
 * onCreate seeds this from the service's last location, so a position can show before the first
 * update. The same text serves as screen title and mail subject.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.DeviceInfo;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.location.LocationService;
import de.mirorix.navigation.NavigationExtras;

/**
 * Reports a shortcoming on the way, e.g. a broken sign: the user describes it, and a mail with
 * the description, the current position and the device info goes to the feedback address.
 */
public class ShortcomingsDetectiveActivity extends BaseActivity implements LocationService.LocationListener
{
	private EditText descriptionText;
	private TextView positionText;
	/**
	 * Stays null until the first location arrives; a report sent before then has no position
	 * block.
	 */
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(getSubject());
		inflateLayout(R.layout.activity_shortcomings);
		followLocation(this);
		descriptionText = (EditText) findViewById(R.id.shortcomings_description);
		positionText = (TextView) findViewById(R.id.shortcomings_position);
		// Seeding from the last known location runs the same update path as a live callback.
		Location last = LocationService.getInstance().getLastLocation();
		if (last != null)
		{
			onLocationUpdated(last);
		}
		findViewById(R.id.shortcomings_send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendReport();
			}
		});
	}

	private String getSubject()
	{
		// A header handed over by navigation wins; otherwise the sign-error report setting
		// decides, with the generic title as the last choice.
		String header = NavigationExtras.getHeaderText(this);
		if (header == null)
		{
			header = FlavorConfig.hasSignErrorReport() ? FlavorConfig.getSignErrorReportUrl() : getString(R.string.Maengelmelder);
		}
		return header;
	}

	@Override
	public void onLocationReceived(Location location)
	{
		// First and later locations are handled the same way.
		onLocationUpdated(location);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		this.location = location;
		positionText.setText(FormatterFactory.forContext(this).getLocationFormatter().formatLocation(location));
	}

	private void sendReport()
	{
		StringBuilder body = new StringBuilder(descriptionText.getText().toString()).append("\n\n");
		if (location != null)
		{
			// Both raw coordinates and the formatted text shown on screen go into the mail, so the
			// recipient gets exact numbers either way.
			body.append(getString(R.string.Position)).append(":\n")
					.append(location.getLatitude()).append(", ").append(location.getLongitude()).append("\n")
					.append(positionText.getText()).append("\n\n");
		}
		body.append(new DeviceInfo(this).toDebugString());

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_recipient)});
		intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// The message/rfc822 type asks the chooser for apps that handle mail messages.
		intent.setType("message/rfc822");
		NavigationExtras.startActivitySafely(this, Intent.createChooser(intent, getString(R.string.Senden)));
	}
}
