/*
 * An AsyncTask that runs on the thread pool through executeTask and reports on the UI thread to
 * two optional receivers. The IntentCallback gets onSuccess or onError unless its activity is
 * gone. The PropertyListener gets onLoadStarted, then onLoadSucceeded or onLoadFailed, then
 * onLoadFinished. A null result counts as failure, and a cancelled task reports failure to the
 * listener only.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that reports its outcome to an {@link IntentCallback} and a {@link PropertyListener}.
 * A null result counts as failure.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Weak, so a pending task does not keep a closed activity in memory.
     */
    private WeakReference<Activity> callbackActivity;
    private IntentCallback<Result> callback;
    private PropertyListener<Result> listener;

    public BackgroundTask() {
    }

    @SafeVarargs
    public final void executeTask(Params... params) {
        // The thread pool lets tasks run side by side, unlike the serial executor used by plain
        // execute().
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The callback is skipped when the given activity is finishing by then; a null activity is
     * never checked.
     */
    public BackgroundTask<Params, Progress, Result> setCallback(Activity activity, IntentCallback<Result> callback) {
        this.callbackActivity = activity != null ? new WeakReference<>(activity) : null;
        this.callback = callback;
        return this;
    }

    public void setListener(PropertyListener<Result> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Only the callback depends on the activity; the listener below is informed either way.
        if (callback != null && !isActivityGone()) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError();
            }
        }
        if (listener != null) {
            if (result != null) {
                listener.onLoadSucceeded(result);
            } else {
                listener.onLoadFailed();
            }
            listener.onLoadFinished();
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so this is the only report
        // of a cancelled run, and the callback gets nothing.
        if (listener != null) {
            listener.onLoadFailed();
            listener.onLoadFinished();
        }
    }

    private boolean isActivityGone() {
        if (callbackActivity == null) {
            return false;
        }
        Activity activity = callbackActivity.get();
        // A collected activity and one that is finishing both count as gone.
        return activity == null || activity.isFinishing();
    }
}
