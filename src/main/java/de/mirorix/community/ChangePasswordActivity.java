package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.activities.BaseActivity;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {

	/**
	 * The host fragment is headless and sits next to the visible form fragment; on restore both
	 * come back from the fragment manager, so they are added only on first creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity.onRestoreInstanceState() is called after onCreate()
		if (savedInstanceState == null) {
			addHeadlessFragment(new ChangePasswordHost());
			showFragment(new ChangePasswordFragment());
		}

		setScreenTitle(R.string.Einstellungen);
	}

	private ChangePasswordHost getPasswordFragment() {
		return findFragment(ChangePasswordHost.class);
	}

	/**
	 * Hands the arguments to the headless host fragment, which has to be present already.
	 */
	@Override
	public void changePassword(Bundle args) {
		getPasswordFragment().changePassword(args);
	}

	@Override
	public void onPasswordChanged() {
		finish();
	}

	@Override
	public void showMessage(int message) {
		displayMessage(message);
	}

}
