/*
 * Geocodes one input string in the background through the composite geocoder, while BaseAsyncTask
 * handles the progress dialog. Subclasses decide through shouldIncludeRegions whether local
 * regions are searched, and they handle the result in onPostExecute.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.CompositeGeocoder;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.BaseAsyncTask;
import de.mirorix.util.AppLog;

import java.util.List;

public abstract class AsyncGeocodeTask extends BaseAsyncTask<String, Void, List<GeoAddress>> {
  private Context context;

  protected AsyncGeocodeTask(BaseActivity activity) {
    this(activity, R.string._Wird_geladen_____);
  }

  protected AsyncGeocodeTask(BaseActivity activity, int titleres) {
    super(activity, titleres);
    this.context = activity;
  }

  @Override
  protected void onDialogCancelled() {
    // Cancelling the dialog cancels the task without interrupting a request that is already
    // running.
    cancel(false);
  }

  @Override
  protected List<GeoAddress> doInBackground(String... params) {
    // Only the first parameter is read, so execute must receive at least one string.
    String input = params[0];
    AppLog.info(getClass(), "input string: " + input);
    CompositeGeocoder geocoder = GeocoderFactory.createGeocoder(context, shouldIncludeRegions());
    List<GeoAddress> addresses = geocoder.geocode(input);
    AppLog.info(getClass(), "got addresses: size = " + addresses.size());
    return addresses;
  }

  protected abstract boolean shouldIncludeRegions();

}
