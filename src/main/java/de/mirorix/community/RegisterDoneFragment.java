package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Villach.R;

/**
 * Shown after registration: the user confirms by the link in the mail, may have the mail sent
 * again or go on to the login.
 */
public class RegisterDoneFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.community_registerdone_fragment, container, false);
		// Both buttons only hand over to the listener of BaseFragment; this fragment keeps no
		// state.
		v.findViewById(R.id.community_registerdone_resend_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.resendActivation();
			}
		});

		v.findViewById(R.id.community_registerdone_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.showLoginAsRoot();
			}
		});

		return v;
	}
}
