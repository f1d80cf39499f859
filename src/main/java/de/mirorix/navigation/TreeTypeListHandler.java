/*
 * Matches the plural list link of one tree type and opens the list screen for that type. The link
 * title becomes the header, and an optional sort query parameter becomes the starting tab key.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.objects.TreeType;

import java.util.Locale;

/**
 * Opens the list of all objects of a tree type: menu://pois, menu://tours?sort=distance. Links with
 * source ids (menu://pois/12,13) are left to {@link TreeTypeLinkHandler}.
 */
public class TreeTypeListHandler extends NavigationLinkHandler {
  private TreeType treeType;

  public TreeTypeListHandler(TreeType treeType) {
    super("menu://" + treeType.name().toLowerCase(Locale.GERMAN) + "s");
    this.treeType = treeType;
  }

  @Override
  public boolean canHandle(String uri) {
    return uri != null && (uri.equals(prefix) || uri.startsWith(prefix + "?"));
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, DetailListTabActivity.class);
    intent.putExtra("treeType", treeType.name());
    NavigationExtras.setHeaderText(intent, title);
    String sortFieldKey = Uri.parse(uri).getQueryParameter("sort");
    if (sortFieldKey != null) {
      intent.putExtra("startTabKey", sortFieldKey);
    }
    return intent;
  }
}
