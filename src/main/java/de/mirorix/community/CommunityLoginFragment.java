/*
 * Shows the login form and keeps its e-mail, password and keep-data values in one LoginData
 * object. The object is rebuilt in onCreateView from saved state or, on first creation, from the
 * fragment arguments. saveLoginData refreshes it from the fields, and it is handed to the
 * inherited listener on a login click and on every pause. An options menu entry opens the
 * forgotten-password flow.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.LoginData;

public class CommunityLoginFragment extends BaseFragment {

	private Switch keepDataSwitch;
	private EditText emailEdit;
	private EditText passwordEdit;
	private LoginData loginData;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DialogViewContainer v = DialogViewContainer.inflate(R.layout.community_login_fragment, inflater, container);
		emailEdit = v.findEditText(R.id.community_login_email_edit);
		passwordEdit = v.findEditText(R.id.community_login_password_edit);
		keepDataSwitch = (Switch) v.findView(R.id.community_login_keepdata_switch);

		// Saved state wins over the arguments, so text typed before a rotation is not replaced by
		// the values the fragment was started with.
		if (savedInstanceState != null) {
			restoreLoginData(savedInstanceState);
		}
		else {
			restoreLoginData(getArguments());
		}

		((Button) v.findView(R.id.community_login_login_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final Bundle args = new Bundle();
				// Called for its side effect: it copies the current field values into loginData
				// before that object goes to the listener.
				saveLoginData(args);
				listener.login(loginData);
			}
		});

		return v.getRootView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.community_login_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.community_login_menu_password:
				listener.showForgotPassword();
				return true;
		}
		// Returning false lets other handlers process menu items this fragment does not own.
		return false;
	}

	@Override
	public void onPause() {
		saveLoginData(new Bundle());
		// Passes the latest entries to the listener each time the fragment leaves the foreground.
		listener.setLoginData(loginData);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveLoginData(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Saves the login data into loginData and args
	 *
	 * @param args Bundle to save the values to
	 */
	private void saveLoginData(final Bundle args) {
		// The views exist only after onCreateView, so before that nothing is read or stored.
		if (keepDataSwitch != null) {
			loginData.setKeepData(keepDataSwitch.isChecked());
			loginData.setEmail(emailEdit.getText().toString());
			loginData.setPassword(passwordEdit.getText().toString());
			args.putParcelable("loginData", loginData);
		}
	}

	/**
	 * Restores the layout with the given savedInstanceState
	 *
	 * @param args Bundle with saved values
	 */
	private void restoreLoginData(final Bundle args) {
		// A null bundle yields an empty LoginData; a bundle without a loginData entry yields null,
		// and then the fields keep their layout values.
		if(args != null) {
			loginData = args.getParcelable("loginData");
		} else {
			loginData = new LoginData();
		}
		if (loginData != null) {
			keepDataSwitch.setChecked(loginData.isKeepData());
			emailEdit.setText(loginData.getEmail());
			passwordEdit.setText(loginData.getPassword());
		}
	}
}
