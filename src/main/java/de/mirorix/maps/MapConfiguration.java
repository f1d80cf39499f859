package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a map: one base layer and any number of overlays selected.
 */
public class MapConfiguration {

    private final List<SelectableLayer> layers = new ArrayList<SelectableLayer>();

    public MapConfiguration() {
        // One entry per MapLayer value, so findLayer returns null only for a null argument.
        for (MapLayer layer : MapLayer.values()) {
            layers.add(new SelectableLayer(layer));
        }
    }

    /** @return null if the layer is not part of this map */
    public SelectableLayer findLayer(MapLayer layer) {
        for (SelectableLayer selectable : layers) {
            if (selectable.getLayer() == layer) {
                return selectable;
            }
        }
        return null;
    }

    public List<SelectableLayer> getSelectedLayers() {
        // A new list in declaration order, but its entries are the same objects, so setSelected on
        // them changes this map.
        List<SelectableLayer> selected = new ArrayList<SelectableLayer>();
        for (SelectableLayer layer : layers) {
            if (layer.isSelected()) {
                selected.add(layer);
            }
        }
        return selected;
    }

    /** Selecting a base layer deselects the other base layers. */
    public void select(MapLayer layer, boolean selected) {
        for (SelectableLayer selectable : layers) {
            if (selectable.getLayer() == layer) {
                selectable.setSelected(selected);
            } else if (selected && layer.isBaseLayer() && selectable.getLayer().isBaseLayer()) {
                selectable.setSelected(false);
            }
        }
    }
}
