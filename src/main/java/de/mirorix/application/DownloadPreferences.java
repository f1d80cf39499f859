/*
 * Keeps the download manager's ask-again flag, intro flag and a paused-download marker in the
 * shared application preferences. The pause marker doubles as the paused state: its presence means
 * paused, and its int holds the remaining bytes.
 */
package de.mirorix.application;

import android.content.Context;

/**
 * Stores pausing and asking properties of the downloadManager
 */
public class DownloadPreferences extends com.zendelix.framework.preferences.BasePreferences {

    public DownloadPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public boolean shouldAskAgain() {
        // The stored flag is the negation ("don't ask again"), so an absent key means asking is
        // on.
        return !getBoolean("DontAskAgain", false);
    }

    public void setShouldAskAgain(boolean shouldAskAgain) {
        putBoolean("DontAskAgain", !shouldAskAgain);
    }

    public boolean isShowIntro() {
        return getBoolean("showIntro", true);
    }

    public void setShowIntro(boolean show) {
        putBoolean("showIntro", show);
    }

    public int getDownloadPaused() {
        return getInt("DownloadPaused", 0);
    }

    public boolean isDownloadPaused() {
        // Presence alone decides, so a stored 0 still counts as paused; only clearDownloadPaused
        // ends it.
        return contains("DownloadPaused");
    }

    public void setDownloadPaused(int remainingInBytes) {
        putInt("DownloadPaused", remainingInBytes);
    }

    public void resumeDownload() {
        clearDownloadPaused();
        setShouldAskAgain(false);
    }

    public void clearDownloadPaused() {
        remove("DownloadPaused");
    }

}
