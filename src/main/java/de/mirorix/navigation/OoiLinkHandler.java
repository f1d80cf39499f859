package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.application.FlavorConfig;
import de.mirorix.util.AppLog;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.util.Locale;

/**
 * Opens the details of a single object. Links have the form
 * <em>scheme</em>://<em>objectType</em>/<em>objectId</em>, for example menu://tour/45.
 */
public final class OoiLinkHandler extends NavigationLinkHandler {
  private String scheme;

  private OoiLinkHandler(String scheme, OoiType objectType) {
    // Locale.ENGLISH keeps lowercasing independent of the device locale.
    super(scheme + "://" + objectType.name().toLowerCase(Locale.ENGLISH) + "/");
    this.scheme = scheme;
  }

  protected static OoiLinkHandler menuOoiLink(OoiType objectType) {
    return new OoiLinkHandler("menu", objectType);
  }

  protected static OoiLinkHandler genericOoiLink(OoiType objectType) {
    return new OoiLinkHandler("oageneric", objectType);
  }

  protected static OoiLinkHandler appOoiLink(OoiType objectType) {
    return new OoiLinkHandler(FlavorConfig.getObjectSettings().getUriScheme(), objectType);
  }

  protected static OoiLinkHandler altAppOoiLink(OoiType objectType) {
    return new OoiLinkHandler(FlavorConfig.getObjectSettings().getSecondUriScheme(), objectType);
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    // A trailing slash is dropped first; without this the id taken from the last segment would be
    // empty.
    if (uri.endsWith("/")) {
      uri = uri.substring(0, uri.length() - 1);
    }
    Intent intent = new Intent(context, DetailsTabActivity.class);
    // N.B. this requires the object id to be the last part of the uri, e.g. with a scheme of
    // "menu://" objectID has to be transmitted like: menu://toptips/1117240449
    String objectId = uri.substring(uri.lastIndexOf("/") + 1);
    String objectType = uri.replace(scheme + "://", "").replace("/" + objectId, "");

    Ooi ooi = new Ooi(objectId, OoiType.getByName(objectType));

    intent.putExtra("ooi", ooi);

    AppLog.debug(OoiLinkHandler.class, "Direct link " + uri + ": objectId=" + objectId + " objectType=" + objectType);

    return intent;
  }
}
