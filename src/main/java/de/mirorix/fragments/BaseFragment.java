package de.mirorix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zendelix.framework.dialogs.AlertDialogFragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppServices;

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

  /** The host, which must be a BaseActivity; null when detached. */
  public BaseActivity getHostActivity() {
    return (BaseActivity) getActivity();
  }

  public AppServices getServices() {
    return new AppServices(getActivity());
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

  /** Shown by the host activity, which must be a BaseActivity. */
  public void showDialog(AlertDialogFragment.Builder builder, AlertDialogFragment.AlertDialogHandler handler) {
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).showDialog(builder, handler);
    }
  }

  private LoadingDialog loadingDialog;

  public LoadingDialog getLoadingDialog() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
    }
    return loadingDialog;
  }

  /** A progress dialog over the host activity while something loads. */
  public class LoadingDialog {

    private ProgressDialog dialog;

    public void show(int messageRes, boolean cancelable) {
      dismiss();
      if (getActivity() != null) {
        dialog = ProgressDialog.show(getActivity(), null, getString(messageRes), true, cancelable);
      }
    }

    /** Changes the message of the open dialog, or opens one. */
    public void update(int messageRes, boolean cancelable) {
      if (dialog != null && dialog.isShowing()) {
        dialog.setMessage(getString(messageRes));
        dialog.setCancelable(cancelable);
      } else {
        show(messageRes, cancelable);
      }
    }

    public void dismiss() {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    }
  }
}
