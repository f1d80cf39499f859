/*
 * Base for background requests that show a non-cancelable progress dialog on an activity while
 * they run. performRequest shows the dialog and starts the AsyncTask with the request.
 * onPostExecute keeps the response, hides the dialog and passes the response to the handler if one
 * is set. deliverResponse turns a response into a call of the callback. During a configuration
 * change, detach drops the old activity and attach hands in the new activity and callback.
 */
package de.mirorix.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Sends one request in the background with a progress dialog on the activity, and tells the
 * callback the outcome; survives a configuration change by detach and attach.
 */
public abstract class ApiTask extends AsyncTask<Object, Void, Object> {

  public interface ApiCallback {
    void onSuccess();

    void onError(ApiError error);
  }

  public interface ResultHandler<T> {
    void onResult(T result);
  }

  private Activity activity;
  private ApiCallback callback;
  private ResultHandler<ApiResponse> handler;
  private ProgressDialog progress;
  private int progressMessage;
  private ApiResponse response;

  public ApiTask(Activity activity, ApiCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void attach(Activity activity, ApiCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void detach() {
    hideProgress();
    activity = null;
  }

  public void release() {
    callback = null;
  }

  public void setProgressMessage(int resId) {
    progressMessage = resId;
  }

  protected void showProgress() {
    // The null check stops a second dialog from stacking on the first; an activity that is
    // finishing gets no dialog.
    if (activity != null && !activity.isFinishing() && progress == null) {
      progress = ProgressDialog.show(activity, null,
          progressMessage != 0 ? activity.getString(progressMessage) : null, true, false);
    }
  }

  private void hideProgress() {
    if (progress != null) {
      if (progress.isShowing()) {
        progress.dismiss();
      }
      progress = null;
    }
  }

  protected void setHandler(ResultHandler<ApiResponse> handler) {
    this.handler = handler;
  }

  protected void performRequest(ApiRequest request) {
    showProgress();
    execute(new ApiRequest[]{request});
  }

  @Override
  protected void onPostExecute(Object result) {
    // The response is kept so that deliverResult can report it again after a new callback is
    // attached.
    response = (ApiResponse) result;
    hideProgress();
    if (handler != null) {
      handler.onResult(response);
    }
  }

  /**
   * Delivers the finished task's response again, e.g. to a callback attached after a rotation.
   */
  protected void deliverResult() {
    if (response != null) {
      deliverResponse(response);
    }
  }

  protected void deliverResponse(ApiResponse response) {
    if (callback != null) {
      // Only the status code decides, so a 2xx answer with an empty body still reports success.
      if (response.isSuccess()) {
        callback.onSuccess();
      } else {
        callback.onError(response.getError());
      }
    }
  }
}
