package de.mirorix.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Bitmaps for icons and map markers.
 */
public class IconLoader {

    /** The image file at the path; null if there is none. */
    public static Bitmap loadBitmap(String path) {
        // A null or missing path gives null without decoding; an undecodable file gives null too.
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * The marker image of an icon name: start "A" green, destination "B" red, any other the app's
     * plain marker.
     */
    public static BitmapDescriptor getMarkerIcon(String name) {
        // The equals calls are made on the literals, so a null name gets the azure marker.
        float hue = "A".equals(name) ? BitmapDescriptorFactory.HUE_GREEN
                : "B".equals(name) ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE;
        return BitmapDescriptorFactory.defaultMarker(hue);
    }
}
