/*
 * Shows a camera-style view that labels items around the device's location in the direction it
 * points. The "armode" extra picks the ArDataSource: peaks through ArPoiLoader, or the tours and
 * POIs passed in "ar_tourorpois". Location callbacks and onResume feed load(), which runs one
 * background query at a time and keeps only the newest location that arrives meanwhile; heading
 * callbacks only turn the view. The seek bar sets the shared ArRange maximum distance in whole
 * kilometres and reloads from the last loaded location when released.
 */
package de.mirorix.augmentedreality;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendelix.framework.orientation.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.location.LocationService;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.TourOrPoiParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The peak finder: names the peaks (or, in TOURORPOIS mode, the given tours and POIs) in the
 * direction the device points, seen from the current location. Tapping a tour or POI returns its
 * id as "objectId".
 */
public class AugmentedReality extends BaseActivity
		implements OrientationSensor.HeadingListener, LocationService.LocationListener, ArView.OnItemClickListener
{
	public enum ArMode
	{
		PEAKS, TOURORPOIS
	}

	/** A new fix this far (metres) from the last loaded one reloads the items. */
	private static final float RELOAD_DISTANCE = 100f;

	private ArMode mode;
	private ArDataSource source;
	private ArView arView;
	private TextView distanceText;
	/**
	 * Location of the running or last started load; it is the reference for the reload threshold
	 * and for reloading after the range changes.
	 */
	private Location loadedLocation;
	/**
	 * Newest location that arrived while a load was running; a later arrival overwrites it, so
	 * only the latest one is loaded next.
	 */
	private Location pendingLocation;
	/**
	 * True from the start of a load until its callback runs loadNext; it keeps background queries
	 * from overlapping.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Gipfelfinder));
		inflateLayout(R.layout.activity_augmented_reality);
		arView = (ArView) findViewById(R.id.ar_view);
		arView.setOnItemClickListener(this);
		distanceText = (TextView) findViewById(R.id.ar_distance_text);

		String modeName = getIntent().getStringExtra("armode");
		// A missing extra selects PEAKS; a name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		mode = modeName != null ? ArMode.valueOf(modeName) : ArMode.PEAKS;
		if (mode == ArMode.PEAKS)
		{
			source = new ArPoiLoader(this);
		}
		else
		{
			ArrayList<TourOrPoiParcelable> items = getIntent().getParcelableArrayListExtra("ar_tourorpois");
			// A missing list becomes an empty one, so the source yields no items instead of
			// failing on null.
			source = new TourOrPoiSource(items != null ? items : new ArrayList<TourOrPoiParcelable>());
		}

		SeekBar seekBar = (SeekBar) findViewById(R.id.ar_distance_seekbar);
		// Progress is kilometres minus one, so progress 0 means 1 km; for example, a stored
		// maximum of 4600 m rounds to 5 km and sets progress 4.
		int kilometres = Math.round(ArRange.getMaxDistance() / 1000f);
		seekBar.setProgress(kilometres - 1);
		showDistance(kilometres);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				// Only the label follows the drag; the range is stored and a reload started once,
				// on release.
				showDistance(progress + 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				ArRange.setMaxDistance((bar.getProgress() + 1) * 1000f);
				// Before the first fix there is nothing to reload; the new range then applies to
				// the first load.
				if (loadedLocation != null)
				{
					load(loadedLocation);
				}
			}
		});

		followHeading(this);
		followLocation(this);
	}

	private void showDistance(int kilometres)
	{
		distanceText.setText(getString(R.string.ar_distance_format, kilometres));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LocationService locationService = LocationService.getInstance();
		if (locationService.hasLocation())
		{
			load(locationService.getLastLocation());
		}
	}

	@Override
	public void onLocationReceived(Location location)
	{
		load(location);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		// Only the first fix or a move of more than RELOAD_DISTANCE reloads; a fix 80 m from the
		// loaded one is ignored.
		if (loadedLocation == null || loadedLocation.distanceTo(location) > RELOAD_DISTANCE)
		{
			load(location);
		}
	}

	@Override
	public void onHeading(int heading, float pitch, float roll, int accuracy)
	{
		arView.setOrientation(heading, pitch);
	}

	/**
	 * Loads the items around the location in the background; a location arriving meanwhile is
	 * loaded next.
	 */
	private void load(final Location location)
	{
		if (loading)
		{
			// The query in progress is not interrupted; this location is loaded when it finishes.
			pendingLocation = location;
			return;
		}
		loading = true;
		// It is set at the start, not on success, so later fixes are compared with the in-flight
		// location even if that load fails.
		loadedLocation = location;
		new BackgroundTask<Void, Void, List<ArItem>>()
		{
			@Override
			protected List<ArItem> doInBackground(Void... params)
			{
				return source.load(location);
			}
		}.setCallback(this, new IntentCallback<List<ArItem>>()
		{
			@Override
			public void onSuccess(List<ArItem> items)
			{
				arView.setItems(items);
				// The flag is cleared in both outcomes; if onError skipped loadNext, loading would
				// stay true and every later location would only be queued.
				loadNext();
			}

			@Override
			public void onError()
			{
				loadNext();
			}
		}).executeTask();
	}

	private void loadNext()
	{
		loading = false;
		if (pendingLocation != null)
		{
			Location next = pendingLocation;
			pendingLocation = null;
			load(next);
		}
	}

	@Override
	public void onItemClick(ArOverlayItem item)
	{
		if (mode == ArMode.TOURORPOIS)
		{
			// The caller receives RESULT_OK with the item's id under "objectId".
			setResult(RESULT_OK, new Intent().putExtra("objectId", item.getObjectId()));
			finish();
		}
		else
		{
			String distance = FormatterFactory.forContext(this).getDistanceFormatter().format(item.getDistance());
			Toast.makeText(this, item.getInfo() + ", " + distance, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The tours and POIs handed in, seen from the current location; their height is not known, so
	 * they are shown on the horizon.
	 */
	private class TourOrPoiSource extends ArDataSource
	{
		private final List<TourOrPoiParcelable> items;

		TourOrPoiSource(List<TourOrPoiParcelable> items)
		{
			this.items = items;
		}

		@Override
		protected List<ArItem> queryPoints()
		{
			List<ArItem> points = new ArrayList<ArItem>();
			for (TourOrPoiParcelable poi : items)
			{
				// With a two-element array, distanceBetween writes the distance in metres to index
				// 0 and the initial bearing in degrees, from -180 to 180, to index 1.
				float[] results = new float[2];
				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
						poi.getLatitude(), poi.getLongitude(), results);
				if (results[0] > ArRange.getMaxDistance())
				{
					continue;
				}
				// Maps the bearing onto 0 to 360; for example, -30 becomes 330.
				float bearing = results[1] < 0 ? 360f + results[1] : results[1];
				// The observer's own altitude is passed as the item's altitude, so each item is
				// placed level with the viewer.
				ArOverlayItem item = new ArOverlayItem(AugmentedReality.this, poi.getTitle(), poi.getLatitude(),
						poi.getLongitude(), currentLocation.getAltitude(), R.drawable.mountain_foreground, null, bearing,
						0f, results[0]);
				item.setObjectId(poi.getId());
				points.add(item);
			}
			return points;
		}

		@Override
		protected int getMaxPoints()
		{
			return 100;
		}
	}
}
