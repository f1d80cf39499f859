package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiTask;

/**
 * Retained fragment without a view that sends the password change of the change-password screen;
 * the retained task handling is the one of {@link ConditionSubmitFragment}.
 */
public class ChangePasswordHost extends ConditionSubmitFragment {

	private ChangePasswordView listener;

	@Override
	protected void attachView(Context context) {
		listener = (ChangePasswordView) context;
	}

	/**
	 * @param args "oldPassword", "password" and "passwordRepeated"; the server checks them
	 */
	public void changePassword(Bundle args) {
		callback = new ApiTask.ApiCallback() {
			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.showMessage(R.string.Die_Daten_wurden_erfolgreich_gesendet_);
					listener.onPasswordChanged();
				}
			}

			@Override
			public void onError(ApiError error) {
				if (listener != null) {
					listener.showMessage(ErrorMapper.map(ErrorMapper.ErrorKind.PASSWORD, error).getMessageId());
				}
			}
		};
		newTask().changePassword(args);
	}
}
