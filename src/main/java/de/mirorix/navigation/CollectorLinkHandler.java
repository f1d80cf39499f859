/*
 * Turns a collector link into an intent for ContentCollectorActivity. The last path segment is
 * read as a comma-separated list of integer goals and the segment before it as the tour ids. An
 * optional segment ahead of those names a tree type. With a tree type, the set definition includes
 * "0" and excludes the tour ids; without one, it uses the POI type and includes the tour ids.
 */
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
    String normalizedUri = NavigationUtils.normalize(uri);

    ArrayList<Integer> goals = new ArrayList<Integer>();
    // Everything after the last slash is the goal list. Spaces are stripped first, so "1, 2,3"
    // parses to [1,2,3]. Entries that are not integers are skipped after their stack trace is
    // printed.
    String goalsString = normalizedUri.substring(normalizedUri.lastIndexOf('/') + 1);
    goalsString = goalsString.replaceAll(" ", "");
    String[] parts = TextUtils.split(goalsString, ",");
    for (String goal : parts) {
      try {
        goals.add(Integer.parseInt(goal));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String tourIds = normalizedUri.substring(0, normalizedUri.lastIndexOf('/')); // cut off last part (goals)
    tourIds = tourIds.substring(tourIds.lastIndexOf('/') + 1);

    String navigationNode = normalizedUri.replace("menu://collector/", "");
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

    final SetDefinition setDefinition = new SetDefinition(title, contentType);
    if (isExtern) {
      setDefinition.addInclude("0");
      setDefinition.addExclude(tourIds);
    } else {
      setDefinition.addInclude(tourIds);
    }

    Intent intent = new Intent(context, ContentCollectorActivity.class);
    intent.putExtra("objectSetDefinition", setDefinition);
    intent.putExtra("collector_name", title);
    // The raw link is passed on, not the normalized one.
    intent.putExtra("collector_uri", uri);
    intent.putIntegerArrayListExtra("collector_goals", goals);

    // openintro is true exactly when the flavor config defines an autostart collector item.
    if (FlavorConfig.getAutostartCollectorItem() != null) {
      intent.putExtra("openintro", true);
    } else {
      intent.putExtra("openintro", false);
    }

    return intent;
  }
}
