/*
 * Builds a directory chooser: a ListView inside an AlertDialog whose message shows the path being
 * browsed. show refills the list and moves current; the item click listener reads current to go
 * down or up, and the OK button passes it to the listener. The adapter and the dialog must both
 * exist before the first show call, because show writes into both.
 */
package de.mirorix.saveoffline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.mirorix.alpregio.Villach.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the directory tree, starting at a given directory or the first storage
 * directory, and pick a writable directory for offline content.
 */
public class OfflineDialogFragment extends DialogFragment {

	public interface OfflineDialogListener {
		void onDirectoryPicked(String directory);
	}

	/**
	 * Set by setListener; if it is still null when the dialog is created, the activity is used
	 * when it implements OfflineDialogListener.
	 */
	private OfflineDialogListener listener;
	private File current;
	private ArrayAdapter<String> adapter;
	private AlertDialog dialog;

	public static OfflineDialogFragment newInstance(String startDir) {
		OfflineDialogFragment fragment = new OfflineDialogFragment();
		Bundle args = new Bundle();
		args.putString("start_dir", startDir);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(OfflineDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// start is null when newInstance got null or the fragment has no arguments.
		String start = getArguments() != null ? getArguments().getString("start_dir") : null;
		if (start == null) {
			List<String> dirs = StorageUtils.getStorageDirectories(getActivity());
			// Uses the first external files directory (the primary volume), or the app's internal
			// files directory when none is listed.
			start = dirs.isEmpty() ? getActivity().getFilesDir().getAbsolutePath() : dirs.get(0);
		}
		current = new File(start);
		if (listener == null && getActivity() instanceof OfflineDialogListener) {
			listener = (OfflineDialogListener) getActivity();
		}

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				// getParentFile is null at the root, so ".." there leads nowhere and the click is
				// ignored below.
				File next = "..".equals(name) ? current.getParentFile() : new File(current, name);
				if (next != null) {
					show(next);
				}
			}
		});

		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Verzeichnis_waehlen)
				.setView(list)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onDirectoryPicked(current.getAbsolutePath());
						}
					}
				})
				.setNegativeButton(R.string.Abbrechen, null)
				.create();
		show(current);
		return dialog;
	}

	private void show(File directory) {
		current = directory;
		List<String> names = new ArrayList<String>();
		// listFiles gives null for a path that cannot be listed, and the list then holds at most
		// "..".
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				// Plain files and read-only directories are left out, so only places the app can
				// write to are offered.
				if (child.isDirectory() && child.canWrite()) {
					names.add(child.getName());
				}
			}
		}
		Collections.sort(names);
		// Added after sorting so ".." stays first; a root such as "/" gets no ".." entry.
		if (directory.getParentFile() != null) {
			names.add(0, "..");
		}
		adapter.clear();
		adapter.addAll(names);
		dialog.setMessage(directory.getAbsolutePath());
	}
}
