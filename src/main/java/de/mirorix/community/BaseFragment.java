package de.mirorix.community;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the community screens shown by CommunityActivity: the host activity is their listener.
 */
public abstract class BaseFragment extends Fragment {

	protected CommunityHostView listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (CommunityHostView) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement CommunityHostView");
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
}
