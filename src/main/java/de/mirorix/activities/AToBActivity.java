package de.mirorix.activities;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.WayOptions;
import de.mirorix.formatting.DurationFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.geocoding.AddressSearchTask;
import de.mirorix.location.LocationService;
import de.mirorix.platform.ActivityData;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.routing.RouteType;
import de.mirorix.routing.RouteType2;
import de.mirorix.routing.RoutingClient;
import de.mirorix.routing.RoutingResult;
import de.mirorix.util.AppLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A-to-B routing of one activity: start and destination are typed place names (geocoded) or the
 * current position; the route between them comes from the routing server and is shown with its
 * distance, duration and ascent.
 */
public class AToBActivity extends BaseActivity implements LocationService.LocationListener
{
	private ActivityData activityData;
	private RoutingBundle routingBundle;

	private final GeoAddress[] addresses = new GeoAddress[2];
	private final EditText[] fields = new EditText[2];
	private boolean filling;
	private boolean waitingForPosition;

	private TextView resultText;
	private RoutingTask routingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityData = getIntent().getParcelableExtra("activity_data");
		Tour tour = new Tour(activityData, new RoutingPreferences(this));
		routingBundle = RoutingBundle.fromTour(tour);
		setHeader(activityData.getActivity().getName());

		inflateLayout(R.layout.activity_atob);
		fields[0] = (EditText) findViewById(R.id.atob_start_edit);
		fields[1] = (EditText) findViewById(R.id.atob_destination_edit);
		resultText = (TextView) findViewById(R.id.atob_result);
		for (int i = 0; i < 2; i++)
		{
			watchField(i);
		}

		findViewById(R.id.atob_position_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				useCurrentPosition();
			}
		});
		findViewById(R.id.atob_route_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				computeRoute();
			}
		});
		initWayTypes((Spinner) findViewById(R.id.atob_waytype_spinner));

		if (savedInstanceState != null)
		{
			addresses[0] = savedInstanceState.getParcelable("origin");
			addresses[1] = savedInstanceState.getParcelable("destination");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("origin", addresses[0]);
		outState.putParcelable("destination", addresses[1]);
	}

	@Override
	protected void onDestroy()
	{
		LocationService.getInstance().removeListener(this);
		if (routingTask != null)
		{
			routingTask.cancel(false);
		}
		if (isFinishing())
		{
			RoutePlanFactory.release(routingBundle.getTourId());
		}
		super.onDestroy();
	}

	// SETTINGS

	private void initWayTypes(Spinner spinner)
	{
		final RouteType[] types = RouteType.values();
		List<String> names = new ArrayList<>();
		for (RouteType type : types)
		{
			names.add(getString(type.getNameRes()));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		final WayOptions options = routingBundle.getWayOptions();
		spinner.setSelection(options.getWayType().ordinal());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (options.getWayType() != types[position])
				{
					options.setWayType(types[position]);
					AppSettings.getInstance().setLastCostFunction(activityData.getActivity().getCode(), types[position]);
					resultText.setText(null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	// ADDRESSES

	private void watchField(final int index)
	{
		fields[index].addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// A typed change drops the address found for the old text.
				if (!filling)
				{
					addresses[index] = null;
					resultText.setText(null);
				}
			}
		});
		fields[index].setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					computeRoute();
					return true;
				}
				return false;
			}
		});
	}

	private void setAddress(int index, GeoAddress address)
	{
		addresses[index] = address;
		filling = true;
		fields[index].setText(FormatterFactory.forContext(this).getAddressFormatter().formatAddress(address));
		filling = false;
	}

	private void useCurrentPosition()
	{
		if (LocationService.getInstance().hasLocation())
		{
			setPosition(LocationService.getInstance().getLastLocation());
		}
		else
		{
			waitingForPosition = true;
			showToast(R.string._GPS_wird_abgefragt___);
			LocationService.getInstance().requestLocation(this);
		}
	}

	private void setPosition(Location location)
	{
		GeoAddress address = GeoAddress.createManualFromLocation(location);
		address.setName(getString(R.string.Aktuelle_Position));
		setAddress(0, address);
	}

	@Override
	public void onLocationReceived(Location location)
	{
		LocationService.getInstance().removeListener(this);
		if (waitingForPosition)
		{
			waitingForPosition = false;
			setPosition(location);
		}
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		onLocationReceived(location);
	}

	// ROUTING

	/**
	 * Geocodes whichever field has no address yet (one at a time, as the search may ask the user to
	 * pick), then asks the routing server for the route.
	 */
	private void computeRoute()
	{
		hideSoftKeyboard();
		for (int i = 0; i < 2; i++)
		{
			if (addresses[i] == null)
			{
				geocode(i);
				return;
			}
		}
		resultText.setText(null);
		routingTask = new RoutingTask(routingBundle);
		routingTask.executeTask(addresses[0], addresses[1]);
	}

	private void geocode(final int index)
	{
		String query = fields[index].getText().toString().trim();
		if (query.isEmpty())
		{
			fields[index].requestFocus();
			showToast(R.string.Wegpunkt_auswaehlen);
			return;
		}
		new AddressSearchTask(this, new AddressSearchTask.ResultListener()
		{
			@Override
			public void onAddressSelected(GeoAddress address)
			{
				setAddress(index, address);
				computeRoute();
			}
		}).executeTask(query);
	}

	private void showRoute(RoutingResult result)
	{
		FormatterFactory formatters = FormatterFactory.forContext(this);
		String geometry = result.getGeometryString();
		resultText.setText(getString(R.string.atob_route_result,
				formatters.getDistanceFormatter().format(result.getDistance()),
				formatters.getDurationFormatter().format(DurationFormatter.Format.HH_h_MM_min,
						result.getDurationMillis() / 60000d),
				formatters.getAltitudeFormatter().format(GeoUtils.getAscent(geometry))));
	}

	private void showRoutingError()
	{
		int message;
		if (!NetworkUtils.isOnline())
		{
			message = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
		}
		else if (routingBundle.getTravelMode() == RouteType2.LiftsAndPists)
		{
			message = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
		}
		else
		{
			message = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
		}
		resultText.setText(message);
	}

	private class RoutingTask extends BackgroundTask<GeoAddress, Void, RoutingResult>
	{
		private final RoutingBundle bundle;

		RoutingTask(RoutingBundle bundle)
		{
			this.bundle = bundle;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(R.string._Ihre_Route_wir_berechnet___);
		}

		@Override
		protected RoutingResult doInBackground(GeoAddress... params)
		{
			return RoutingClient.routeBetween(bundle.getTravelMode(), bundle.getWayOptions(), params[0], params[1]);
		}

		@Override
		protected void onPostExecute(RoutingResult result)
		{
			super.onPostExecute(result);
			hideProgress();
			if (result != null)
			{
				AppLog.debug(AToBActivity.class, "route " + result.getDistance() + " m");
				showRoute(result);
			}
			else
			{
				showRoutingError();
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			hideProgress();
		}
	}
}
