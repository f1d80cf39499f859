/*
 * Shows every TimeRange value as a single-choice list in an alert dialog, with the range of the
 * given criteria checked. It reports a different choice through the callback. The tree is a root
 * holding one group whose children carry each range's id, so the selected index in the dialog
 * result maps back through TimeRange.fromId.
 */
package de.mirorix.filter;

import android.content.Intent;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.filter.Callback;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.views.ConfirmDialogs;

public class TimeRangeDialog {

	private BaseActivity activity;

	public TimeRangeDialog(BaseActivity activity) {
		this.activity = activity;
	}

	public void showDialog(final TimeRangeCriteria criteria, final Callback<TimeRangeCriteria> callback) {
		// Root node holding the time range group.
		final MenuTree tree = new MenuTree(null, -2);
		final MenuTree main = new MenuTree(activity.getString(R.string.Zeitraum), 0);
		tree.addChild(main);

		for (final TimeRange range : TimeRange.values()) {
			MenuTree timeTree = new MenuTree(activity.getString(range.getLabelResId()), range.getId());
			timeTree.setCheckable(true);
			// Only the range of the current criteria starts checked.
			timeTree.setChecked(range.equals(criteria.getTimeRange()));
			main.addChild(timeTree);
		}

		AlertDialogFragment.Builder builder = AlertDialogFragment.builder()
				.setPositiveButton(R.string.Filter_anwenden)
				.setNegativeButton(R.string.Abbrechen)
				.setMenuTree(tree)
				.setCancelable(true);

		activity.showDialog(builder, ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
			@Override
			public boolean handleResult(final int requestCode, final DialogResults.ButtonAction action, final Intent intent) {
				if (action == DialogResults.ButtonAction.POSITIVE) {
					// The selected index is read as a range id, matching the ids given to the menu
					// entries above.
					final TimeRange selectedRange = TimeRange.fromId(DialogResults.getSelectedIndex(intent));
					// The callback fires only when a range was chosen and it has actually changed.
					if (selectedRange != null && !criteria.getTimeRange().equals(selectedRange)) {
						callback.onResult(new TimeRangeCriteria() {
							@Override
							public TimeRange getTimeRange() {
								return selectedRange;
							}
						});
					}
				}
				return true;
			}
		}));
	}
}
