/*
 * Gates and starts the save-offline flow from an activity. startSaveOffline checks storage
 * availability, download blocking and storage permission, then showConfirmAndSave asks the
 * activity for the objects and may confirm first. The activity must implement SaveOfflineSource.
 * startSaveOfflineActivity then launches SaveOfflineActivity with them. The 'saveOffline' intent
 * extra is cleared on entry and set again only when storage access is still missing after the
 * permission request.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionManager;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.maps.MapConfiguration;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.SelectableLayer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.routing.TourPlannerView;
import de.mirorix.util.NetworkUtils;
import de.mirorix.views.ConfirmDialogs;

public class SaveOfflineLauncher {

	public static boolean canSaveOffline(BaseActivity activity, DetailedTourOrPoi poi) {
		// Saving is offered only when the offline config enables it, the object has a geolocation
		// and the activity is not the tour planner.
		return FlavorConfig.getOfflineConfig().isSaveOfflineEnabled() && poi.hasGeolocation()
				&& !(activity instanceof TourPlannerView);
	}
	
	public static void startSaveOffline(final BaseActivity activity, final boolean showConfirm) {
		// reset the save offline flag
		if (activity.getIntent() != null) {
			activity.getIntent().putExtra("saveOffline", false);
		}
		
		if (AppSettings.getStorageSettings().isStorageUnavailable()) {
			OfflineMapHelper.handleUnavailableStorage(activity);
			
		} else if (FlavorConfig.getOfflineConfig().isDownloadBlocked()) {
			// The generic failure text is replaced by the map-download-disabled text when
			// mobile-network sync is off and the connection is restricted.
			int message = R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_;
			if (!AppSettings.communitySettings().isSyncOnMobileNetwork() && NetworkUtils.isRestrictedConnection()) {
				message = R.string.Der_Download_von_Karten_ist_deaktiviert_;
			}
			activity.showMessage(R.string.Hinweis, message);
			
		} else if (AppSettings.getStorageSettings().isAdditionalSdUsed() && !ConnectivityUtil.isAllowed(activity)) {
			// With the additional SD card in use and ConnectivityUtil not allowing access, storage
			// permission is requested first; saving goes on only if access is then granted.
			activity.requestPermission(PermissionManager.PermissionType.EXTERNAL_STORAGE, new PermissionManager.PermissionCallback() {
				@Override
				public void onRequestFinished() {
					if (activity.hasStorageAccess()) {
						showConfirmAndSave(activity, showConfirm);
					} else if (activity.getIntent() != null) {
						activity.getIntent().putExtra("saveOffline", true);
					}
				}
			});
			
		} else {
			showConfirmAndSave(activity, showConfirm);
		}
	}
	
	private static void showConfirmAndSave(final BaseActivity activity, final boolean showConfirm) {
		// The cast throws if the activity does not implement SaveOfflineSource; a null array ends
		// the flow without any message.
		SaveOfflineSource informer = (SaveOfflineSource) activity;
		final Ooi[] oois = informer.getOoisToSave();
		final boolean considerUserMapSelection = informer.considerUserMapSelection();

		if (oois != null) {
			if (showConfirm) {
				activity.showDialog(AlertDialogFragment.builder()
						.setTitleId(R.string.Hinweis)
						.setMessageId(R.string.Save_Contents_Description)
						.setPositiveButton(R.string.ok).setNegativeButton(R.string.Abbrechen),
						ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
					@Override
					public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
						// Only the positive button starts saving; cancelling does nothing further.
						if (action == DialogResults.ButtonAction.POSITIVE) {
							startSaveOfflineActivity(activity, oois, considerUserMapSelection);
						}
						return true;
					}
				}));

			} else {
				startSaveOfflineActivity(activity, oois, considerUserMapSelection);
			}	
		}
	}
	
	private static void startSaveOfflineActivity(
			Context context, Ooi[] oois, boolean considerUserMapSelection) {
		
		if (oois != null) {
			// The avalanche warning applies only when the user's layer selection is considered,
			// and it does not stop the download.
			if (considerUserMapSelection) {
				// warn that the avalanche report is not available offline
				MapConfiguration map = MapManager.getInstance().getCurrentMap();
				if (map != null) {
					SelectableLayer avalancheLayer = map.findLayer(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
					if (avalancheLayer != null && avalancheLayer.isSelected()) {
						Toast.makeText(context, R.string.Hinweis__Die_aktuelle_Lawinenlage_steht_offline_nicht_zur_Verfuegung, Toast.LENGTH_LONG).show();
					}
				}
			}

			// The extras carry the download mode, the objects and the selection flag to
			// SaveOfflineActivity.
			Intent intent = new Intent(context, SaveOfflineActivity.class);
			intent.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_CONTENT);
			intent.putExtra("ooi_array", oois);
			intent.putExtra("consider_user_map_selection", considerUserMapSelection);
			context.startActivity(intent);
		}
	}

}
