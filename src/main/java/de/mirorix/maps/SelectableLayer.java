package de.mirorix.maps;

/**
 * A map layer of a map configuration with its on/off state.
 */
public class SelectableLayer {

    private final MapLayer layer;
    /**
     * Starts false until setSelected is called.
     */
    private boolean selected;

    public SelectableLayer(MapLayer layer) {
        this.layer = layer;
    }

    public MapLayer getLayer() {
        return layer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Only layers with tiles can be saved for offline use. */
    public boolean isOfflineAvailable() {
        return layer.hasTiles();
    }
}
