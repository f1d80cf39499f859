package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The index of the entries saved offline ("map" areas and "ooi" contents), kept in the database
 * offline.sqlite of the offline storage directory, with the files each entry owns.
 */
public class OfflineEntryManager {

	/**
	 * OfflineMapHelper downloads the map package to this same file name. Its presence there counts
	 * as the package being in place.
	 */
	public static final String DATABASE_NAME = "offline.sqlite";

	/** One saved entry as listed to the user. */
	public static class Entry {
		public final String id;
		public final String title;
		public final long size;

		Entry(String id, String title, long size) {
			this.id = id;
			this.title = title;
			this.size = size;
		}
	}

	private final File directory;
	private SQLiteDatabase database;

	public OfflineEntryManager(Context context) {
		this(StorageUtils.getStorageDirectory(context));
	}

	OfflineEntryManager(File directory) {
		this.directory = directory;
	}

	/**
	 * Must be called before any query and paired with close. Without it, database is null. The
	 * table is created on first use and an existing one is kept as is.
	 */
	public void open() {
		directory.mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(new File(directory, DATABASE_NAME), null);
		database.execSQL("CREATE TABLE IF NOT EXISTS entries (id TEXT PRIMARY KEY, type TEXT, title TEXT,"
				+ " ooi_type TEXT, json TEXT, resources TEXT, icons TEXT, size INTEGER, created INTEGER)");
	}

	/**
	 * A second call does nothing.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * @return the number of entries of each type
	 */
	public Map<String, Integer> getTypeCounts() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Cursor cursor = database.rawQuery("SELECT type, COUNT(*) FROM entries GROUP BY type", null);
		try {
			while (cursor.moveToNext()) {
				// Rows with a null type are counted under the null key.
				counts.put(cursor.getString(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return counts;
	}

	/**
	 * @param type "map", "ooi", or null for all
	 */
	public List<Entry> getEntries(String type) {
		List<Entry> entries = new ArrayList<Entry>();
		// Passing the type as a bound argument keeps quotes in it harmless.
		Cursor cursor = type != null
				? database.rawQuery("SELECT id, title, size FROM entries WHERE type = ? ORDER BY title", new String[] { type })
				: database.rawQuery("SELECT id, title, size FROM entries ORDER BY title", null);
		try {
			while (cursor.moveToNext()) {
				entries.add(new Entry(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
			}
		} finally {
			cursor.close();
		}
		return entries;
	}

	/**
	 * @return the summed size of the entries of the type, or of all entries for null
	 */
	public long getSize(String type) {
		long size = 0;
		for (Entry entry : getEntries(type)) {
			size += entry.size;
		}
		return size;
	}

	/**
	 * Deletes the entry and those of its files that no other entry uses.
	 */
	public void delete(String id) {
		// Files named by the entry go to ownFiles and those of every other row to sharedFiles.
		// Only names no other entry lists are deleted. Example: A lists {a, b} and B lists {b};
		// deleting A removes only a.
		Set<String> ownFiles = new HashSet<String>();
		Set<String> sharedFiles = new HashSet<String>();
		Cursor cursor = database.rawQuery("SELECT id, resources FROM entries", null);
		try {
			while (cursor.moveToNext()) {
				readResourceNames(cursor.getString(1), id.equals(cursor.getString(0)) ? ownFiles : sharedFiles);
			}
		} finally {
			cursor.close();
		}
		ownFiles.removeAll(sharedFiles);
		for (String name : ownFiles) {
			// A failed file delete is ignored; the row is removed anyway.
			new File(directory, name).delete();
		}
		// An unknown id deletes no row; its files are then never in ownFiles.
		database.delete("entries", "id = ?", new String[] { id });
	}

	/**
	 * The row of an entry: its JSON, its files as a JSON array of {name, size} objects, its icon
	 * names and the summed size of the files.
	 */
	public ContentValues toContentValues(String json, Set<OfflineResource> resources, Set<String> icons) {
		// Only json, resources, icons and size are set; the caller adds id, type, title and the
		// other columns.
		JSONArray files = new JSONArray();
		long size = 0;
		try {
			for (OfflineResource resource : resources) {
				// The set holds one resource per name (see OfflineResource.equals), so each name
				// is summed once.
				files.put(new JSONObject().put("name", resource.getName()).put("size", resource.getSize()));
				size += resource.getSize();
			}
		} catch (JSONException e) {
			// Rethrown unchecked so callers need not handle JSONException.
			throw new IllegalArgumentException(e);
		}
		ContentValues values = new ContentValues();
		values.put("json", json);
		values.put("resources", files.toString());
		values.put("icons", new JSONArray(icons).toString());
		values.put("size", size);
		return values;
	}

	/** Adds the entry or replaces the one with its id. */
	public boolean insert(ContentValues values) {
		// REPLACE deletes a row with the same id and inserts the new one. Columns missing from
		// values are then null, not kept. False only when SQLite reports -1.
		return database.insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/** Reads the names of a JSON array of {name, size} objects. */
	private static void readResourceNames(String json, Set<String> names) {
		// A null column counts as no files.
		if (json == null) {
			return;
		}
		// Names read before a malformed element stay in the set.
		try {
			JSONArray resources = new JSONArray(json);
			for (int i = 0; i < resources.length(); i++) {
				names.add(resources.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			// an entry without readable resources owns no files
		}
	}
}
