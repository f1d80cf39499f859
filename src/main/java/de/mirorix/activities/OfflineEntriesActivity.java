/*
 * Lists the offline entries of one type and deletes an entry after the user confirms. onCreate
 * builds a two-line adapter and calls loadEntries(null). On yes, confirmDelete calls loadEntries
 * with the entry's id, so the deletion and the rereading of the list happen in one background job.
 * The result of that job replaces the adapter's whole contents. The type field is read once from
 * the intent and selects which entries the manager returns.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.saveoffline.OfflineContentIndex;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.views.ConfirmDialogs;

import java.util.List;

/**
 * Lists the entries saved offline of the type of the extra "type" ("map" or "ooi") with their
 * sizes; tapping an entry offers to delete it.
 */
public class OfflineEntriesActivity extends BaseActivity
{
	/**
	 * May be null when the extra is absent. The title then falls to Offline_Inhalte, because only
	 * "map".equals(type) picks the map title.
	 */
	private String type;
	private ArrayAdapter<OfflineEntryManager.Entry> adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		type = getIntent().getStringExtra("type");
		setActionBarTitle(NavigationExtras.headerTextFromResource(this,
				"map".equals(type) ? R.string.Offline_Karten : R.string.Offline_Inhalte));

		DialogViewContainer layout = inflateLayout(R.layout.activity_offline_entries);
		emptyView = layout.findView(R.id.offline_entries_empty);
		ListView list = layout.findView(R.id.offline_entries_list);
		// Because text1 is given as the field id, super.getView fills it from the entry's
		// toString. The override then replaces it with the title and puts the size into text2.
		adapter = new ArrayAdapter<OfflineEntryManager.Entry>(this, android.R.layout.simple_list_item_2, android.R.id.text1)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				OfflineEntryManager.Entry entry = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(entry.title);
				((TextView) view.findViewById(android.R.id.text2)).setText(Formatter.formatShortFileSize(getContext(), entry.size));
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap only opens the confirmation dialog; nothing is deleted until the positive
				// button is chosen.
				confirmDelete(adapter.getItem(position));
			}
		});

		// With a null id the list is only read, with no deletion.
		loadEntries(null);
	}

	private void confirmDelete(final OfflineEntryManager.Entry entry)
	{
		showDialog(AlertDialogFragment.builder()
				.setTitle(entry.title)
				.setMessageId(R.string.Eintrag_loeschen_)
				.setPositiveButton(R.string.yes)
				.setNegativeButton(R.string.no), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
		{
			@Override
			public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent data)
			{
				// Any action other than the positive button just closes the dialog and leaves the
				// list as it is.
				if (action == DialogResults.ButtonAction.POSITIVE)
				{
					loadEntries(entry.id);
				}
				return true;
			}
		}));
	}

	/**
	 * Reads the entries in the background, deleting the entry of the given id first if it is not null.
	 */
	private void loadEntries(final String deleteId)
	{
		ToastUtils.execute(new ToastUtils.BackgroundWork<List<OfflineEntryManager.Entry>>()
		{
			@Override
			public List<OfflineEntryManager.Entry> doInBackground(BackgroundTask<Void, Void, List<OfflineEntryManager.Entry>> task)
			{
				OfflineEntryManager manager = new OfflineEntryManager(OfflineEntriesActivity.this);
				// The manager is opened before the try block, so the finally block only closes a
				// manager that was opened. It closes it even if delete or getEntries throws.
				manager.open();
				try
				{
					if (deleteId != null)
					{
						manager.delete(deleteId);
					}
					return manager.getEntries(type);
				}
				finally
				{
					manager.close();
					// The content index is reloaded only after a deletion, since plain reading
					// changes nothing. It runs in the finally block, after close, so it also runs
					// when reading the list failed.
					if (deleteId != null)
					{
						OfflineContentIndex.getInstance().reload();
					}
				}
			}
		}, new ToastUtils.ResultCallback<List<OfflineEntryManager.Entry>>()
		{
			@Override
			public void onResult(List<OfflineEntryManager.Entry> entries)
			{
				// Clearing first keeps a deleted entry from lingering. The empty view shows
				// exactly when the new list has no entries.
				adapter.clear();
				adapter.addAll(entries);
				emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
