package de.mirorix.maps;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.application.OfflinePreferences;

/**
 * Holds the map configuration the user has chosen; the base layer starts as the one saved last,
 * else the map of the season.
 */
public class MapManager {

    private static MapManager instance;

    private final MapConfiguration currentMap = new MapConfiguration();

    private MapManager() {
        MapLayer base = new OfflinePreferences(MyApplication.getAppContext()).getSelectedMapLayer();
        // currentMap is built before this body runs; without a saved layer, the season's map is
        // chosen.
        currentMap.select(base != null ? base : seasonMap(), true);
    }

    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    /**
     * Package-private; OfflineLayerSelector uses it for the default offline base layer.
     */
    static MapLayer seasonMap() {
        return FlavorConfig.isSummerSeason() ? MapLayer.ZENDELIX_SUMMER : MapLayer.ZENDELIX_WINTER;
    }

    public MapConfiguration getCurrentMap() {
        return currentMap;
    }
}
