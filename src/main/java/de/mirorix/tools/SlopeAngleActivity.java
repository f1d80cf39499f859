package de.mirorix.tools;

import android.os.Bundle;
import android.widget.TextView;

import com.zendelix.framework.orientation.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;

/**
 * Measures the slope angle: the device lies on the slope, and the angle between its back and the
 * horizontal plane is shown.
 */
public class SlopeAngleActivity extends BaseActivity implements OrientationSensor.HeadingListener
{
	private TextView angleText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Hangneigung);
		inflateLayout(R.layout.activity_slope_angle);
		angleText = (TextView) findViewById(R.id.slope_angle);
		followHeading(this);
	}

	/**
	 * Heading and accuracy are ignored; only the tilt matters.
	 */
	@Override
	public void onHeading(int heading, float pitch, float roll, int accuracy)
	{
		// the tilt of the device plane combines pitch and roll
		double cos = Math.cos(Math.toRadians(pitch)) * Math.cos(Math.toRadians(roll));
		// Rounding can push the product just past ±1, and acos would then return NaN, hence the
		// clamp. Example: pitch 60 and roll 60 give 0.25, so about 75.5°, shown as 76.
		long angle = Math.round(Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))));
		angleText.setText(getString(R.string.slope_angle_format, angle));
	}
}
