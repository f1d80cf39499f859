package de.mirorix.maps;

import de.mirorix.alpregio.Villach.R;

import java.util.Locale;

/**
 * The tile layers of the map: two base maps (one of them is always shown) and the overlays drawn
 * on top of them. The names are stored in the preferences and passed in intents.
 */
public enum MapLayer {
    /**
     * Declaration order is the order of MapConfiguration's layers and of getSelectedLayers().
     */
    ZENDELIX_SUMMER(R.string.Sommerkarte, true, "summer"),
    ZENDELIX_WINTER(R.string.Winterkarte, true, "winter"),
    OA_HIKING_WAYS_LAYER(R.string.Wanderwege, false, "hiking"),
    OA_CYCLE_WAYS_LAYER(R.string.Radwege, false, "cycling"),
    OA_MTB_LAYER(R.string.Mountainbike, false, "mtb"),
    OA_HORSEBACK_RIDING_LAYER(R.string.Reitwege, false, "riding"),
    OA_SKIRESORTS_LAYER(R.string.Skigebiete, false, "skiresorts"),
    OA_GRADIENT_DEGREES_LAYER(R.string.Hangneigung, false, "slope"),
    // the avalanche report is no tile layer of its own
    DUMMY_AVALANCHE_REPORT_LAYER(R.string.Lawinenlagebericht, false, null);

    private static final String TILE_URL = "https://tiles.alpregio.example/%s/%d/%d/%d.png";

    private final int titleResId;
    private final boolean baseLayer;
    private final String tileSet;

    MapLayer(int titleResId, boolean baseLayer, String tileSet) {
        this.titleResId = titleResId;
        this.baseLayer = baseLayer;
        this.tileSet = tileSet;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isBaseLayer() {
        return baseLayer;
    }

    /**
     * False only for the avalanche report.
     */
    public boolean hasTiles() {
        return tileSet != null;
    }

    /**
     * URL of the tile at zoom level z and tile column x and row y; null for a layer without tiles.
     */
    public String getTileUrl(int z, int x, int y) {
        // Locale.US keeps the digits ASCII in every device locale; e.g. the summer map at zoom 12,
        // column 2200, row 1440 gives ".../summer/12/2200/1440.png".
        return tileSet != null ? String.format(Locale.US, TILE_URL, tileSet, z, x, y) : null;
    }
}
