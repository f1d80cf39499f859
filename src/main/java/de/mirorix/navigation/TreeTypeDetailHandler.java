package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TreeType;

import java.util.Locale;

/**
 * Opens the details of one object of a tree type: menu://hut/123.
 */
public class TreeTypeDetailHandler extends NavigationLinkHandler {
  private TreeType treeType;

  public TreeTypeDetailHandler(TreeType treeType) {
    super("menu://" + treeType.name().toLowerCase(Locale.GERMAN) + "/");
    this.treeType = treeType;
  }

  @Override
  public boolean canHandle(String uri) {
    return super.canHandle(uri) && getObjectId(uri).length() > 0;
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, DetailsTabActivity.class);
    // Relies on OoiType having a constant with the same name as the tree type.
    intent.putExtra("ooi", new Ooi(getObjectId(uri), OoiType.getByName(treeType.name())));
    return intent;
  }

  private String getObjectId(String uri) {
    return NavigationUtils.normalize(uri.substring(prefix.length()));
  }
}
