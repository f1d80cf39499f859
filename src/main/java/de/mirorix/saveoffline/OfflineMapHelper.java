package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.DownloadPreferences;
import de.mirorix.application.MyApplication;

import java.io.File;
import java.util.List;

/**
 * The offline map package on external storage: where it lives and its download.
 */
public class OfflineMapHelper {

	/**
	 * Created on first use; get is synchronized so only one instance is made.
	 */
	private static OfflineMapHelper instance;

	public static synchronized OfflineMapHelper get() {
		if (instance == null) {
			instance = new OfflineMapHelper();
		}
		return instance;
	}

	/**
	 * @return the offline storage directory, or null without a mounted external storage
	 */
	public File getDirectory() {
		// The directory follows the storage settings, so it may be the picked or the internal
		// directory even with external storage mounted.
		return hasExternalStorage() ? StorageUtils.getStorageDirectory(MyApplication.getAppContext()) : null;
	}

	public boolean hasExternalStorage() {
		return StorageUtils.hasExternalStorage(MyApplication.getAppContext());
	}

	public List<String> getStorageDirectories() {
		return StorageUtils.getStorageDirectories(MyApplication.getAppContext());
	}

	/**
	 * Offers the download of the offline map package into the storage directory unless it is
	 * there, no directory is available or the user asked not to be asked again. The callback runs
	 * when the question is settled.
	 */
	public static void requestDownload(final Activity activity, final ToastUtils.CompletionCallback callback) {
		final File directory = get().getDirectory();
		final DownloadPreferences settings = AppSettings.getDownloadSettings();

		// The dialog is skipped and the callback runs at once when there is no directory, the
		// database file already exists or the user opted out.
		if (directory == null || new File(directory, OfflineEntryManager.DATABASE_NAME).exists() || !settings.shouldAskAgain()) {
			callback.onComplete();
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.Offline_Karte)
				.setMessage(R.string.Die_Offline_Karte_jetzt_herunterladen_)
				.setPositiveButton(R.string.Herunterladen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The system DownloadManager keeps downloading after the activity is gone.
						enqueueDownload(activity, directory);
						settings.resumeDownload();
					}
				})
				.setNeutralButton(R.string.Nicht_mehr_fragen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this button stops future prompts; cancelling asks again next time.
						settings.setShouldAskAgain(false);
					}
				})
				.setNegativeButton(R.string.Abbrechen, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissal follows every button and a back press, so the callback runs
						// exactly once whatever the choice.
						callback.onComplete();
					}
				})
				.show();
	}

	/** Tells the user that the offline storage cannot be used now. */
	public static void handleUnavailableStorage(BaseActivity activity) {
		activity.showMessage(R.string.Hinweis, R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
	}

	private static void enqueueDownload(Context context, File directory) {
		// Writes straight to the database file checked above, so a finished download ends the
		// prompts. The notification stays after completion.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(context.getString(R.string.offline_map_url)))
				.setDestinationUri(Uri.fromFile(new File(directory, OfflineEntryManager.DATABASE_NAME)))
				.setTitle(context.getString(R.string.Offline_Karte))
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
