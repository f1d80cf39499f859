package de.mirorix.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A changeable copy of event criteria, edited in the event filter dialog.
 */
public class EditableCriteria implements EventCriteria {

	private long dateFrom;
	private long dateTo;
	private final List<String> tags;

	public EditableCriteria(final EventCriteria copyFrom) {
		dateFrom = copyFrom.getDateFrom();
		dateTo = copyFrom.getDateTo();
		// Copies the tag list, so edits here never change the list of copyFrom.
		tags = new ArrayList<>(copyFrom.getTags());
	}

	@Override
	public long getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(final long dateFrom) {
		this.dateFrom = dateFrom;
	}

	@Override
	public long getDateTo() {
		return dateTo;
	}

	public void setDateTo(final long dateTo) {
		this.dateTo = dateTo;
	}

	@Override
	public List<String> getTags() {
		return tags;
	}

	public void setTag(final String tag, final boolean on) {
		// Removing before adding means repeated calls never add a tag twice; switching a tag on
		// moves it to the end.
		tags.remove(tag);
		if (on) {
			tags.add(tag);
		}
	}

	public boolean differsFrom(final EventCriteria other) {
		// Tags are compared as sets, so order and duplicates do not count as a change.
		return dateFrom != other.getDateFrom() || dateTo != other.getDateTo()
				|| !new HashSet<>(tags).equals(new HashSet<>(other.getTags()));
	}
}
