package de.mirorix.api;

import de.mirorix.application.AppSettings;
import de.mirorix.objects.GPXTrack;
import de.mirorix.sync.SyncManager;

/**
 * After a track is saved: a logged-in user's data is synced again.
 */
public class TrackSyncHelper {

  /**
   * The track argument is not read, and a logged-out user triggers no sync.
   */
  public static void syncTrack(GPXTrack track) {
    if (AppSettings.getInstance().isLoggedIn()) {
      SyncManager.refresh();
    }
  }
}
