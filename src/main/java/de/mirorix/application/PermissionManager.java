package de.mirorix.application;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks the user for the runtime permissions a feature needs and tells a callback the outcome.
 * One request runs at a time per activity.
 */
public class PermissionManager
{
	public enum PermissionType
	{
		LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
		CAMERA(Manifest.permission.CAMERA),
		EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
		AUGMENTED_REALITY(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

		private final String[] permissions;

		PermissionType(String... permissions)
		{
			this.permissions = permissions;
		}

		String[] getPermissions()
		{
			// apps have scoped storage from Android 10 on and need no storage permission
			if (this == EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				return new String[0];
			}
			return permissions;
		}
	}

	public static class PermissionResult
	{
		private final boolean granted;

		public PermissionResult(boolean granted)
		{
			this.granted = granted;
		}

		public boolean isGranted()
		{
			return granted;
		}
	}

	/**
	 * Callers override the method they need; by default a granted result calls onGranted and
	 * onPermissionGranted, and every result ends with onRequestFinished.
	 */
	public abstract static class PermissionCallback
	{
		/**
		 * A denied result only reaches onRequestFinished.
		 */
		public void onResult(PermissionResult result)
		{
			if (result.isGranted())
			{
				onGranted();
				onPermissionGranted();
			}
			onRequestFinished();
		}

		public void onGranted()
		{
		}

		public void onPermissionGranted()
		{
		}

		public void onRequestFinished()
		{
		}
	}

	public interface GrantedCallback
	{
		void onGranted();
	}

	private static final int REQUEST_CODE = 0x7e1;

	private final Activity activity;
	private PermissionCallback pendingCallback;

	public PermissionManager(Activity activity)
	{
		this.activity = activity;
	}

	public boolean isGranted(PermissionType type)
	{
		// An empty list counts as granted. EXTERNAL_STORAGE gives one from Android 10 on, so
		// request then answers at once without asking the user.
		for (String permission : type.getPermissions())
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Answers at once if the permissions are granted already, else asks the user.
	 */
	public void request(PermissionType type, PermissionCallback callback)
	{
		if (isGranted(type))
		{
			callback.onResult(new PermissionResult(true));
		}
		else
		{
			// A later request made before the answer replaces this callback, and only the latest
			// callback is told the outcome.
			pendingCallback = callback;
			ActivityCompat.requestPermissions(activity, type.getPermissions(), REQUEST_CODE);
		}
	}

	/**
	 * @return true if the result belonged to a request of this manager
	 */
	public boolean onRequestPermissionsResult(int requestCode, int[] grantResults)
	{
		// Results with another code belong to other requests of the activity and are left to their
		// own handler.
		if (requestCode != REQUEST_CODE || pendingCallback == null)
		{
			return false;
		}
		// An empty result, as when the request is interrupted, counts as denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
		{
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		PermissionCallback callback = pendingCallback;
		// Cleared before the callback runs, so the callback may start a new request.
		pendingCallback = null;
		callback.onResult(new PermissionResult(granted));
		return true;
	}
}
