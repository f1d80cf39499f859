package de.mirorix.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmaps for icons and map markers.
 */
public class ImageLoader3 {

    /** The image file at the path; null if there is none. */
    public static Bitmap loadBitmap(String path) {
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}
