package de.mirorix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendelix.framework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads HTML pages and images from the app's assets.
 */
public class HtmlAssets {

    /**
     * The text of the asset folder/fileName; a folder that is empty or equals the file name means
     * the file itself. Null if there is no such asset.
     */
    public static String load(Context context, String folder, String fileName) {
        // For example, ("pages", "a.html") gives "pages/a.html", and ("a.html", "a.html") gives
        // "a.html".
        String path = folder == null || folder.isEmpty() || folder.equals(fileName) ? fileName : folder + "/" + fileName;
        try {
            return StreamUtils.readString(context.getAssets().open(path));
        } catch (IOException e) {
            AppLog.warn(HtmlAssets.class, "asset not found: " + path);
            return null;
        }
    }

    /** The asset path of the name, directly or in the icons folder; null if neither exists. */
    public static String findAsset(Context context, String name) {
        // The plain name is tried first, so an asset at top level wins over one in icons.
        for (String path : new String[]{name, "icons/" + name}) {
            try {
                // The asset is opened only to test that it exists, then closed at once.
                context.getAssets().open(path).close();
                return path;
            } catch (IOException e) {
                // try the next place
            }
        }
        return null;
    }

    /** Null if the asset is missing or no image. */
    public static Drawable loadDrawable(Context context, String assetName) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(assetName);
            // createFromStream gives null for data that is not an image. The stream is closed in
            // finally on every path.
            return Drawable.createFromStream(stream, assetName);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }
}
