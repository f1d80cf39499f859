/*
 * Loads one forecast per place off the main thread and then builds the list of them by hand in the
 * layout. loadForecasts runs in a BackgroundTask and yields pairs of place label and weather. The
 * callback hands them to showForecasts on success, or shows an error toast. With a region id only
 * that region is loaded; otherwise each memo-basket item with a position is queried by its
 * coordinates.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiManager;
import de.mirorix.bundles.WeatherDay;
import de.mirorix.bundles.WeatherPeriod;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.IntentCallback;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forecast of the region of the extra "regionId", or else of every favourite place (the
 * objects of the favourites basket that have a position), day by day.
 */
public class WeatherFavoritesActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String header = NavigationExtras.getHeaderText(this);
		setActionBarTitle(header != null ? header : getString(R.string.Wetter));
		inflateLayout(R.layout.activity_weather_favorites);

		// Final so that the anonymous background task can read it.
		final String regionId = getIntent().getStringExtra("regionId");
		new BackgroundTask<Void, Void, List<Pair<String, Weather>>>()
		{
			@Override
			protected List<Pair<String, Weather>> doInBackground(Void... params)
			{
				// loadForecasts does only data work and touches no views, so it can run here while
				// the views are filled later in onSuccess.
				return loadForecasts(regionId);
			}
		}.setCallback(this, new IntentCallback<List<Pair<String, Weather>>>()
		{
			@Override
			public void onSuccess(List<Pair<String, Weather>> result)
			{
				showForecasts(result);
			}

			@Override
			public void onError()
			{
				ToastUtils.showToast(WeatherFavoritesActivity.this, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
			}
		}).executeTask();
	}

	private List<Pair<String, Weather>> loadForecasts(String regionId)
	{
		ApiManager api = ApiManager.getInstance(getApplicationContext());
		List<Pair<String, Weather>> forecasts = new ArrayList<Pair<String, Weather>>();
		if (regionId != null)
		{
			Region region = api.getRegions().getRegion(regionId);
			// An unknown region id still gets a row, labelled with the id itself.
			forecasts.add(Pair.create(region != null ? region.getName() : regionId, api.getWeather(regionId, null)));
		}
		else
		{
			// One weather request per place, in basket order. A place without a geolocation is
			// left out, so the list can be empty even when the basket is not.
			for (TourOrPoi place : api.getBasketItems(BasketType.MEMOS.getId()))
			{
				if (place.hasGeolocation())
				{
					// The position is sent as "lat,lon" with no region id; latitude 46.61 and
					// longitude 13.85 give "46.61,13.85".
					forecasts.add(Pair.create(place.getTitle(), api.getWeather(null, place.getLatitude() + "," + place.getLongitude())));
				}
			}
		}
		return forecasts;
	}

	private void showForecasts(List<Pair<String, Weather>> forecasts)
	{
		findViewById(R.id.weather_progress).setVisibility(View.GONE);
		// With no places, the empty message is shown in place of the list and nothing else is
		// built.
		if (forecasts.isEmpty())
		{
			TextView empty = (TextView) findViewById(R.id.weather_empty);
			empty.setText(R.string.Keine_Favoriten_vorhanden);
			empty.setVisibility(View.VISIBLE);
			return;
		}
		LinearLayout list = (LinearLayout) findViewById(R.id.weather_list);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Pair<String, Weather> forecast : forecasts)
		{
			// A heading per place, followed by its day rows or a single "no forecast" line.
			TextView place = new TextView(this);
			place.setTextAppearance(android.R.style.TextAppearance_Large);
			place.setText(forecast.first);
			list.addView(place);
			// A null weather, a null day map or an empty one all give the placeholder line instead
			// of day rows.
			if (forecast.second == null || forecast.second.getDays() == null || forecast.second.getDays().isEmpty())
			{
				TextView none = new TextView(this);
				none.setText(R.string.Keine_Wettervorhersage_verfuegbar);
				list.addView(none);
				continue;
			}
			// Days appear in the iteration order of the map that getDays returns.
			for (Map.Entry<String, Weather.DayDescription> entry : forecast.second.getDays().entrySet())
			{
				WeatherDay day = new WeatherDay(entry.getKey(), entry.getValue());
				// Inflated with the list as parent but not attached, so the row gets the list's
				// layout params; addView below attaches it.
				View row = inflater.inflate(R.layout.list_item_weather_day, list, false);
				((TextView) row.findViewById(R.id.weather_day_label)).setText(day.getLabel());
				((TextView) row.findViewById(R.id.weather_day_temperature)).setText(
						getString(R.string.weather_day_temperature, day.getMinTemperature(), day.getMaxTemperature()));
				((TextView) row.findViewById(R.id.weather_day_details)).setText(getString(R.string.weather_day_details,
						day.getPrecipitation(), day.getSnowfall(), day.getSnowLine(),
						day.getWindDirection() != null ? day.getWindDirection().toUpperCase() : "", day.getWindSpeed()));
				// Each period becomes one line through weather_period_format, and the lines are
				// joined with newlines into one text view.
				List<String> periods = new ArrayList<String>();
				for (WeatherPeriod period : day.getPeriods())
				{
					periods.add(getString(R.string.weather_period_format, period.getTimeOfDay(), period.getForecast(), period.getTemperature()));
				}
				((TextView) row.findViewById(R.id.weather_day_periods)).setText(TextUtils.join("\n", periods));
				list.addView(row);
			}
		}
	}
}
