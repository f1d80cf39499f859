package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows one fragment, named by the extra "fragment_class", with the arguments of
 * "fragment_bundle" (or else all extras) and the title "actionbar_title".
 */
public class FragmentDisplayActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title");
		if (title != null)
		{
			setActionBarTitle(title);
		}

		// On recreation the fragment manager restores the fragment itself, so adding it here too
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			Bundle args = getIntent().getBundleExtra("fragment_bundle");
			// Without "fragment_bundle" the fragment gets all intent extras, including the class
			// name and title.
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"),
					args != null ? args : getIntent().getExtras());
			setContentFragment(fragment);
		}
	}
}
