/*
 * Loads server images into ImageViews through a file cache. displayImage, loadFavicon and loadIcon
 * each work out a URL and a cache file, then load tags the view with that URL and runs a
 * thread-pool AsyncTask. The task decodes the cache file if it can; otherwise it downloads the
 * image with loadBitmap and writes it to the cache as PNG. Back on the UI thread, the bitmap is
 * set only if the view's tag still equals the URL, so a view reused for another image never shows
 * an older one.
 */
package de.mirorix.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.mirorix.bundles.Image;
import de.mirorix.util.AppLog;

/**
 * Loads images of the image server into views, keeping each download in the image cache. A view
 * only shows the image it asked for last.
 */
public class ImageLoader {

    /** A picked local image is shown from its uri, a stored one in full size from the server. */
    public static void displayImage(Activity activity, Image image, ImageView view) {
        // A local uri takes priority over the id, and when both are null the view is left as it
        // is.
        if (image.getUri() != null) {
            view.setImageURI(image.getUri());
        } else if (image.getId() != null) {
            // The reference gives both the source URL and the name of the cache file.
            load(activity, new ImageReference(ImageReference.Type.FULLSCREEN, image.getId()), view);
        }
    }

    public static void loadFavicon(Context context, Image image, ImageView view) {
        load(context, new ImageReference(ImageReference.Type.SOURCE_ICON, image.getId()), view);
    }

    public static void loadIcon(Context context, String url, ImageView view) {
        // The file name is the hex of the URL's hashCode plus ".png"; toHexString treats the int
        // as unsigned, so a negative hash gives eight hex digits with no minus sign.
        load(context, url, new File(ImageCache.dir(context), Integer.toHexString(url.hashCode()) + ".png"), view);
    }

    /** Downloads the image; null on any failure. Blocks, so not on the UI thread. */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream stream = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which callers treat like a
                // failed download.
                return BitmapFactory.decodeStream(stream);
            } finally {
                // Closed even when decoding throws.
                stream.close();
            }
        } catch (IOException e) {
            AppLog.warn(ImageLoader.class, "image not loaded: " + url);
            return null;
        } finally {
            if (connection != null) {
                // Runs after every outcome, including the early return on a bad status.
                connection.disconnect();
            }
        }
    }

    private static void load(Context context, ImageReference reference, ImageView view) {
        load(context, reference.getSource(), new File(ImageCache.dir(context), reference.getFileName()), view);
    }

    private static void load(Context context, final String url, final File cacheFile, final ImageView view) {
        // Marks the latest request; a later call on the same view overwrites the tag, and the
        // earlier task then skips setting its bitmap.
        view.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A cache file that will not decode falls through to a new download, which
                // overwrites it.
                if (cacheFile.exists()) {
                    Bitmap cached = BitmapFactory.decodeFile(cacheFile.getPath());
                    if (cached != null) {
                        return cached;
                    }
                }
                Bitmap bitmap = loadBitmap(url);
                if (bitmap != null) {
                    // PNG is lossless, so the quality of 100 has no effect; if writing fails, only
                    // a warning is logged and the bitmap is still shown.
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        AppLog.warn(ImageLoader.class, "image not cached: " + cacheFile);
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed load leaves the view's previous image in place.
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
