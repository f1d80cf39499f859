/*
 * Inflates the community intro screen, whose two buttons forward to the inherited listener to open
 * either registration or login; the fragment keeps no state of its own.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.mirorix.alpregio.Villach.R;

public class CommunityIntroFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		final View v = inflater.inflate(R.layout.community_intro_fragment, container, false);
		((Button) v.findViewById(R.id.community_intro_register_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.showRegister();
			}
		});

		((Button) v.findViewById(R.id.community_intro_login_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.showLogin();
			}
		});

		return v;
	}
}
