package de.mirorix.filter;

import com.zendelix.framework.filter.Callback;

import de.mirorix.activities.BaseActivity;

/**
 * Opens the event filter dialog of a list screen.
 */
public class EventFragment {

	private final BaseActivity host;

	public EventFragment(final BaseActivity host) {
		this.host = host;
	}

	public void showDialog(final EventProvider criteria, final Callback<EventProvider> callback) {
		EventFilterDialog.newInstance().setCriteria(criteria).setFilterListener(callback).showDialog(host.getDialogHost());
	}
}
