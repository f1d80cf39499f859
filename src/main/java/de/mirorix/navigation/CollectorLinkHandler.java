package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendelix.framework.util.StringUtils;
import de.mirorix.application.FlavorConfig;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.objects.TreeType;
import de.mirorix.tools.ContentCollectorActivity;

import java.util.ArrayList;

public class CollectorLinkHandler extends NavigationLinkHandler {
  public CollectorLinkHandler() {
    super("menu://collector");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    String n = NavigationUtils.normalize(uri);

    ArrayList<Integer> goals = new ArrayList<Integer>();
    // Takes the last path segment with spaces removed, e.g. "1, 2,x" gives goals [1, 2]; parts
    // that are not numbers are logged and skipped.
    String goalsString = n.substring(n.lastIndexOf('/') + 1);
    goalsString = goalsString.replaceAll(" ", "");
    String[] parts = TextUtils.split(goalsString, ",");
    for (String goal : parts) {
      try {
        goals.add(Integer.parseInt(goal));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String tourIds = n.substring(0, n.lastIndexOf('/')); // cut off last part (goals)
    tourIds = tourIds.substring(tourIds.lastIndexOf('/') + 1);

    // Anything in front of the id segment is read as a tree type name; with no such part the
    // collector falls back to POIs.
    String navigationNode = n.replace("menu://collector/", "");
    navigationNode = navigationNode.substring(0, navigationNode.lastIndexOf('/'));

    String treeTypeName = "";
    if (navigationNode.indexOf('/') > -1) {
      treeTypeName = navigationNode.substring(0, navigationNode.lastIndexOf('/'));
    }

    boolean isExtern = StringUtils.hasText(treeTypeName);

    TreeType contentType;

    if (isExtern == true) {
      contentType = TreeType.getByName(treeTypeName);
    } else {
      contentType = TreeType.POI;
    }

    final SetDefinition sd = new SetDefinition(title, contentType);
    // For an external tree type it includes "0" and excludes the given ids, the inverse of the POI
    // case.
    if (isExtern) {
      sd.addInclude("0");
      sd.addExclude(tourIds);
    } else {
      sd.addInclude(tourIds);
    }

    Intent intent = new Intent(context, ContentCollectorActivity.class);
    intent.putExtra("objectSetDefinition", sd);
    intent.putExtra("collector_name", title);
    intent.putExtra("collector_uri", uri);
    intent.putIntegerArrayListExtra("collector_goals", goals);

    // The intro opens only when an autostart collector item is configured.
    if (FlavorConfig.getAutostartCollectorItem() != null) {
      intent.putExtra("openintro", true);
    } else {
      intent.putExtra("openintro", false);
    }

    return intent;
  }
}
