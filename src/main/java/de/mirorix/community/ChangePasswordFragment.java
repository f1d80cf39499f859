/*
 * Shows the change-password form with one field for the old password and a PasswordView holding
 * the new password and its repetition. The save button collects the three values into a Bundle and
 * hands it to the attached ChangePasswordView host. The same collection code also saves the values
 * in the instance state, and they are restored when the view is recreated.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.views.PasswordView;

/**
 * Form of the change-password screen: the old password and the new one twice, handed to the host
 * on save under "oldPassword", "password" and "passwordRepeated".
 */
public class ChangePasswordFragment extends Fragment {

	private EditText oldPasswordEdit;
	private PasswordView passwordView;

	private ChangePasswordView listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.community_changepassword_fragment, container, false);

		oldPasswordEdit = (EditText) rootView.findViewById(R.id.community_changepassword_old_edit);
		passwordView = (PasswordView) rootView.findViewById(R.id.community_changepassword_password_view);
		// Restores the values saved by onSaveInstanceState after recreation.
		if (savedInstanceState != null) {
			oldPasswordEdit.setText(savedInstanceState.getString("oldPassword"));
			passwordView.setPassword(savedInstanceState.getString("password"));
			passwordView.setPasswordRepeated(savedInstanceState.getString("passwordRepeated"));
		}

		rootView.findViewById(R.id.community_changepassword_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				savePasswords(bundle);
				// After onDetach the listener is null, so a late click sends nothing.
				if (listener != null) {
					listener.changePassword(bundle);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ChangePasswordView, or this cast throws
		// ClassCastException.
		listener = (ChangePasswordView) context;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The state can be saved while the view was never created; the fields would then be null,
		// so nothing is stored.
		if (passwordView != null) {
			savePasswords(outState);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * The same keys serve both the saved state and the request the host sends.
	 */
	private void savePasswords(Bundle bundle) {
		bundle.putString("oldPassword", oldPasswordEdit.getText().toString());
		bundle.putString("password", passwordView.getPassword());
		bundle.putString("passwordRepeated", passwordView.getPasswordRepeated());
	}
}
