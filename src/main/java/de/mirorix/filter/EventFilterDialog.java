/*
 * Full-screen dialog for editing event criteria: a date range, set by preset labels or by from and
 * to date pickers, plus two tag toggles. setCriteria must be called before the views are bound; it
 * keeps the given criteria and an editable copy, and every control writes into the copy.
 * applyCriteria copies the dates of a criteria into the copy and redraws the date buttons and
 * toggles. The reset button feeds it an OpenEndedCriteria. On the positive button the copy goes to
 * the filter listener only if it differs from the original.
 */
package de.mirorix.filter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.BaseDialogFragment;
import com.zendelix.framework.dialogs.DatePickerFragment;
import com.zendelix.framework.filter.Callback;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;
import com.zendelix.framework.views.SelectionButton;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.util.DateFormatter;

import java.util.List;

public class EventFilterDialog extends BaseDialogFragment {

	/**
	 * The preset labels; a bold typeface marks the preset whose range is active.
	 */
	private TextView allDatesView;
	private TextView todayView;
	private TextView tomorrowView;
	private TextView weekendView;
	private TextView twoWeeksView;
	private ListButton familyButton;
	private ListButton accessibleButton;
	private SelectionButton dateFromButton;
	private SelectionButton dateToButton;

	/**
	 * The criteria as passed in, kept for the change check on confirm; editableCriteria is the
	 * working copy that every control changes.
	 */
	private EventCriteria criteria;
	private EditableCriteria editableCriteria;
	private Callback<EventCriteria> filterListener;

	public static EventFilterDialog newInstance() {
		final Bundle args = new Bundle();
		args.putInt("positive_button", R.string.Filter_anwenden);
		args.putInt("negative_button", R.string.Abbrechen);
		args.putBoolean("cancelable", true);
		args.putBoolean("fullscreen", true);
		EventFilterDialog dialog = new EventFilterDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Returns this so it can be chained with setFilterListener after newInstance.
	 */
	public EventFilterDialog setCriteria(final EventCriteria criteria) {
		this.criteria = criteria;
		editableCriteria = new EditableCriteria(criteria);
		return this;
	}

	public EventFilterDialog setFilterListener(final Callback<EventCriteria> filterListener) {
		this.filterListener = filterListener;
		return this;
	}

	public void showDialog(final AlertDialogFragment.FragmentHost host) {
		// Nothing is shown when there is no host or the host reports that it cannot show a dialog
		// now.
		if (host == null || !host.canShow()) {
			return;
		}
		super.show(host.getFragmentManager(), EventFilterDialog.class.getName());
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.event_filter_view;
	}

	@Override
	protected void bindViews(final DialogViewContainer container) {
		// Bind views.
		dateFromButton = (SelectionButton) container.findView(R.id.event_filter_date_from);
		dateToButton = (SelectionButton) container.findView(R.id.event_filter_date_to);
		allDatesView = (TextView) container.findView(R.id.event_filter_date_all);
		todayView = (TextView) container.findView(R.id.event_filter_date_today);
		tomorrowView = (TextView) container.findView(R.id.event_filter_date_tomorrow);
		weekendView = (TextView) container.findView(R.id.event_filter_date_weekend);
		twoWeeksView = (TextView) container.findView(R.id.event_filter_date_two_weeks);

		// Set up date presets.
		bindPreset(allDatesView, DateRanges.todayStart(), DateRanges.unboundedEnd());
		// Today and tomorrow use the same day as start and end; the date rule in
		// TourOrPoiCriteriaFilter adds one day to the end, so the whole day is covered.
		bindPreset(todayView, DateRanges.todayStart(), DateRanges.todayStart());
		bindPreset(tomorrowView, DateRanges.tomorrowStart(), DateRanges.tomorrowStart());
		bindPreset(weekendView, DateRanges.weekendStart(), DateRanges.weekendEnd());
		bindPreset(twoWeeksView, DateRanges.todayStart(), DateRanges.twoWeeksEnd());

		// Mark active preset.
		markSelectedPreset(criteria, allDatesView, DateRanges.todayStart(), DateRanges.unboundedEnd());
		markSelectedPreset(criteria, todayView, DateRanges.todayStart(), DateRanges.todayStart());
		markSelectedPreset(criteria, tomorrowView, DateRanges.tomorrowStart(), DateRanges.tomorrowStart());
		markSelectedPreset(criteria, weekendView, DateRanges.weekendStart(), DateRanges.weekendEnd());
		markSelectedPreset(criteria, twoWeeksView, DateRanges.todayStart(), DateRanges.twoWeeksEnd());

		// Set up tags.
		familyButton = (ListButton) container.findView(R.id.event_filter_family);
		familyButton.setSelectionMode(ListButton.SelectionMode.Multiple);
		// These tag strings must match the property tags that TagRule compares against.
		familyButton.setOnCheckedChangeListener(tagCheckListener("suitableforfamilies"));
		accessibleButton = (ListButton) container.findView(R.id.event_filter_accessible);
		accessibleButton.setSelectionMode(ListButton.SelectionMode.Multiple);
		accessibleButton.setOnCheckedChangeListener(tagCheckListener("suitableForTheDisabled"));

		Button resetButton = (Button) container.findView(R.id.tour_filter_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				resetDateTypefaces();
				// Bolds the all-dates label because an OpenEndedCriteria has the same range as
				// that preset: start of today, no end.
				allDatesView.setTypeface(Typeface.DEFAULT_BOLD);
				// applyCriteria copies only the dates into the working copy; tags reach it through
				// the toggle listeners.
				applyCriteria(OpenEndedCriteria.create());
			}
		});

		// Populate view.
		applyCriteria(criteria);
	}

	@Override
	protected void onPositiveClicked(final DialogViewContainer container) {
		super.onPositiveClicked(container);

		// Unchanged criteria do not trigger the callback.
		if (!editableCriteria.differsFrom(criteria)) {
			return;
		} else {
			if (filterListener != null) {
				filterListener.onResult(editableCriteria);
			}
		}
	}

	/**
	 * The click listeners are rebuilt on every call because each one holds the date as it was when
	 * built; redrawing after each change keeps the picker opening on the current value.
	 */
	private void applyCriteria(final EventCriteria criteria) {
		editableCriteria.setDateFrom(criteria.getDateFrom());
		dateFromButton.setValueText(DateFormatter.format(criteria.getDateFrom()));
		dateFromButton.setOnClickListener(dateClickListener(editableCriteria.getDateFrom(),
				new DatePickerFragment.DateSelectionListener() {
					@Override
					public void onDateSelected(final long millis) {
						editableCriteria.setDateFrom(millis);
						// Keeps from no later than to; e.g. with to on the 10th, picking the 12th
						// as from moves to to the 12th as well.
						if (editableCriteria.getDateTo() < millis) {
							editableCriteria.setDateTo(millis);
						}
						resetDateTypefaces();
						applyCriteria(editableCriteria);
					}
				}));

		editableCriteria.setDateTo(criteria.getDateTo());
		// The unbounded end is shown as "-" instead of a formatted date.
		dateToButton.setValueText(criteria.getDateTo() == DateRanges.unboundedEnd()
				? "-"
				: DateFormatter.format(criteria.getDateTo()));
		dateToButton.setOnClickListener(dateClickListener(editableCriteria.getDateTo(),
				new DatePickerFragment.DateSelectionListener() {
					@Override
					public void onDateSelected(final long millis) {
						editableCriteria.setDateTo(millis);
						// Mirror of the from case: picking a to earlier than from moves from back
						// to it.
						if (editableCriteria.getDateFrom() > millis) {
							editableCriteria.setDateFrom(millis);
						}
						resetDateTypefaces();
						applyCriteria(editableCriteria);
					}
				}));

		// Here the tags only set the toggle states.
		List<String> tags = criteria.getTags();
		familyButton.setChecked(tags.contains("suitableforfamilies"));
		accessibleButton.setChecked(tags.contains("suitableForTheDisabled"));
	}


	private View.OnClickListener dateClickListener(final long date, final DatePickerFragment.DateSelectionListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picker allows dates from today up to three years ahead.
				DatePickerFragment.newInstance(date, DateRanges.todayStart(), DateRanges.threeYearsEnd())
						.setListener(listener)
						.show(EventFilterDialog.this.getChildFragmentManager(), DatePickerFragment.class.getName());
			}
		};
	}

	/**
	 * The preset dates are the values computed when the views were bound.
	 */
	private void bindPreset(final TextView presetView, final long dateFrom, final long dateTo) {
		presetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				editableCriteria.setDateFrom(dateFrom);
				editableCriteria.setDateTo(dateTo);

				resetDateTypefaces();
				presetView.setTypeface(Typeface.DEFAULT_BOLD);
				applyCriteria(editableCriteria);
			}
		});
	}

	private void resetDateTypefaces() {
		allDatesView.setTypeface(Typeface.DEFAULT);
		todayView.setTypeface(Typeface.DEFAULT);
		tomorrowView.setTypeface(Typeface.DEFAULT);
		weekendView.setTypeface(Typeface.DEFAULT);
		twoWeeksView.setTypeface(Typeface.DEFAULT);
	}

	private void markSelectedPreset(final EventCriteria criteria, final TextView presetView,
			final long dateFrom, final long dateTo) {
		// Only an exact match of both bounds bolds the label.
		if (criteria.getDateFrom() == dateFrom && criteria.getDateTo() == dateTo) {
			presetView.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	private CompoundButton.OnCheckedChangeListener tagCheckListener(final String tag) {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				editableCriteria.setTag(tag, isChecked);
			}
		};
	}
}
