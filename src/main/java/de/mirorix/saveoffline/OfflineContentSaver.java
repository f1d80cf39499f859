/*
 * Collects an offline entry in three stages. First, files are written through openOutputFile,
 * which records each file as a resource when it is closed, and tiles are queued with
 * addTilesAround or addTilesInBounds. Next, downloadTiles fetches the queued tiles on a BatchTask
 * thread into their tilePath. Finally, store snapshots the resources and writes the entry row
 * through OfflineEntryManager, using the subclass's buildContentValues. Tiles live in an
 * insertion-ordered set, so overlapping areas queue each tile only once. Files closed after store
 * runs are not part of the entry.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.zendelix.framework.util.StreamUtils;

import de.mirorix.maps.MapLayer;
import de.mirorix.maps.SelectableLayer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Writes the files of one offline entry into the offline storage directory, queues and downloads
 * the map tiles around it, and finally records the entry with its files in the
 * {@link OfflineEntryManager}.
 */
public abstract class OfflineContentSaver {

	/**
	 * Tiles are queued on every zoom from 10 through 16, seven levels in all.
	 */
	static final int MIN_TILE_ZOOM = 10;
	static final int MAX_TILE_ZOOM = 16;

	protected Context context;
	private final String id;
	private final File directory;
	/**
	 * Synchronized because tile downloads close files, and so add resources, on the BatchTask
	 * thread rather than the caller's thread.
	 */
	private final Set<OfflineResource> resources = Collections.synchronizedSet(new HashSet<OfflineResource>());
	private final Set<Tile> tiles = new LinkedHashSet<Tile>();

	protected OfflineContentSaver(Context context, String id) {
		this.context = context;
		this.id = id;
		this.directory = StorageUtils.getStorageDirectory(context);
	}

	protected abstract ContentValues buildContentValues(String json, OfflineEntryManager manager, Set<OfflineResource> resources, Set<String> icons);

	/** The file is counted as a resource of the entry once it is closed. */
	protected FileOutputStream openOutputFile(final String fileName) throws IOException {
		final File file = new File(directory, fileName);
		file.getParentFile().mkdirs();
		return new FileOutputStream(file) {
			@Override
			public void close() throws IOException {
				super.close();
				// The size is read after the stream is closed, so it is the final file length.
				resources.add(new OfflineResource(fileName, file.length()));
			}
		};
	}

	/** Queues the tile containing the point and its eight neighbours on each zoom level. */
	protected void addTilesAround(List<SelectableLayer> layers, double lat, double lon) {
		for (int z = MIN_TILE_ZOOM; z <= MAX_TILE_ZOOM; z++) {
			int x = tileX(lon, z);
			int y = tileY(lat, z);
			// A 3 by 3 block per zoom gives up to 63 tiles per layer over the seven zooms, and
			// fewer at the world's edge, where addTiles clamps the indices.
			addTiles(layers, z, x - 1, x + 1, y - 1, y + 1);
		}
	}

	protected void addTilesInBounds(List<SelectableLayer> layers, double north, double west, double east, double south) {
		for (int z = MIN_TILE_ZOOM; z <= MAX_TILE_ZOOM; z++) {
			// North gives the smaller y, since tile rows count downward from the north edge.
			addTiles(layers, z, tileX(west, z), tileX(east, z), tileY(north, z), tileY(south, z));
		}
	}

	private void addTiles(List<SelectableLayer> layers, int z, int minX, int maxX, int minY, int maxY) {
		// At zoom z, indices run from 0 to 2^z-1. For example, zoom 10 allows 0 to 1023, so
		// tileX(180, 10) = 1024 is clamped to 1023.
		int max = (1 << z) - 1;
		for (SelectableLayer layer : layers) {
			for (int x = Math.max(0, minX); x <= Math.min(max, maxX); x++) {
				for (int y = Math.max(0, minY); y <= Math.min(max, maxY); y++) {
					tiles.add(new Tile(layer, z, x, y));
				}
			}
		}
	}

	private static int tileX(double lon, int z) {
		// For example, lon 0 at zoom 10 gives 180/360*1024 = 512.
		return (int) Math.floor((lon + 180) / 360 * (1 << z));
	}

	private static int tileY(double lat, int z) {
		double rad = Math.toRadians(lat);
		// This is the Web Mercator row; lat 0 at zoom 10 gives (1-0)/2*1024 = 512.
		return (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << z));
	}

	/** Where a saved tile lies in the offline storage directory. */
	public static String tilePath(MapLayer layer, int z, int x, int y) {
		return "tiles/" + layer.name().toLowerCase() + "/" + z + "/" + x + "/" + y + ".png";
	}

	/** Downloads the queued tiles to their tilePath; a failed tile is skipped. */
	public void downloadTiles(BatchTask.OnFinishedListener<Void> listener) {
		// Works on a copy of the queue, so tiles added after this call are not downloaded by it.
		new BatchTask<Tile, Void>(new LinkedList<Tile>(tiles)) {
			@Override
			protected Void processItem(Tile tile) {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(tile.layer.getLayer().getTileUrl(tile.z, tile.x, tile.y)).openConnection();
					InputStream input = connection.getInputStream();
					FileOutputStream output = openOutputFile(tilePath(tile.layer.getLayer(), tile.z, tile.x, tile.y));
					StreamUtils.copy(input, output);
					output.close();
					input.close();
				} catch (IOException e) {
					AppLog.error(OfflineContentSaver.class, "tile " + tile.z + "/" + tile.x + "/" + tile.y + ": " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				return null;
			}
		}.start(listener);
	}

	/** Records the entry with all files written so far. */
	public boolean store(String entryType, DetailedTourOrPoi ooi) {
		Set<String> icons = new HashSet<String>();
		if (ooi.getIconName() != null) {
			icons.add(ooi.getIconName());
		}
		return store(entryType, ooi.getTitle(), ooi.getType() != null ? ooi.getType().name() : null, new Gson().toJson(ooi), icons);
	}

	protected boolean store(String entryType, String title, String ooiType, String json, Set<String> icons) {
		OfflineEntryManager manager = new OfflineEntryManager(context);
		try {
			manager.open();
			// Passes a snapshot of the resources, so files closed later do not alter the entry
			// being built.
			ContentValues values = buildContentValues(json, manager, new HashSet<OfflineResource>(resources), icons);
			// These puts come after buildContentValues, so they replace any of the same keys it
			// set.
			values.put("id", id);
			values.put("type", entryType);
			values.put("title", title);
			values.put("ooi_type", ooiType);
			values.put("created", System.currentTimeMillis());
			return manager.insert(values);
		} finally {
			manager.close();
		}
	}

	private static class Tile {
		final SelectableLayer layer;
		final int z;
		final int x;
		final int y;

		Tile(SelectableLayer layer, int z, int x, int y) {
			this.layer = layer;
			this.z = z;
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Tile)) {
				return false;
			}
			Tile t = (Tile) o;
			// Two tiles are equal when their underlying map layers are the same, so two
			// SelectableLayer objects for one map layer share a tile.
			return t.layer.getLayer() == layer.getLayer() && t.z == z && t.x == x && t.y == y;
		}

		@Override
		public int hashCode() {
			return ((layer.getLayer().hashCode() * 31 + z) * 31 + x) * 31 + y;
		}
	}
}
