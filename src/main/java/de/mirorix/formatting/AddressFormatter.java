/*
 * Turns a GeoAddress into one display string and falls back to geographic coordinates when its
 * text fields give nothing. The constructor gets a CoordinateFormatter from a default-locale
 * FormatterFactory for the Context and keeps it for every call. formatAddress passes ", " to
 * formatAddressWithSeparator. getStreetName and getNameOrCoordinates use the same coordinate
 * string, one to filter the name and the other as a fallback.
 */
package de.mirorix.formatting;

import android.content.Context;

import com.zendelix.format.CoordinateFormatter;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;
import com.zendelix.text.CoordinateText;

public class AddressFormatter {

	private CoordinateFormatter coordinateFormatter;
	
	AddressFormatter(Context context) {
		coordinateFormatter = FormatterFactory.forContext(context).getCoordinateFormatter();
	}
	
	public static AddressFormatter create(Context context) {
		return new AddressFormatter(context);
	}
	
	public String formatAddress(GeoAddress address) {
		return formatAddressWithSeparator(address, ", ");
	}
	
	/**
	 * The name comes first, then either the label or a road and city part. Example: name "Hut", no
	 * label, road "Main", number "3", postcode "9500", city "X" and ", " give "Hut, Main 3, 9500
	 * X". A label equal to the name is left out so it is not repeated.
	 */
	public String formatAddressWithSeparator(GeoAddress address, String separator) {
		String addressString = "";
		
		if (StringUtils.isNotEmpty(address.getName()))
			addressString += address.getName();
		
		if (StringUtils.isNotEmpty(address.getLabel())) {
			if (!address.getLabel().equals(address.getName())) {
				if (addressString.length() > 0) 
					addressString += separator;
				addressString += address.getLabel();
			}
		} else {
			// The postcode is prepended only when a city exists, so a postcode alone is never
			// shown.
			String city = address.getCity();
			if (StringUtils.isNotEmpty(address.getPostcode()) && StringUtils.isNotEmpty(city))
				city = address.getPostcode() + " " + city;
			
			String road = address.getRoad();
			if (StringUtils.isNotEmpty(road) && StringUtils.isNotEmpty(address.getHouseNumber())) {
				road = road + " " + address.getHouseNumber();
			}
			
			// A road is shown only together with a city; a road without a city is dropped.
			if (StringUtils.isNotEmpty(road) && StringUtils.isNotEmpty(city)) {
				if (addressString.length() > 0) 
					addressString += separator;
				addressString += road + separator + city;
			} else if (StringUtils.isNotEmpty(city)) {
				if (addressString.length() > 0) 
					addressString += separator;
				addressString += city;
			}
		}
		
		// If name, label and city all give nothing, the result is the geographic coordinate text
		// instead.
		if (!StringUtils.isNotEmpty(addressString))
			addressString = formatCoordinates(address);
		
		return addressString;
	}
	
	/**
	 * Returns the name unless it equals the coordinate text, which then counts as no street name
	 * and gives null; a null name stays null.
	 */
	public String getStreetName(GeoAddress address) {
		String streetName = address.getName();
		if (streetName != null && streetName.equals(formatCoordinates(address)))
			streetName = null;
		return streetName;
	}
	
	/**
	 * Only a null name falls back to coordinates; an empty name is returned as it is.
	 */
	public String getNameOrCoordinates(GeoAddress address) {
		String nameOrCoordinates = address.getName();
		if (nameOrCoordinates == null)
			nameOrCoordinates = formatCoordinates(address);
		return nameOrCoordinates;
	}
	
	private String formatCoordinates(GeoAddress address) {
		return coordinateFormatter
				.format(address.getLatitude(), address.getLongitude())
				.withFormat(CoordinateText.Format.GEOGRAPHIC)
				.asString();
	}
	
}
