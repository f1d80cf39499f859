package de.mirorix.application;

import android.content.Context;
import android.os.Environment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.framework.ConnectivityUtil;

import java.io.File;

/**
 * The app uses two types of directories, namely internal ones in the app's private storage and external ones on shared storage.
 *
 */
public abstract class AppDirectories
{

  /**
   * Directories below the app's internal files and cache directories.
   *
   */
  public static abstract class InternalDirectories
  {

    public static File getOoisDirectory()
    {
      // Every getter here creates the directory when it is missing; a failed mkdirs is not
      // reported.
      return ensureDirectoryExists(new File(getFilesRoot(MyApplication.getAppContext()), "Oois"));
    }

    public static File getMediaDirectory(Context context)
    {
      return ensureDirectoryExists(new File(getFilesRoot(context), "Media"));
    }

    public static File getImagesDirectory()
    {
      return getImagesDirectory(MyApplication.getAppContext());
    }

    public static File getImagesDirectory(Context context)
    {
      return ensureDirectoryExists(new File(getFilesRoot(context), "Images"));
    }

    /**
     * The millisecond timestamp in the name can repeat when two files are created within the same
     * millisecond.
     */
    public static File createImageFile()
    {
      return new File(getImagesDirectory(), "img" + System.currentTimeMillis() + ".png");
    }

    private static File getFilesRoot(Context context)
    {
      return ensureDirectoryExists(context.getFilesDir());
    }

    public static File getCacheRoot(Context context)
    {
      return ensureDirectoryExists(context.getCacheDir());
    }

  }

  /**
   * Directories on the external storage. They are only returned while the external storage is mounted,
   * see {@link #isExternalStorageMounted()}.
   *
   */
  public static abstract class ExternalDirectories
  {

    public static boolean isExternalStorageMounted()
    {
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @param context
     *     the context to use for resolving the app name
     *
     * @return a shareable file path like /mnt/sdcard/AppName Tracks or null if external storage is not available
     */
    public static File getTracksDirectory(Context context)
    {
      final String appName = context.getString(R.string.save_directory_name);
      return ConnectivityUtil.isAllowed(context)
              ? ensureIfMounted(new File(Environment.getExternalStorageDirectory(), appName + " Tracks"))
              : null;
    }

    /**
     * @param context
     *     the context to use for resolving the app name
     *
     * @return a shareable file path like /mnt/sdcard/DCIM/AppName or null if external storage is not available
     */
    public static File getPublicPhotosDirectory(Context context)
    {
      File file = null;
      if (ConnectivityUtil.isAllowed(context))
      {
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        file = ensureIfMounted(new File(file, context.getString(R.string.save_directory_name)));
      }

      return file;
    }

    /**
     * @return the Camera directory below the app's external files directory or null if external storage
     *         is not mounted
     */
    public static File getCameraDirectory()
    {
      final File filesDir = getExternalFilesDirectory(MyApplication.getAppContext());
      return filesDir != null ? ensureIfMounted(new File(filesDir, "Camera")) : null;
    }

    /**
     * @return a file in a shareable directory or null if external storage is not mounted
     * @see {@link #getCameraDirectory()}
     */
    public static File createImageFile()
    {
      return createTimestampedFile("img");
    }

    /**
     * @return a file in a shareable directory or null if external storage is not mounted
     * @see {@link #getCameraDirectory()}
     */
    public static File createTimestampedFile(String fileName)
    {
      final File cameraDir = getCameraDirectory();
      return cameraDir != null ? new File(cameraDir, fileName + System.currentTimeMillis() + ".png") : null;
    }

    /**
     * @return path of an image file in a shareable directory or null if external storage is not mounted
     * @see {@link #getCacheDirectory(Context)}
     */
    public static File createCacheImageFile()
    {
      final File cacheDir = getCacheDirectory(MyApplication.getAppContext());
      return cacheDir != null ? new File(cacheDir, "img" + System.currentTimeMillis() + ".png") : null;
    }

    /**
     * @param context
     *     the context to use for resolving the directory
     *
     * @return the app's external cache directory or null if external storage is not mounted
     */
    public static File getCacheDirectory(Context context)
    {
      final File cacheDir = context.getExternalCacheDir();
      return ensureIfMounted(cacheDir);
    }

    /**
     * @param context
     *     the context to use for resolving the directory
     *
     * @return the app's external files directory or null if external storage is not mounted
     */
    private static File getExternalFilesDirectory(Context context)
    {
      final File filesDir = context.getExternalFilesDir(null);
      return ensureIfMounted(filesDir);
    }

    /**
     * @param file
     *     a path that is created under the external storage
     *
     * @return the directory if external storage is mounted, otherwise null
     */
    private static File ensureIfMounted(File file)
    {
      return ensureDirectoryExists(isExternalStorageMounted() ? file : null);
    }

  }

  /**
   * Creates a directory if it does not exist.
   *
   * @param file
   *     a file path object, may be null
   *
   * @return the given file
   */
  private static File ensureDirectoryExists(File file)
  {
    if (file != null && !file.exists())
    {
      file.mkdirs();
    }
    return file;
  }

}
