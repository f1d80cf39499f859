package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.IView;

/**
 * View contract for the change-password screen: show the form from args, then submit it.
 */
public interface ChangePasswordView extends IView {
	public void showPasswordForm(Bundle args);
	public void submit();
}
