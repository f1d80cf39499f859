package de.mirorix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Base64;

import com.zendelix.framework.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.mirorix.application.AppDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.util.AppLog;
import de.mirorix.util.FileUtil;

/**
 * Local image files: picked images copied, read, shown, encoded for upload and deleted.
 */
public class LocalImages {

    /**
     * Longest side, in pixels, that loadDrawable aims for.
     */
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
            AppLog.warn(LocalImages.class, "image not copied: " + source);
            return false;
        } finally {
            // Both streams are closed whether or not the copy worked. A target written only partly
            // is left in place.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /** Null if the image cannot be read. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        // Sample size 1 keeps the full resolution.
        return decode(context.getContentResolver(), uri, 1);
    }

    /** Scaled down to at most about 1024 pixels a side; null if the image cannot be read. */
    public static Drawable loadDrawable(Context context, Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int sampleSize = 1;
        // Halves until the longest side fits, e.g. 4000 x 3000 gives 4, about 1000 x 750. If the
        // size could not be read it stays -1 and sampling stays 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DRAWABLE_SIZE) {
            sampleSize *= 2;
        }
        Bitmap bitmap = decode(context.getContentResolver(), uri, sampleSize);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /** Deletes the file of a file: uri in the app's images folder; other uris and files are left alone. */
    public static boolean deleteImageFile(Uri uri) {
        // Only a file: uri whose direct parent is the images folder is deleted. File.equals
        // compares the path text, so the uri's path must have the folder's exact form. The checks
        // short-circuit, so delete runs last.
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && AppDirectories.InternalDirectories.getImagesDirectory().equals(new File(uri.getPath()).getParentFile())
                && new File(uri.getPath()).delete();
    }

    /** The image's bytes in Base64 (no line breaks), as the upload takes them; null if unreadable. */
    public static String encodeBase64(Uri uri) {
        try (InputStream in = MyApplication.getAppContext().getContentResolver().openInputStream(uri)) {
            // The whole image is held in memory, and the Base64 text adds about a third, e.g. 3 MB
            // of bytes become 4 MB of text.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            StreamUtils.copy(in, bytes);
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            AppLog.warn(LocalImages.class, "image not readable: " + uri);
            return null;
        }
    }

    /**
     * Copies the image into the public photo folder and, if asked, announces it to the media
     * scanner; null if that folder is not available or the copy fails.
     */
    public static File copyToPublicDir(Context context, File image, boolean scanMedia) {
        File dir = AppDirectories.ExternalDirectories.getPublicPhotosDirectory(context);
        if (dir == null) {
            return null;
        }
        // The copy keeps the source file's name.
        File target = new File(dir, image.getName());
        try {
            FileUtil.copy(image, target);
        } catch (IOException e) {
            AppLog.warn(LocalImages.class, "image not copied: " + image);
            return null;
        }
        if (scanMedia) {
            // No MIME type is given, so the scanner infers it from the file name; the result of
            // the scan is not awaited.
            MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
        }
        return target;
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder treats values below 1 as 1 and uses powers of two.
        options.inSampleSize = sampleSize;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            // Unreadable images give null rather than an exception.
            return null;
        }
    }
}
