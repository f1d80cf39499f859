package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.util.AppLog;
import de.mirorix.objects.TreeType;

import java.util.Locale;

public class TreeTypeLinkHandler extends NavigationLinkHandler {
  private TreeType treeType;

  private TreeTypeLinkHandler(String scheme, TreeType treeType) {
    super(scheme + "://" + treeType.name().toLowerCase(Locale.GERMAN) + "s");
    this.treeType = treeType;
  }

  public static TreeTypeLinkHandler menuLink(TreeType treeType) {
    return new TreeTypeLinkHandler("menu", treeType);
  }

  public static TreeTypeLinkHandler genericLink(TreeType treeType) {
    return new TreeTypeLinkHandler("oageneric", treeType);
  }

  public static TreeTypeLinkHandler appLink(TreeType treeType) {
    return new TreeTypeLinkHandler(FlavorConfig.getObjectSettings().getUriScheme(), treeType);
  }

  public static TreeTypeLinkHandler altAppLink(TreeType treeType) {
    return new TreeTypeLinkHandler(FlavorConfig.getObjectSettings().getSecondUriScheme(), treeType);
  }

  @Override
  public boolean canHandle(String uri) {
    // Does not support links directly to the treetype, because it is working from sourceIds, so an
    // id is required.
    return uri != null && uri.startsWith(prefix) && uri.equals(this.prefix) == false;
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = null;
    Uri parsedUri = Uri.parse(uri);

    AppLog.debug(TreeTypeLinkHandler.class, "parsed Uri: " + parsedUri.toString());

    String sourceIdsString = parsedUri.getPath().replace("/", "");
    // "?sort=rating" passes "rating" as startTabKey, and the extra is set only when the parameter
    // is present.
    String sortFieldKey = parsedUri.getQueryParameter("sort");

    if (sourceIdsString != null) {
      intent = new Intent(context, DetailListTabActivity.class);
      intent.putExtra("externalObjectIds", sourceIdsString);

      if (sortFieldKey != null) {
        intent.putExtra("startTabKey", sortFieldKey);
      }

      // A non-null title is used as-is. Otherwise the header is a plural string for the type, and
      // types without a case below set a null header.
      if (title != null) {
        NavigationExtras.setHeaderText(intent, title);
      } else if (treeType != null) {
        String headerText = null;
        switch (treeType) {
        case CONDITION:
          headerText = context.getString(R.string.Bedingungen);
          break;
        case HUT:
          headerText = context.getString(R.string.Huetten);
          break;
        case OFFER:
          headerText = context.getString(R.string.Angebote);
          break;
        case EVENT:
          headerText = context.getString(R.string.Veranstaltungen);
          break;
        case POI:
          headerText = context.getString(R.string.POIs);
          break;
        case SKIRESORT:
          headerText = context.getString(R.string.Skigebiete);
          break;
        case TOPTIP:
          headerText = context.getString(R.string.toptips);
          break;
        case TOUR:
          headerText = context.getString(R.string.Touren);
          break;
        default:
          break;
        }
        NavigationExtras.setHeaderText(intent, headerText);
      }
      if (treeType != null) {
        intent.putExtra("treeType", treeType.name());
      }
      // Every intent built here uses id-list mode, matching the id string passed above.
      intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_ID_LIST);
    }
    return intent;
  }
}
