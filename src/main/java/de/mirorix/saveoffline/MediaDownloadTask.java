/*
 * Fetches media files on a background thread and reports the outcome on the UI thread.
 * onPreExecute may show a progress dialog that cannot be cancelled. doInBackground downloads each
 * missing file and publishes the count done. onPostExecute dismisses the dialog, stores or clears
 * the paused state and calls the listener. The byte shortfall is summed in remainingBytes across
 * failed downloads during doInBackground and read once in onPostExecute, so each task instance
 * carries the total of its own run only.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendelix.framework.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.TlsSocketSupport;
import de.mirorix.util.AppLog;

/**
 * Downloads the additional media files that are not stored yet. A download that does not get
 * every file is remembered as paused (with the bytes it still misses), a complete one clears that.
 */
@SuppressWarnings("deprecation")
public class MediaDownloadTask extends AsyncTask<OfflineMediaMapper, Integer, Boolean> {

	public interface MediaDownloadListener {
		void onComplete();
	}

	private final Activity activity;
	private final Context context;
	private final boolean showDialog;
	private ProgressDialog progressDialog;
	private MediaDownloadListener listener;
	private long remainingBytes;

	public MediaDownloadTask(Activity activity, boolean showDialog) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.showDialog = showDialog;
	}

	public void setListener(MediaDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(activity.getString(R.string.Datei_wird_heruntergeladen___));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(OfflineMediaMapper... media) {
		boolean complete = true;
		for (int i = 0; i < media.length; i++) {
			File file = media[i].getFile(context);
			// Files already on disk are skipped and count as done; one failed download makes the
			// whole run incomplete, but the loop still tries the rest.
			if (!file.exists() && !download(media[i].getUrl(), file)) {
				complete = false;
			}
			// Progress is sent as (done, total), e.g. 3 of 8 after the third item, whether or not
			// that item succeeded.
			publishProgress(i + 1, media.length);
		}
		return complete;
	}

	/** Writes the URL's content to the file, through a part file so no broken file stays. */
	private boolean download(String address, File file) {
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		long expected = -1;
		long written = 0;
		try {
			// Spaces are escaped as %20; all other characters pass unchanged.
			connection = (HttpURLConnection) new URL(address.replace(" ", "%20")).openConnection();
			TlsSocketSupport.applyTlsWorkaround(context, connection);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			// The content length is -1 when the server sends none. written is set only after the
			// copy finishes, so a failure during the copy counts the full expected size.
			expected = connection.getContentLength();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(part);
			try {
				StreamUtils.copy(input, output);
			} finally {
				StreamUtils.closeQuietly(output);
				StreamUtils.closeQuietly(input);
			}
			written = part.length();
			return part.renameTo(file);
		} catch (Exception e) {
			AppLog.warn(getClass(), "Media download failed: " + address + " (" + e + ")");
			part.delete();
			// Example: 5000 bytes are expected and the copy breaks with written still 0, so 5000
			// is added; an unknown length (-1) adds 0.
			remainingBytes += Math.max(expected - written, 0);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressDialog != null) {
			progressDialog.setMax(progress[1]);
			progressDialog.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean complete) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (complete) {
			AppSettings.getDownloadSettings().clearDownloadPaused();
		} else {
			// The summed shortfall is capped at Integer.MAX_VALUE before it is narrowed to int.
			AppSettings.getDownloadSettings().setDownloadPaused((int) Math.min(remainingBytes, Integer.MAX_VALUE));
			Toast.makeText(context, R.string.Download_fehlgeschlagen_, Toast.LENGTH_LONG).show();
		}
		// The listener is called whether or not the run was complete.
		if (listener != null) {
			listener.onComplete();
		}
	}
}
