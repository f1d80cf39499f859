package de.mirorix.images;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to take a photo, to pick an image from the gallery and to view images. Results come back
 * with request code 771.
 */
public class ImagePicker {

    /** Picks an image; the result's data is its uri. */
    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** Shows the image at the index of the uris. */
    public static Intent createGalleryIntent(Activity activity, int titleRes, Object unused, String[] uris,
                                             String[] captions, int index, boolean editable) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uris[index]), "image/*");
        intent.putExtra(Intent.EXTRA_TITLE, activity.getString(titleRes));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
