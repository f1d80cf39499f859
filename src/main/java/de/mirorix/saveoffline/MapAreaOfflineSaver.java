package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import com.zendelix.geocoding.GeoLocation;

import de.mirorix.formatting.AddressFormatter;
import de.mirorix.geocoding.GeocoderFactory;
import de.mirorix.maps.SelectableLayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saves the map tiles of layers inside an area for offline use, recorded as an entry of type "map"
 * titled with the place at the area's centre.
 */
public class MapAreaOfflineSaver extends OfflineContentSaver {

	private final GeoLocation center;

	public MapAreaOfflineSaver(Context context, List<SelectableLayer> layers, double north, double west, double east, double south) {
		// The entry id is "map_" followed by the current time in milliseconds.
		super(context, "map_" + System.currentTimeMillis());
		// The centre is the plain average of the bounds; north 47 and south 46 give latitude 46.5.
		this.center = new GeoLocation((north + south) / 2, (west + east) / 2);
		// Tiles are queued at construction, before downloadTiles can run.
		addTilesInBounds(layers, north, west, east, south);
	}

	@Override
	protected ContentValues buildContentValues(String json, OfflineEntryManager manager, Set<OfflineResource> resources, Set<String> icons) {
		return manager.toContentValues(json, resources, icons);
	}

	/** The name of the place at the centre, else its coordinates (this asks the geocoding servers). */
	public String findTitle() {
		// Does network work, so it belongs off the main thread.
		return AddressFormatter.create(context).formatAddress(GeocoderFactory.createReverseGeocoder(context).reverseGeocode(center));
	}

	public boolean store(String title) {
		// No ooi type, no JSON and an empty icon set.
		return store("map", title, null, null, new HashSet<String>());
	}
}
