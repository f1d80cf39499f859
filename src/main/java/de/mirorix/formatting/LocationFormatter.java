/*
 * Formats waypoint and Location coordinates as display text. geographic notation is used by
 * formatWaypoint and formatLocation, while formatUtmLocation uses UTM notation. Both Location
 * variants add the altitude in parentheses, and the UTM variant also adds the accuracy.
 */
package de.mirorix.formatting;

import android.content.Context;
import android.location.Location;

import com.zendelix.format.AltitudeFormatter;
import com.zendelix.format.CoordinateFormatter;
import com.zendelix.format.DistanceFormatter;
import com.zendelix.text.CoordinateText;

import de.mirorix.objects.GPXWaypoint;

public class LocationFormatter {

	private Context context;
	
	private CoordinateFormatter coordinateFormatter;
	private AltitudeFormatter altitudeFormatter;
	private DistanceFormatter distanceFormatter;
	
	private LocationFormatter(Context context) {
		this.context = context;

		// Three separate default-locale factories are made. Each formatter gets its unit system
		// here, so later changes to unit settings do not reach this instance.
		this.coordinateFormatter = FormatterFactory.forContext(context).getCoordinateFormatter();
		this.altitudeFormatter = FormatterFactory.forContext(context).getAltitudeFormatter();
		this.distanceFormatter = FormatterFactory.forContext(context).getDistanceFormatter();
	}
	
	public static LocationFormatter create(Context context) {
		return new LocationFormatter(context);
	}

	public String formatWaypoint(GPXWaypoint waypoint) {
		return coordinateFormatter
				.format(waypoint.getLatitude(), waypoint.getLongitude())
				.withFormat(CoordinateText.Format.GEOGRAPHIC)
				.asString();
	}

	public String formatLocation(Location location) {
		String locationString = coordinateFormatter
				.format(location.getLatitude(), location.getLongitude())
				.withFormat(CoordinateText.Format.GEOGRAPHIC)
				.asString();
		// Altitude is added only when the Location reports one, giving "coordinates (altitude)".
		if (location.hasAltitude())
			locationString = locationString.concat(" ("+altitudeFormatter.format(location.getAltitude()) + ")");
		return locationString;
	}

	public String formatUtmLocation(Location location) {
		String locationString = coordinateFormatter
			.format(location.getLatitude(), location.getLongitude())
			.withFormat(CoordinateText.Format.UTM)
			.asString();
		if (location.hasAltitude())
			locationString = locationString.concat(" ("+altitudeFormatter.format(location.getAltitude()) + ")");
		// The accuracy goes after " +/-" with no space before the number, for example "... +/-"
		// followed by the formatted distance.
		if (location.hasAccuracy())
			locationString = locationString.concat(" +/-").concat(distanceFormatter.format(location.getAccuracy()));
		return locationString;
	}

}
