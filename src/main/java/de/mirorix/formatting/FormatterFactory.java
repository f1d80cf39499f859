/*
 * Builds formatters for a Context, locale and unit settings. Each factory holds the Context, a
 * UnitSettings made from that Context, and a Localizer created for the chosen locale. One group of
 * getters asks the Localizer for a formatter and passes the unit system or elevation unit system
 * read from UnitSettings at that call. The other group builds an app formatter straight from the
 * Context. Every getter call returns a new formatter object.
 */
package de.mirorix.formatting;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zendelix.format.AltitudeFormatter;
import com.zendelix.format.AreaFormatter;
import com.zendelix.format.BearingFormatter;
import com.zendelix.format.CoordinateFormatter;
import com.zendelix.format.CountFormatter;
import com.zendelix.format.DistanceFormatter;
import com.zendelix.format.ElevationFormatter;
import com.zendelix.format.Localizer;
import com.zendelix.format.RouteFormatter;
import com.zendelix.format.TimeFormatter;
import de.mirorix.application.UnitSettings;

import de.mirorix.routing.RouteSummary;

import java.util.Locale;

public class FormatterFactory {

	private Context context;
	private UnitSettings settings;
	private Localizer localizer;
	
	/**
	 * Private, so instances come only from the static methods below, and each of those makes a new
	 * factory and a new UnitSettings.
	 */
	private FormatterFactory(Context context, Locale locale, UnitSettings settings) {
		this.context = context;
		this.settings = settings;
		localizer = Localizer.create(this.context, locale);
	}
	
	/**
	 * Uses the fragment's context with the default locale, the same as forContext.
	 */
	public static FormatterFactory forFragment(Fragment fragment) {
		return forContext(fragment.getContext());
	}
	
	/**
	 * The only entry point that takes an explicit locale; the other two use Locale.getDefault() at
	 * creation time.
	 */
	public static FormatterFactory getInstance(Context context, Locale locale) {
		return new FormatterFactory(context, locale, new UnitSettings(context));
	}
	
	public static FormatterFactory forContext(Context context) {
		return new FormatterFactory(context, Locale.getDefault(), new UnitSettings(context));
	}
	
	/**
	 * The unit system is passed when the formatter is created, so a formatter that is kept keeps
	 * that unit system.
	 */
	public DistanceFormatter getDistanceFormatter() {
		return localizer.createDistanceFormatter(settings.getUnitSystem());
	}

	public AltitudeFormatter getAltitudeFormatter() {
		return localizer.createAltitudeFormatter(settings.getUnitSystem());
	}
	
	public TimeFormatter getTimeFormatter() {
		return localizer.createTimeFormatter(settings.getUnitSystem());
	}

	/**
	 * These Context-only getters ignore this factory's locale. Address, location and tour
	 * formatters build their own default-locale factory internally, even when this one was made
	 * with getInstance.
	 */
	public DurationFormatter getDurationFormatter() {
		return DurationFormatter.create(context);
	}
	
	public AreaFormatter getAreaFormatter() {
		return localizer.createAreaFormatter(settings.getUnitSystem());
	}

	public TourOrPoiFormatter getTourOrPoiFormatter() {
		return TourOrPoiFormatter.create(context);
	}
	
	public LabelFormatter getLabelFormatter() {
		return LabelFormatter.create(context);
	}
	
	public SearchResultFormatter getSearchResultFormatter() {
		return SearchResultFormatter.create(context);
	}

	public LocationFormatter getLocationFormatter() {
		return LocationFormatter.create(context);
	}
	
	public AddressFormatter getAddressFormatter() {
		return AddressFormatter.create(context);
	}
	
	public SortOrderFormatter getSortOrderFormatter() {
		return SortOrderFormatter.create(context);
	}
	
	/**
	 * The route formatter is the only one here that receives both the unit system and the
	 * elevation unit system.
	 */
	public RouteFormatter getRouteFormatter() {
		return localizer.createRouteFormatter(settings.getUnitSystem(), settings.getElevationUnitSystem());
	}

	public ElevationFormatter getElevationFormatter() {
		return localizer.createElevationFormatter(settings.getElevationUnitSystem());
	}
	
	public CountFormatter getCountFormatter() {
		return localizer.createCountFormatter();
	}
	
	public BearingFormatter getBearingFormatter() {
		return localizer.createBearingFormatter();
	}
	
	public CoordinateFormatter getCoordinateFormatter() {
		return localizer.createCoordinateFormatter();
	}
	

	public String formatDistance(double meters) {
		return getDistanceFormatter().format(meters);
	}

	/** The route's total duration as hours and minutes. */
	public String formatDuration(RouteSummary route) {
		// The total duration is multiplied by 60 before formatting as HH_MM_h, so a total of 90 is
		// passed as 5400.
		return getDurationFormatter().format(DurationFormatter.DurationFormat.HH_MM_h, route.getTotalDuration() * 60);
	}
}
