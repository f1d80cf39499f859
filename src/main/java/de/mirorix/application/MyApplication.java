/*
 * Keeps the application context in a static field so that static helpers can reach resources and
 * system services without a Context argument. At start it compares the installed version code with
 * the stored one. After an update it records the update, resets the last-update time and deletes
 * cached offline files by name prefix in the background. Other helpers check for a running main
 * activity, build a basic-auth header and test whether an intent has a handler.
 */
package de.mirorix.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import de.mirorix.saveoffline.OfflineCacheCleaner;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Application class that keeps track of certain global information
 *
 */
public class MyApplication extends Application
{
	/**
	 * This is set in onCreate; the static getters dereference it, so they throw
	 * NullPointerException if called before the application is created.
	 */
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();

		appContext = getApplicationContext();

		clearStaleCacheOnUpdate();
	}

	private void clearStaleCacheOnUpdate()
	{
		try
		{
			final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Only a strictly higher installed version triggers the cleanup; an equal or lower
			// code leaves caches and preferences untouched.
			if (versionCode > AppSettings.getAppPreferences().getVersionCode())
			{
				// store the new version code after updating
				AppSettings.getStatePreferences().setAppUpdated(true);
				Tracker.getInstance().track(Aspect.APP_UPDATED);
				AppSettings.getAppPreferences().setLastUpdateTime(0L);
				// The new code is stored before the cleanup task starts, so a restart during
				// cleanup does not trigger it again.
				AppSettings.getAppPreferences().setVersionCode(versionCode);

				Log.d("MyApplication",
						"app was updated, clearing update-data to use new assets instead");
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... voids)
					{
						// This runs off the main thread because deleting cached files touches the
						// file system.
						final OfflineCacheCleaner cleaner = new OfflineCacheCleaner(getFilesDir());
						cleaner.addPrefix("poitree-");
						cleaner.addPrefix("tourtree-");
						cleaner.addPrefix("toptiptree-");
						cleaner.addPrefix("skiresortstree-");
						cleaner.addPrefix("hutstree-");
						cleaner.addPrefix("offerstree-");
						cleaner.addPrefix("routingtree-");
						cleaner.addPrefix("activitiestree-");
						cleaner.addPrefix("qualificationstree-");
						cleaner.addPrefix("community-difficulties-");
						cleaner.addPrefix("community-properties-");
						cleaner.addPrefix("oids-");
						cleaner.addPrefix("regiontree-");
						cleaner.addPrefix("regionsblacklist");
						cleaner.addPrefix("lastmodified-");
						cleaner.addPrefix("tilelists-");

						// The bookmark ID cache is deleted only when the bookmark preferences do
						// not ask to keep it.
						if (!AppSettings.getBookmarkPreferences().isBookmarkCacheKept())
						{
							cleaner.addFileNames(new String[]{"oids-merkzettel"});
						}

						cleaner.clean();
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						Log.d("MyApplication",
								"cleared update-data and stored new version code: "
										+ versionCode);
					}
				}.execute();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static Resources getAppResources()
	{
		return appContext.getResources();
	}

	public static String getAppString(int resourceId)
	{
		return appContext.getString(resourceId);
	}

	public static int getAppInteger(int resourceId)
	{
		return appContext.getResources().getInteger(resourceId);
	}

	public static boolean isMainActivityRunning() {
		final ActivityManager activityManager = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : runningTasks) {
			if ("de.mirorix.activities.MainActivity".equals(task.baseActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a basic auth header string for HTTP request headers
	 */
	@SuppressLint("NewApi")
	public static String getBasicAuthHeader()
	{
		final String credentials = FlavorConfig.getTestingServerUrl();
		if (credentials != null)
		{
			// User and password are the second and third "/"-separated segments of the configured
			// value. A value with fewer than three segments throws ArrayIndexOutOfBoundsException.
			final String userAndPassword = credentials.split("/")[1] + ":" + credentials.split("/")[2];
			// Both branches encode the same UTF-8 bytes. The older branch names the charset as a
			// string, whose checked exception is caught and leads to a null result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// Base64.NO_WRAP keeps the encoded value free of line breaks.
				return "Basic " + Base64.encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			}
			else
			{
				try
				{
					return "Basic " + Base64.encodeToString(userAndPassword.getBytes("UTF-8"), Base64.NO_WRAP);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static boolean canHandleIntent(Context context, Intent intent)
	{
		PackageManager pm = context.getPackageManager();
		// Returns true when at least one activity that accepts the default category matches the
		// intent.
		return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
}
