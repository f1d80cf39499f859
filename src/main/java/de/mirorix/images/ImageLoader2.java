package de.mirorix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zendelix.framework.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.mirorix.util.AppLog;

/**
 * Local image files: picked images copied, read, shown, encoded for upload and deleted.
 */
public class ImageLoader2 {

    private static final int MAX_DRAWABLE_SIZE = 1024;

    public static boolean copyToFile(Context context, Uri source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            out = new FileOutputStream(target);
            StreamUtils.copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            AppLog.warn(ImageLoader2.class, "image not copied: " + source);
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /** Null if the image cannot be read. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        return decode(context.getContentResolver(), uri, 1);
    }

    /** Scaled down to at most about 1024 pixels a side; null if the image cannot be read. */
    public static Drawable loadDrawable(Context context, Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DRAWABLE_SIZE) {
            sampleSize *= 2;
        }
        Bitmap bitmap = decode(context.getContentResolver(), uri, sampleSize);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /** Deletes the file of a file: uri; other uris are left alone. */
    public static boolean deleteImageFile(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && new File(uri.getPath()).delete();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
