package de.mirorix.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments: keeps the host's context while attached and shows short messages.
 */
public abstract class BaseFragment extends Fragment {

  protected Context context;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onDetach() {
    context = null;
    super.onDetach();
  }

  /**
   * @return the activity the fragment is attached to, or null when detached
   */
  public Context getHostContext() {
    return getActivity();
  }

  protected boolean canUpdateUi() {
    return isAdded() && getView() != null && !isRemoving();
  }

  protected boolean isUiVisible() {
    return canUpdateUi() && isVisible();
  }

  public void showMessage(int messageRes) {
    if (context != null) {
      Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }
  }
}
