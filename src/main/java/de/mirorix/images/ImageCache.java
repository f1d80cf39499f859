package de.mirorix.images;

import android.content.Context;

import java.io.File;

/**
 * The folder where downloaded images are kept.
 */
public class ImageCache {

    public static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is not checked; an existing folder is simply reused.
        dir.mkdirs();
        return dir;
    }

    /** Deletes all kept images. */
    public static void reset(Context context) {
        File[] files = dir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the entries directly in the folder are removed; failed deletes are ignored.
                file.delete();
            }
        }
    }
}
