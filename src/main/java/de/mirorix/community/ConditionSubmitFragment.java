package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiTask;

/**
 * Fragment to send a {@link Condition} to the server. The condition will not be sent if one of the following applies:
 * <ul>
 * <li>No description, risk description or image has been added</li>
 * <li>No address has been stored.</li>
 * <li>No title has been given.</li>
 * </ul>
 */
public class ConditionSubmitFragment extends Fragment {

  // TASKS
  protected ApiEndpoints endpoints;
  protected CommunityTask task;
  protected ApiTask.ApiCallback callback;

  // VIEW
  private ConditionView listener;
  protected Activity activity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is retained across configuration changes, so the running task and its callback
    // survive and can be reattached in onAttach.
    setRetainInstance(true);
  }

  /**
   * The host must implement ConditionView and extend Activity; otherwise this fails fast with a
   * descriptive ClassCastException.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    attachView(context);

    try {
      activity = (Activity) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " has to extend from Activity");
    }
    endpoints = new ApiEndpoints(context);

    // A finished task delivers its result through attach and is then dropped, so the result is not
    // delivered a second time on a later attach.
    if (task != null) {
      task.attach(activity, endpoints, callback);

      if (task.isFinished()) {
        task = null;
      }
    }
  }

  @Override
  public void onDetach() {
    attachView(null);

    // The task is detached and released so that it holds no reference to the old activity. Its
    // reference stays set so onAttach can reattach it.
    if (task != null) {
      task.detach();
      task.release();
    }

    super.onDetach();
  }

  /**
   * Takes the host as the view that hears the outcome of the requests; null on detach. The other
   * community hosts work the same way and take their own view here.
   */
  protected void attachView(Context context) {
    try {
      listener = (ConditionView) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ConditionView");
    }
  }

  /**
   * A task for the next request, reporting to the callback set before; kept in a field so that it
   * can be reattached.
   */
  protected CommunityTask newTask() {
    task = new CommunityTask(activity, endpoints, callback);
    task.setProgressMessage(R.string.Wird_gesendet____);
    return task;
  }

  /**
   * Validates in a fixed order, address then title then content, and shows only the first problem
   * found. Nothing is sent unless all three checks pass.
   */
  public void submitCondition(Condition condition) {
    if (!condition.hasAddress()) {
      if (listener != null) {
        listener.showMessage(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_);
      }
      return;
    }

    if (!condition.hasTitle()) {
      if (listener != null) {
        listener.showMessage(R.string.Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_);
      }
      return;
    }

    if (!condition.hasDescription() && !condition.hasRiskDescription() && !condition.hasImages()) {
      if (listener != null) {
        listener.showMessage(R.string.Bitte_gib_weitere_Informationen_fuer_die_aktuelle_Bedingung_an_);
      }
      return;
    }

    // The callback is kept in a field so it can be handed to the task again after reattaching.
    callback = new ApiTask.ApiCallback() {
      @Override
      public void onSuccess() {
        if (listener != null) {
          listener.onConditionSent();
        }
      }

      @Override
      public void onError(ApiError error) {
        AuthResult result = ErrorMapper.map(ErrorMapper.ErrorKind.NEW_CONDITION, error);
        if (listener != null) {
          listener.showMessage(result.getMessageId());
        }
      }
    };

    newTask().saveCondition(condition);
  }
}
