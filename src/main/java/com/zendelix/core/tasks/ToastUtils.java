/*
 * Helpers for work off the UI thread. showToast posts to the main looper. The Runnable-only
 * runInBackground hands work straight to the AsyncTask thread pool. The callback forms wrap the
 * work in a BackgroundTask whose onPostExecute delivers the result or the completion.
 */
package com.zendelix.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.mirorix.framework.BackgroundTask;

/**
 * Toasts from any thread, and small jobs run in the background with their results on the UI thread.
 */
public class ToastUtils {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * The work receives the running task itself as its argument.
     */
    public interface BackgroundWork<T> {
        T doInBackground(BackgroundTask<Void, Void, T> task);
    }

    public static void showToast(Context context, final int resId) {
        // Prefers the application context, which the posted runnable holds until it runs; falls
        // back to the given context when there is none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Posting to the main looper lets callers on any thread show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void runInBackground(Runnable runnable) {
        // Nothing is reported back when the runnable finishes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void runInBackground(final Runnable runnable, final CompletionCallback done) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                runnable.run();
                // The result only marks that the runnable returned; onPostExecute ignores it.
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null done skips the notification; the runnable has still run.
                if (done != null) {
                    done.onComplete();
                }
            }
        }.executeTask();
    }

    /**
     * The callback may be null; it receives the work's result, null included.
     */
    public static <T> void execute(final BackgroundWork<T> work, final ResultCallback<T> callback) {
        new BackgroundTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                // Passes this task so the work can reach it while it runs.
                return work.doInBackground(this);
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeTask();
    }
}
