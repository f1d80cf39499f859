package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WeatherFavoritesActivity;
import de.mirorix.application.FlavorConfig;

/**
 * Opens the weather, for a region when the link names one: menu://weather[/regionId]. Only taken
 * when the app has weather enabled.
 */
public class WeatherHandler extends NavigationLinkHandler {
  public WeatherHandler() {
    super("menu://weather");
  }

  @Override
  public boolean canHandle(String uri) {
    // menu://weatherFavourites belongs to another handler.
    return uri != null && (uri.equals(prefix) || uri.startsWith(prefix + "/")) && FlavorConfig.isWeatherEnabled();
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    Intent intent = new Intent(context, WeatherFavoritesActivity.class);
    NavigationExtras.setHeaderText(intent, title);
    String regionId = NavigationUtils.normalize(uri).replace(prefix, "").replace("/", "");
    if (regionId.length() > 0) {
      intent.putExtra("regionId", regionId);
    }
    return intent;
  }
}
