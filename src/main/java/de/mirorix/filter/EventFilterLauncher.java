package de.mirorix.filter;

import com.zendelix.framework.filter.Callback;

import de.mirorix.activities.BaseActivity;

/**
 * Opens the event filter dialog of a list screen.
 */
public class EventFilterLauncher {

	private final BaseActivity host;

	public EventFilterLauncher(final BaseActivity host) {
		this.host = host;
	}

	public void showDialog(final EventCriteria criteria, final Callback<EventCriteria> callback) {
		// Builds a new dialog on each call and shows it through the host's dialog host.
		EventFilterDialog.newInstance().setCriteria(criteria).setFilterListener(callback).showDialog(host.getDialogHost());
	}
}
