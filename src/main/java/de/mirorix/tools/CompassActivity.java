package de.mirorix.tools;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.framework.orientation.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;

/**
 * Turns a compass rose against the heading of the device and shows the heading in degrees with
 * its direction, e.g. "135° SO".
 */
public class CompassActivity extends BaseActivity implements OrientationSensor.HeadingListener
{
	private ImageView rose;
	private TextView headingText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Kompass);
		inflateLayout(R.layout.activity_compass);
		rose = (ImageView) findViewById(R.id.compass_rose);
		headingText = (TextView) findViewById(R.id.compass_heading);
		followHeading(this);
	}

	@Override
	public void onHeading(int heading, float pitch, float roll, int accuracy)
	{
		// Negative, so the rose turns against the device's heading.
		rose.setRotation(-heading);
		// Indexes run 0 to 7, so eight entries in 45° steps from north are needed. Heading 135
		// gives 157 / 45 = 3; heading 350 gives (372 % 360) / 45 = 0.
		String[] directions = getResources().getStringArray(R.array.compass_directions);
		// each direction covers 45°, centred on its bearing
		String direction = directions[((heading + 22) % 360) / 45];
		headingText.setText(getString(R.string.compass_heading_format, heading, direction));
	}
}
