/*
 * Builds summary text for tours, events and other points of interest. describe makes a
 * type-specific summary: length, duration, difficulty and ascent/descent for tours, and location
 * and dates for events. describeWithStatus adds distance, publication and offline lines to that
 * summary. The other public methods format single pieces (distance, date range, remaining date
 * count, location name) and describe reuses them. The constructor creates the formatters once from
 * a default-locale factory.
 */
package de.mirorix.formatting;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.zendelix.format.AltitudeFormatter;
import com.zendelix.format.DistanceFormatter;
import com.zendelix.framework.utils.HtmlUtils;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.text.QuantityText;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.location.LocationService;
import de.mirorix.location.PoiDistanceCalculator;
import de.mirorix.util.DateFormatter;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.objects.TourOrPoi;

import java.util.Calendar;

public class TourOrPoiFormatter {

	private Context context;

	private DistanceFormatter distanceFormatter;
	private AltitudeFormatter altitudeFormatter;
	private DurationFormatter durationFormatter;

	private TourOrPoiFormatter(Context context) {
		this.context = context;

		this.distanceFormatter = FormatterFactory.forContext(context).getDistanceFormatter();
		this.altitudeFormatter = FormatterFactory.forContext(context).getAltitudeFormatter();
		this.durationFormatter = DurationFormatter.create(context);
	}

	public static TourOrPoiFormatter create(Context context) {
		return new TourOrPoiFormatter(context);
	}

	/**
	 * Tour parts on the first line are joined by " | "; only the ascent/descent part uses the
	 * caller's separator. With "\n", a tour with length and ascent shows the distance on one line
	 * and the ascent/descent part on the next. Types other than tours and events give an empty
	 * string.
	 */
	public String describe(TourOrPoi poi, String separator) {
		String description = "";

		if (poi.isTour()) {
			if (poi.getLength() > 0) {
				description += distanceFormatter.format(poi.getLength());
			}

			// The time goes to HH_MM_h as it is, without the multiplication by 60 that
			// FormatterFactory.formatDuration applies.
			if (poi.getTime() > 0) {
				if (StringUtils.isNotEmpty(description))
					description += " | ";
				description += durationFormatter.format(DurationFormatter.DurationFormat.HH_MM_h, poi.getTime());
			}

			TourDifficulty tourDifficulty = poi.getTourDifficulty();
			// equals is called on the difficulty, so getTourDifficulty must not return null; NONE
			// adds nothing.
			if (!tourDifficulty.equals(TourDifficulty.NONE)) {
				if (StringUtils.isNotEmpty(description))
					description += " | ";
				description += context.getString(tourDifficulty.getNameResId());
			}

			// Both values are printed as soon as either is positive, so an ascent-only tour also
			// shows a zero descent.
			if (poi.getAscent() > 0 || poi.getDescent() > 0) {
				// The ascent and descent each get a marker prefix, and the two are joined by " |
				// ".
				String altitudeDescription = "\u25B2 ".concat(altitudeFormatter.format(poi.getAscent()))
					.concat(" | \u25BC ".concat(altitudeFormatter.format(poi.getDescent())));

				if (StringUtils.isNotEmpty(description))
					description += separator;
				description += altitudeDescription;
			}
		} else if (poi.is(OoiType.EVENT)) {
			String locationString = getLocationName(poi);
			if (StringUtils.isNotEmpty(locationString))
				description += locationString;

			if (poi.hasNextDates()) {
				if (StringUtils.isNotEmpty(description))
					description += "\n";
				// The date range is turned from HTML into plain text with fromHtml before it is
				// appended.
				description += HtmlUtils.fromHtml(formatNextDateRange(poi)).toString();

				String remainingDates = formatRemainingDates(poi);
				// The remaining-dates count goes on its own line, only when more than one date
				// exists.
				if (StringUtils.isNotEmpty(remainingDates))
					description += "\n".concat(remainingDates);
			}
		}

		return description;
	}

	public String describeWithStatus(TourOrPoi poi, boolean offlineStatus) {
		// Uses "\n" so that the ascent/descent part and the status lines each sit on their own
		// line.
		String text = describe(poi, "\n");

		if (poi.isPublished()) {
			String distanceString = formatDistanceFromLocation(poi);
			if (distanceString != null) {
				if (StringUtils.isNotEmpty(text))
					text += "\n";
				text += context.getString(R.string.Entfernung__).concat(distanceString);
			}

			// The published marker appears only for the user's own tour, with the community flavor
			// and a logged-in user, and only when the tour has no local id.
			if (FlavorConfig.hasCommunity() && AppSettings.getUserSettings().isLoggedIn() && poi.isOwnTour() && !poi.hasLocalId()) {
				text += "\n".concat(context.getString(R.string.Veroeffentlicht));
			}
		} else {
			if (FlavorConfig.hasCommunity() && AppSettings.getUserSettings().isLoggedIn()) {
				text += "\n".concat(context.getString(R.string.Unveroeffentlicht));
			}
		}

		// The offline line depends both on the caller's flag and on the item being saved offline.
		if (offlineStatus && poi.isSavedOffline()) {
			text += "\n".concat(context.getString(R.string.Offline_gespeichert));
		}

		return text;
	}

	/**
	 * Uses the last location from LocationService, not PoiDistanceCalculator. The distance is the
	 * straight Location.distanceTo result in meters. When either location is missing, the result
	 * is the R.string.Keine_Angabe text.
	 */
	public String formatDistanceFromUser(TourOrPoi poi) {
		String localizedDistanceString;

		Location poiLocation = null;
		if (poi.hasGeolocation()) {
			poiLocation = new Location("POI");
			poiLocation.setLatitude(poi.getLatitude());
			poiLocation.setLongitude(poi.getLongitude());
		}

		Location currentLocation = LocationService.getInstance().getLastLocation();
		if (currentLocation != null && poiLocation != null) {
			float distance = currentLocation.distanceTo(poiLocation);
			localizedDistanceString = distanceFormatter.format(distance);
		} else {
			localizedDistanceString = context.getString(R.string.Keine_Angabe);
		}

		return localizedDistanceString;
	}

	public String formatDistanceFromLocation(TourOrPoi poi) {
		float distance = PoiDistanceCalculator.calculateDistance(poi);
		// The calculator's Float.MAX_VALUE result counts as no distance and shows the
		// R.string.k_A_ text.
		return distance == Float.MAX_VALUE ? context.getString(R.string.k_A_) : distanceFormatter.format(distance);
	}

	public String formatNextDateRange(TourOrPoi poi) {
		// Only the first entry of the next dates is used; with no dates, the null given to
		// formatDateRange produces "".
		NextDate nextDate = (poi.hasNextDates()) ? poi.getNextDates().get(0) : null;
		return formatDateRange(nextDate);
	}

	/**
	 * Returns "" unless both time strings are non-empty and both parse to non-zero millis.
	 */
	public String formatDateRange(NextDate nextDate) {
		String description = "";

		if (nextDate != null && StringUtils.isNotEmpty(nextDate.getTimeFrom()) && StringUtils.isNotEmpty(nextDate.getTimeTo())) {
			long startDateTime = DateFormatter.parseMillis(nextDate.getTimeFrom());
			long endDateTime = DateFormatter.parseMillis(nextDate.getTimeTo());

			// A value of 0 from parseMillis is treated as a failed parse.
			if (startDateTime != 0 && endDateTime != 0) {
				// Hours and minutes are read in the default time zone, so the whole-day check
				// below uses local time.
				Calendar startCalendar = (Calendar) Calendar.getInstance().clone();
				startCalendar.setTimeInMillis(startDateTime);
				int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
				int startMinute = startCalendar.get(Calendar.MINUTE);

				Calendar endCalendar = (Calendar) Calendar.getInstance().clone();
				endCalendar.setTimeInMillis(endDateTime);
				int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
				int endMinute = endCalendar.get(Calendar.MINUTE);

				// Whole-day events are shown without times
				if (endDateTime - startDateTime > 0
					&& startHour == 0
					&& startMinute == 0
					&& ((endHour == 0 && endMinute == 0) || ((endHour == 23) && (endMinute == 59))))
					description = DateUtils.formatDateRange(context, startDateTime, endDateTime,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
				else
					description = DateUtils.formatDateRange(context, startDateTime, endDateTime,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME);
			}
		}

		return description;
	}

	public String formatRemainingDates(TourOrPoi poi) {
		String remainingDatesString = "";

		if (poi.hasNextDates() && poi.getNextDates().size() > 1) {
			// Example: four next dates give 3, which is used both to pick the plural form and as
			// the shown value.
			int numberOfRemaining = poi.getNextDates().size() - 1;

			remainingDatesString = QuantityText.fromPlural(context, R.plurals.next_dates_quantity,
				numberOfRemaining).withValue(Integer.toString(numberOfRemaining)).asString();
		}

		return remainingDatesString;
	}

	public String getLocationName(TourOrPoi poi) {
		String locationName = "";

		// The free-text location wins; otherwise the address town is used; otherwise the result is
		// "".
		if (StringUtils.isNotEmpty(poi.getLocation()))
			locationName = poi.getLocation();
		else if (poi.getLocationAddress() != null && StringUtils.isNotEmpty(poi.getLocationAddress().getTown()))
			locationName = poi.getLocationAddress().getTown();

		return locationName;
	}
}
