package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.IView;

/**
 * View contract for the change-password screen: send the passwords from args, then close when changed.
 */
public interface ChangePasswordView extends IView {
	public void changePassword(Bundle args);
	public void onPasswordChanged();
}
