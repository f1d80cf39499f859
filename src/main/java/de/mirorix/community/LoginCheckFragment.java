/*
 * Runs a login check only the first time the view is created. It reads LoginData from the
 * "loginData" argument, or uses a new empty one when no arguments exist, and passes it to the
 * inherited listener's checkLogin only when it has credentials.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.LoginData;

public class LoginCheckFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity, container, false);

		if (savedInstanceState == null) {
			LoginData loginData;
			if (getArguments() != null) {
				loginData = getArguments().getParcelable("loginData");
			} else {
				loginData = new LoginData();
			}
			if (loginData.hasCredentials()) {
				if (listener != null) {
					listener.checkLogin(loginData);
				}
			}
		}

		return view;
	}

}
