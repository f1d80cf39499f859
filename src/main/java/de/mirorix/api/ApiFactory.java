/*
 * Hands every caller the same ApiManager, whichever getter it uses, and on the first call of an
 * install starts the import of the former app's data on a background task. Each getter resolves
 * the manager first and then passes the manager's own context to the guard, so the guard always
 * compares one application context. A private preference flag marks the import done, and the
 * static field stops a second start while one runs.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Hands out the app's one data client. The first call of an install also starts the migration of
 * the old app's data in the background.
 */
public class ApiFactory {

  private static final String PREFERENCES = "ApiFactory";
  private static final String LEGACY_MIGRATED = "legacyMigrated";

  /** The application whose migration is running. */
  private static Context migrating;

  public static ApiCache create(Context context) {
    return getInstance(context);
  }

  public static ApiCache getCache(Context context) {
    return getInstance(context);
  }

  public static ApiCache getLoader(Context context) {
    return getInstance(context);
  }

  public static ApiCache getInstance(Context context) {
    ApiManager manager = ApiManager.getInstance(context);
    migrateLegacyDataOnce(manager.getContext());
    return manager;
  }

  private static synchronized void migrateLegacyDataOnce(final Context context) {
    final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    // Skips when the import for this context is already running or is already done; synchronized
    // makes this check and the set of migrating one step.
    if (migrating == context || preferences.getBoolean(LEGACY_MIGRATED, false)) {
      return;
    }
    migrating = context;
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          LegacyDataMigration.migrateOfflineCache(context);
          LegacyDataMigration.migrateFavorites(context);
          LegacyDataMigration.migratePlannedTours(context);
          // Old tours are imported only when the computed space is free; every other step runs
          // regardless.
          if (LegacyDataMigration.hasFreeSpace(LegacyDataMigration.calculateStorageNeeded(context))) {
            LegacyDataMigration.importLegacyTours(context);
          }
          LegacyDataMigration.reimportTracks(context);
        } finally {
          preferences.edit().putBoolean(LEGACY_MIGRATED, true).apply();
          if (migrating == context) {
            migrating = null;
          }
        }
        return null;
      }
    }.execute();
  }
}
