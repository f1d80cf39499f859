package de.mirorix.maps;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the map layers whose tiles are saved with an ooi.
 */
public class OfflineLayerSelector {

    private final DetailedTourOrPoi ooi;

    public OfflineLayerSelector(DetailedTourOrPoi ooi) {
        this.ooi = ooi;
    }

    /**
     * With the user's selection: the selected layers of the current map that have tiles; else the
     * winter map with ski resorts for a ski resort, the season's map (with hiking ways for a tour)
     * for anything else.
     */
    public List<SelectableLayer> getLayers(MapManager manager, boolean considerUserMapSelection) {
        List<SelectableLayer> layers = new ArrayList<SelectableLayer>();
        if (considerUserMapSelection) {
            // Ignores the ooi's type; the result may be empty when no selected layer is available
            // offline.
            for (SelectableLayer layer : manager.getCurrentMap().getSelectedLayers()) {
                if (layer.isOfflineAvailable()) {
                    layers.add(layer);
                }
            }
        } else if (ooi.getType() == OoiType.SKIRESORT) {
            // New layer objects, not those of the current map, so nothing here changes the user's
            // selection; base layer first, overlay second.
            layers.add(new SelectableLayer(MapLayer.ZENDELIX_WINTER));
            layers.add(new SelectableLayer(MapLayer.OA_SKIRESORTS_LAYER));
        } else {
            layers.add(new SelectableLayer(MapManager.seasonMap()));
            if (ooi.isTour()) {
                layers.add(new SelectableLayer(MapLayer.OA_HIKING_WAYS_LAYER));
            }
        }
        return layers;
    }
}
