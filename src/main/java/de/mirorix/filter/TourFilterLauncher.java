package de.mirorix.filter;

import android.content.Intent;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.filter.Callback;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.views.ConfirmDialogs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Opens the tour filter dialog of a list screen: the difficulties to keep. Reset lifts every
 * limit.
 */
public class TourFilterLauncher {

	private final BaseActivity host;

	public TourFilterLauncher(final BaseActivity host) {
		this.host = host;
	}

	public void showDialog(final TourFilterCriteria criteria, final Callback<TourFilterCriteria> callback) {
		// A working copy; the criteria stay untouched until the positive button is pressed.
		final List<TourDifficulty> chosen = new ArrayList<>(criteria.getDifficulties());
		// Negative ids for the root and the heading, so they cannot clash with the ordinals used
		// as item ids.
		final MenuTree tree = new MenuTree(null, -2);
		final MenuTree main = new MenuTree(host.getString(R.string.Schwierigkeit), -1);
		tree.addChild(main);
		for (TourDifficulty difficulty : TourDifficulty.values()) {
			if (difficulty != TourDifficulty.NONE) {
				// The item id is the ordinal, which handleResult maps back through values(); NONE
				// is never offered.
				MenuTree item = new MenuTree(host.getString(difficulty.getNameResId()), difficulty.ordinal());
				item.setCheckable(true);
				item.setChecked(chosen.contains(difficulty));
				main.addChild(item);
			}
		}

		AlertDialogFragment.Builder builder = AlertDialogFragment.builder()
				.setPositiveButton(R.string.Filter_anwenden)
				.setNegativeButton(R.string.Zuruecksetzen)
				.setSingleChoice(false)
				.setMenuTree(tree)
				.setCancelable(true);

		host.showDialog(builder, ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
			@Override
			public boolean handleResult(final int requestCode, final DialogResults.ButtonAction action, final Intent intent) {
				if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
					MenuTree item = DialogResults.getSelectedItem(intent);
					// Each check or uncheck updates chosen at once; removing before adding keeps a
					// difficulty in the list at most once.
					TourDifficulty difficulty = TourDifficulty.values()[item.getItemId()];
					chosen.remove(difficulty);
					if (item.isChecked()) {
						chosen.add(difficulty);
					}
				} else if (action == DialogResults.ButtonAction.POSITIVE) {
					// Compared as sets, so the callback runs only when the choice really changed.
					// An unchanged choice sends nothing.
					if (!new HashSet<>(chosen).equals(new HashSet<>(criteria.getDifficulties()))) {
						callback.onResult(new DifficultyCriteria(criteria, chosen));
					}
				} else if (action == DialogResults.ButtonAction.NEGATIVE) {
					// Reset always calls back with no limits, even when nothing was limited
					// before.
					callback.onResult(UnrestrictedTourCriteria.create());
				}
				return true;
			}
		}));
	}

	/** The given criteria with other difficulties. */
	private static class DifficultyCriteria implements TourFilterCriteria {

		private final TourFilterCriteria base;
		private final List<TourDifficulty> difficulties;

		DifficultyCriteria(final TourFilterCriteria base, final List<TourDifficulty> difficulties) {
			this.base = base;
			this.difficulties = difficulties;
		}

		@Override
		public List<TourDifficulty> getDifficulties() {
			return difficulties;
		}

		@Override
		public double getMinDistance() {
			return base.getMinDistance();
		}

		@Override
		public double getMaxDistance() {
			return base.getMaxDistance();
		}

		@Override
		public double getMinDuration() {
			return base.getMinDuration();
		}

		@Override
		public double getMaxDuration() {
			return base.getMaxDuration();
		}

		@Override
		public double getMinAscent() {
			return base.getMinAscent();
		}

		@Override
		public double getMaxAscent() {
			return base.getMaxAscent();
		}

		@Override
		public List<String> getTags() {
			return base.getTags();
		}
	}
}
