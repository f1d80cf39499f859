/*
 * onStartCommand reads the extras on the main thread and hands them to one worker thread. That
 * thread saves the map area first when the mode is DOWNLOAD_MAP, then each ooi in order, then
 * reloads the offline content index. Progress and the final result go through a main-looper
 * handler to the static listener shared with SaveOfflineActivity, and the final message also stops
 * the service. Each download step reports through a callback, and the worker waits on a one-count
 * latch until it arrives, so the steps never overlap.
 */
package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;

import de.mirorix.maps.MapLayer;
import de.mirorix.maps.SelectableLayer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Saves the oois of its intent one after the other for offline use: details, related pois,
 * images, media and map tiles, then the entry in the offline index. Extras: "download_mode",
 * "ooi_array", "consider_user_map_selection"; in the mode DOWNLOAD_MAP instead the tiles of the
 * layers "map_layer_names" inside "map_bounds" (north, west, east, south) as one map area.
 */
public class SaveOfflineService extends Service {

	public enum DownloadMode {
		DOWNLOAD_CONTENT, DOWNLOAD_MAP
	}

	/** Called on the main thread. */
	public interface Listener {
		void onProgress(int done, int total);

		void onFinished(int saved, int total);
	}

	/**
	 * Static so the activity can attach and detach without a binding; it is read only inside
	 * runnables posted to the main thread.
	 */
	private static Listener listener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void setListener(Listener listener) {
		SaveOfflineService.listener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Parcelable[] parcels = intent != null ? intent.getParcelableArrayExtra("ooi_array") : null;
		final Ooi[] oois = new Ooi[parcels != null ? parcels.length : 0];
		for (int i = 0; i < oois.length; i++) {
			oois[i] = (Ooi) parcels[i];
		}
		final boolean considerUserMapSelection = intent != null && intent.getBooleanExtra("consider_user_map_selection", false);
		// == suffices because an enum constant stays unique even after serialization.
		final Intent area = intent != null && intent.getSerializableExtra("download_mode") == DownloadMode.DOWNLOAD_MAP ? intent : null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				int saved = 0;
				if (area != null) {
					saved = saveArea(area) ? 1 : 0;
					// A map area counts as one item, so its progress is 1 of 1.
					post(1, 1, false, saved);
				}
				for (int i = 0; i < oois.length; i++) {
					if (save(oois[i], considerUserMapSelection)) {
						saved++;
					}
					post(i + 1, oois.length, false, saved);
				}
				OfflineContentIndex.getInstance().reload();
				// Example: three oois give progress 1/3, 2/3 and 3/3, then onFinished(saved, 3);
				// in map mode the total is 1.
				int total = area != null ? 1 : oois.length;
				post(total, total, true, saved);
			}
		}, "SaveOfflineService").start();
		return START_NOT_STICKY;
	}

	private void post(final int done, final int total, final boolean finished, final int saved) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the message runs, so one removed in between gets
				// nothing, yet stopSelf still runs after the final message.
				if (listener != null) {
					if (finished) {
						listener.onFinished(saved, total);
					} else {
						listener.onProgress(done, total);
					}
				}
				if (finished) {
					stopSelf();
				}
			}
		});
	}

	private boolean save(Ooi ooi, boolean considerUserMapSelection) {
		OoiOfflineSaver saver = new OoiOfflineSaver(this, ooi, considerUserMapSelection);
		DetailedTourOrPoi details = saver.fetchDetailedPoi();
		// Without details nothing is downloaded and no entry is stored.
		if (details == null) {
			AppLog.error(getClass(), "ooi " + ooi.getId() + " could not be loaded");
			return false;
		}
		saver.loadRelatedPois();
		try {
			CountDownLatch images = new CountDownLatch(1);
			saver.downloadImages(countDown(images));
			images.await();
			CountDownLatch media = new CountDownLatch(1);
			saver.downloadMedia(countDown(media));
			media.await();
			CountDownLatch tiles = new CountDownLatch(1);
			saver.downloadTiles(countDown(tiles));
			tiles.await();
		} catch (InterruptedException e) {
			return false;
		}
		// The type "ooi" is the one OfflineSyncTask later reads to update saved contents.
		return saver.store("ooi", details);
	}

	private boolean saveArea(Intent intent) {
		List<SelectableLayer> layers = new ArrayList<SelectableLayer>();
		for (String name : intent.getStringArrayExtra("map_layer_names")) {
			layers.add(new SelectableLayer(MapLayer.valueOf(name)));
		}
		double[] bounds = intent.getDoubleArrayExtra("map_bounds");
		MapAreaOfflineSaver saver = new MapAreaOfflineSaver(this, layers, bounds[0], bounds[1], bounds[2], bounds[3]);
		try {
			CountDownLatch tiles = new CountDownLatch(1);
			saver.downloadTiles(countDown(tiles));
			tiles.await();
		} catch (InterruptedException e) {
			return false;
		}
		return saver.store(saver.findTitle());
	}

	/**
	 * The results are ignored; the listener only releases the waiting worker thread.
	 */
	private static BatchTask.OnFinishedListener<Void> countDown(final CountDownLatch latch) {
		return new BatchTask.OnFinishedListener<Void>() {
			@Override
			public void onFinished(List<Void> results) {
				latch.countDown();
			}
		};
	}
}
