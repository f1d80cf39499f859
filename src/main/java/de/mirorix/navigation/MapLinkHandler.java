/*
 * Opens GMapActivity and can preselect map layers. An optional "[mapType=Name]" segment anywhere
 * in the link picks a summer or winter base layer plus zero or more overlays. These are passed as
 * an array of MapLayer names. With no segment, or an unknown name, the layer extra is not set.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.GMapActivity;
import de.mirorix.util.AppLog;
import de.mirorix.maps.MapLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapLinkHandler extends NavigationLinkHandler {
  protected MapLinkHandler() {
    super("menu://map");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, GMapActivity.class);
    AppLog.info(getClass(), "MapUri:" + uri);

    Pattern pattern = Pattern.compile("\\[mapType=(.*?)\\]");
    Matcher matcher = pattern.matcher(uri);

    if (matcher.find()) {

      List<String> mapLayers = new ArrayList<String>();
      String mapType = matcher.group(1);

      AppLog.info(getClass(), "MapUri -> extracted mapType:" + mapType);

      // Names match case-insensitively. Every Summer variant starts with the summer base layer and
      // every Winter variant with the winter base, and overlays are appended in order after it.
      if (mapType.equalsIgnoreCase("Summer")) {
        mapLayers.add(MapLayer.ZENDELIX_SUMMER.name());

      } else if (mapType.equalsIgnoreCase("SummerWithHiking")) {
        mapLayers.add(MapLayer.ZENDELIX_SUMMER.name());
        mapLayers.add(MapLayer.OA_HIKING_WAYS_LAYER.name());

      } else if (mapType.equalsIgnoreCase("SummerWithCycling")) {
        mapLayers.add(MapLayer.ZENDELIX_SUMMER.name());
        mapLayers.add(MapLayer.OA_CYCLE_WAYS_LAYER.name());

      } else if (mapType.equalsIgnoreCase("SummerWithMTB")) {
        mapLayers.add(MapLayer.ZENDELIX_SUMMER.name());
        mapLayers.add(MapLayer.OA_MTB_LAYER.name());

      } else if (mapType.equalsIgnoreCase("SummerWithHorsebackRiding")) {
        mapLayers.add(MapLayer.ZENDELIX_SUMMER.name());
        mapLayers.add(MapLayer.OA_HORSEBACK_RIDING_LAYER.name());

      } else if (mapType.equalsIgnoreCase("Winter")) {
        mapLayers.add(MapLayer.ZENDELIX_WINTER.name());

      } else if (mapType.equalsIgnoreCase("WinterWithSkiresorts")) {
        mapLayers.add(MapLayer.ZENDELIX_WINTER.name());
        mapLayers.add(MapLayer.OA_SKIRESORTS_LAYER.name());

      } else if (mapType.equalsIgnoreCase("WinterWithSlope")) {
        mapLayers.add(MapLayer.ZENDELIX_WINTER.name());
        mapLayers.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());

      } else if (mapType.equalsIgnoreCase("WinterWithSkiresortsAndSlope")) {
        // For example, "winterwithskiresortsandslope" gives three names: the winter base, ski
        // resorts, then gradient degrees.
        mapLayers.add(MapLayer.ZENDELIX_WINTER.name());
        mapLayers.add(MapLayer.OA_SKIRESORTS_LAYER.name());
        mapLayers.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());

      } else if (mapType.equalsIgnoreCase("WinterWithAvalancheReport")) {
        mapLayers.add(MapLayer.ZENDELIX_WINTER.name());
        mapLayers.add(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name());
      }

      // An unrecognized type such as "Autumn" leaves the list empty, so no extra is added.
      if (!mapLayers.isEmpty()) {
        intent.putExtra("map_layer_names", mapLayers.toArray(new String[mapLayers.size()]));
      }
    }

    return intent;
  }
}
