/*
 * Adds a progress dialog to BackgroundTask. When the task is built with an activity and a non-zero
 * title, onPreExecute shows a cancelable MessageDialogFragment, and cancelling the dialog cancels
 * the task. The dialog is dismissed before the base class reports, whether the task ends in
 * onPostExecute or in onCancelled. The no-argument constructor leaves the title at 0, so no dialog
 * is shown.
 */
package de.mirorix.framework;

import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.dialogs.MessageDialogFragment;

import java.lang.ref.WeakReference;

import de.mirorix.activities.BaseActivity;

/**
 * A {@link BackgroundTask} of an activity that, given a title, shows a cancelable progress dialog
 * while it runs.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    private WeakReference<BaseActivity> activity;
    /**
     * 0 means no dialog.
     */
    private int titleRes;
    private MessageDialogFragment progressDialog;

    public BaseAsyncTask() {
    }

    protected BaseAsyncTask(BaseActivity activity, int titleRes) {
        this.activity = new WeakReference<>(activity);
        this.titleRes = titleRes;
    }

    /** May be null. */
    public BaseActivity getActivity() {
        return activity != null ? activity.get() : null;
    }

    /** The progress dialog was cancelled; stops the task without interrupting it. */
    protected void onDialogCancelled() {
        // cancel(false) lets doInBackground run to its end, but its result is discarded and
        // onCancelled runs instead of onPostExecute.
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        // Called first, so the listener's onLoadStarted comes before the dialog is shown.
        super.onPreExecute();
        BaseActivity host = getActivity();
        // Skipped when the activity is collected or finishing, or when there is no title.
        if (host != null && titleRes != 0 && !host.isFinishing()) {
            progressDialog = MessageDialogFragment.newInstance(titleRes, true)
                    .setCancelListener(new DialogResults.CancelListener() {
                        @Override
                        public void onCancelled() {
                            onDialogCancelled();
                        }
                    });
            progressDialog.show(host.getSupportFragmentManager(), BaseAsyncTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Dismissed before the results are reported, so the callbacks no longer see the dialog.
        dismissProgress();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
        super.onCancelled();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // Allows state loss so the dismissal does not fail when the task ends after the
            // activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }
}
