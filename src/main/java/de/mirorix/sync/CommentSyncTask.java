/*
 * Runs CommentSync on a background thread and logs a SyncFailedException as a warning. When the
 * task completes, it reports back to SyncManager on the main thread so that it leaves the running
 * list.
 */
package de.mirorix.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.mirorix.util.AppLog;

import java.io.SyncFailedException;

/**
 * Syncs the user's comments in the background.
 */
public class CommentSyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public CommentSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new CommentSync(context).syncComments(this);
            return true;
        } catch (SyncFailedException e) {
            AppLog.warn(getClass(), "comment sync failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The Boolean result is ignored, so a failed sync finishes the round just as a successful
        // one does.
        SyncManager.onTaskFinished(this);
    }
}
