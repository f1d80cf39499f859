package de.mirorix.augmentedreality;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The peaks of the peak finder, in the database shipped as asset "arpois.db": tiles (id and the
 * tile's reference point) and the peaks in each tile (name, position, altitude).
 */
public class PoiCache {

  private static final String DB_NAME = "arpois.db";

  private final Context context;
  private SQLiteDatabase database;

  public PoiCache(Context context) {
    this.context = context;
  }

  /** Copies the shipped database into place once; without it, an empty one is made. */
  public void createDatabase() throws IOException {
    File file = context.getDatabasePath(DB_NAME);
    if (file.exists()) {
      return;
    }
    file.getParentFile().mkdirs();
    try {
      InputStream in = context.getAssets().open(DB_NAME);
      try {
        OutputStream out = new FileOutputStream(file);
        try {
          byte[] buffer = new byte[8192];
          int read;
          while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
    } catch (FileNotFoundException e) {
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
      db.execSQL("CREATE TABLE tiles (id TEXT PRIMARY KEY, lon REAL, lat REAL)");
      db.execSQL("CREATE TABLE points (tile_id TEXT, name TEXT, lat REAL, lon REAL, alt REAL)");
      db.close();
    }
  }

  public void openDatabase() {
    database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
  }

  /** Columns: id, lon, lat. */
  public Cursor queryTiles() {
    return database.rawQuery("SELECT id, lon, lat FROM tiles", null);
  }

  /** Columns: name, lat, lon, alt. */
  public Cursor queryTilePoints(String tileId) {
    return database.rawQuery("SELECT name, lat, lon, alt FROM points WHERE tile_id = ?", new String[] { tileId });
  }

  public void close() {
    if (database != null) {
      database.close();
      database = null;
    }
  }
}
