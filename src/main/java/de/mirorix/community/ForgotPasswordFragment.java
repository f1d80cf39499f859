package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.LoginData;

/**
 * Forgotten password: asks for the e-mail address to which the link for a new password is sent.
 */
public class ForgotPasswordFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.community_forgotpassword_fragment, container, false);
		final EditText emailEdit = (EditText) v.findViewById(R.id.community_forgotpassword_email_edit);

		// Prefilled from the login data only on first creation; after recreation the field keeps
		// what the user typed.
		if (savedInstanceState == null && getArguments() != null) {
			LoginData loginData = getArguments().getParcelable("loginData");
			if (loginData != null) {
				emailEdit.setText(loginData.getEmail());
			}
		}

		v.findViewById(R.id.community_forgotpassword_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// No check here: an empty field is passed on as an empty string.
				listener.resetPassword(emailEdit.getText().toString());
			}
		});

		return v;
	}
}
