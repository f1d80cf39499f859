/*
 * Runs a geocoding search without local regions and passes one chosen address to ResultListener.
 * With several matches it shows their formatted labels in a single-choice dialog. One match goes
 * straight to the listener. An empty result shows a toast. A null result shows a toast whose
 * message depends on whether the device is online.
 */
package de.mirorix.geocoding;

import android.content.Intent;
import android.widget.Toast;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.util.NetworkUtils;
import de.mirorix.views.ConfirmDialogs;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchTask extends AsyncGeocodeTask {
  private ResultListener listener;
  /**
   * Title of the dialog for several matches. Defaults to the waypoint-selection string and can be
   * replaced through the chained setTitleRes before the results arrive.
   */
  private int titleRes;

  public AddressSearchTask(BaseActivity activity, ResultListener listener) {
    super(activity);
    this.listener = listener;
    titleRes = R.string.Wegpunkt_auswaehlen;
  }

  public AddressSearchTask setTitleRes(int titleRes) {
    this.titleRes = titleRes;
    return this;
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  @Override
  protected boolean shouldIncludeRegions() {
    return false;
  }

  @Override
  protected void onPostExecute(final List<GeoAddress> addresses) {
    super.onPostExecute(addresses);
    if (addresses != null) {
      if (addresses.size() > 1) {
        final ArrayList<String> labels = new ArrayList<>();
        for (GeoAddress address : addresses) {
          // Formatted with the application's context, as getActivity() may be null here; it is
          // checked below.
          labels.add(FormatterFactory.forContext(MyApplication.getAppContext()).getAddressFormatter().formatAddress(address));
        }

        // If the activity is gone or inactive, the matches are dropped: no dialog is shown and the
        // listener is not called.
        if (getActivity() != null && getActivity().isActive()) {
          getActivity().showDialog(AlertDialogFragment.builder().
              setTitleId(titleRes).
              setMenuItems(labels).
              setSingleChoice(true).
              setNegativeButton(R.string.Abbrechen).
              setCancelable(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler() {

                @Override
                public boolean handleResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent extras) {
                  if (buttonAction == DialogResults.ButtonAction.ITEM_SELECTED) {
                    if (listener != null) {
                      // The selected index maps back into addresses because the labels were built
                      // in the same order.
                      listener.onAddressSelected(addresses.get(DialogResults.getSelectedIndex(extras)));
                    }
                  }
                  return true;
                }
              }));
        }
      } else if (addresses.size() == 1) {
        if (listener != null) {
          // remove(0) hands over the only element and leaves the received list empty.
          listener.onAddressSelected(addresses.remove(0));
        }
      } else {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Die_Suche_war_leider_erfolglos,
            Toast.LENGTH_LONG).show();
      }

    } else {
      // A null list counts as a failed lookup; the message tells an offline device apart from a
      // service that returned nothing.
      int msg = NetworkUtils.isOnline()
          ? R.string.Der_Geocoding_Service_lieferte_kein_Ergebnis_
          : R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
      Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
  }

  public interface ResultListener {
    void onAddressSelected(GeoAddress address);
  }
}
