/*
 * Lets the user enter a new password twice. A "hash" value from the arguments or saved state is
 * kept with both entries, stored in the saved state and passed to the listener when save is
 * tapped.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.views.PasswordView;

public class NewPasswordFragment extends BaseFragment {

	private PasswordView	passwordView;

	/**
	 * Set only by restorePasswords; nothing in this class changes it.
	 */
	private String hash;


	@Override
	public View onCreateView( LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState ) {

		View rootView = inflater.inflate(
				R.layout.community_newpassword_fragment,
				container, false );

		passwordView = (PasswordView) rootView.findViewById( R.id.community_newpassword_password_view );

		// Saved state wins over the arguments; with neither, hash stays null and the fields start
		// empty.
		if (savedInstanceState != null) {
			restorePasswords( savedInstanceState );
		}
		else if (getArguments() != null) {
			restorePasswords( getArguments() );
		}

		final Button button = (Button) rootView.findViewById( R.id.community_newpassword_save_button );
		button.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {

				Bundle bundle = new Bundle();
				savePasswords( bundle );
				// The same keys as the saved state ("hash", "password", "passwordRepeated") are
				// handed to the listener.
				listener.setNewPassword( bundle );
			}
		} );

		return rootView;
	}


	@Override
	public void onSaveInstanceState( Bundle outState ) {

		savePasswords( outState );

		super.onSaveInstanceState( outState );
	}


	private void savePasswords( Bundle bundle ) {

		// Before the views exist, nothing is written to the bundle.
		if (passwordView != null) {
			bundle.putString( "hash", hash );
			bundle.putString( "password", passwordView.getPassword() );
			bundle.putString( "passwordRepeated", passwordView.getPasswordRepeated() );
		}
	}


	/**
	 * A missing key yields null, which is passed on to the password view unchanged.
	 */
	private void restorePasswords( Bundle bundle ) {

		hash = bundle.getString( "hash" );
		passwordView.setPassword( bundle.getString( "password" ) );
		passwordView.setPasswordRepeated( bundle.getString( "passwordRepeated" ) );
	}
}
