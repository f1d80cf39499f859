/*
 * Assembles composite geocoders in a fixed order: local regions if requested, then decimal
 * coordinates, UTM and Nominatim added as fallbacks, then POIs. Both reverse variants chain
 * Nominatim and the POI reverse geocoder; the full one also adds a coordinate reverse geocoder at
 * the end.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.CompositeGeocoder;
import com.zendelix.geocoding.CompositeReverseGeocoder;
import com.zendelix.geocoding.CoordinateReverseGeocoder;
import com.zendelix.geocoding.DecimalCoordinateGeocoder;
import com.zendelix.geocoding.NominatimGeocoder;
import com.zendelix.geocoding.UtmGeocoder;

import java.util.Locale;

public class GeocoderFactory {

  public static CompositeGeocoder createGeocoder(Context context, boolean includeRegions) {

    // The device's default locale is read once here and passed to both coordinate geocoders.
    Locale locale = Locale.getDefault();

    CompositeGeocoder compositeGeocoder = CompositeGeocoder.create();

    // Regions go first only when the caller asks for them; AddressSearchTask does not.
    if (includeRegions) {
      compositeGeocoder.addGeocoder(new LocalRegionGeocoder(context));
    }

    return compositeGeocoder.
        addGeocoder(new DecimalCoordinateGeocoder(context, locale)).
        addFallbackGeocoder(new UtmGeocoder(context, locale)).
        addFallbackGeocoder(new NominatimGeocoder(context)).
        addGeocoder(new PoiGeocoder(context));
  }

  public static CompositeReverseGeocoder createReverseGeocoder(Context context) {
    return CompositeReverseGeocoder.createDefault()
        .addReverseGeocoder(new NominatimGeocoder(context))
        .addReverseGeocoder(new ReverseGeocoder(context))
        .addReverseGeocoder(new CoordinateReverseGeocoder());
  }

  public static CompositeReverseGeocoder createBasicReverseGeocoder(Context context) {
    return CompositeReverseGeocoder.createDefault()
        .addReverseGeocoder(new NominatimGeocoder(context))
        .addReverseGeocoder(new ReverseGeocoder(context));
  }

}
