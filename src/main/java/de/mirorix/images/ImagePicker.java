package de.mirorix.images;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppDirectories;

/**
 * Intents to take a photo, to pick an image from the gallery and to view images. Results come back
 * with request code 771.
 */
public class ImagePicker {

    /**
     * Request code for starting the camera.
     */
    private static final int REQUEST_CODE = 771;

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
        // index must lie within uris.
        intent.setDataAndType(Uri.parse(uris[index]), "image/*");
        intent.putExtra(Intent.EXTRA_TITLE, activity.getString(titleRes));
        // The read grant lets the viewer open the app's content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Starts the camera, which writes the photo into a new image file of the app. */
    public static void startCamera(Fragment fragment) {
        File imageFile = AppDirectories.InternalDirectories.createImageFile();
        // Other apps get a content uri from FileProvider because file uris may not be shared with
        // them on API 24 and later.
        Uri output = FileProvider.getUriForFile(fragment.getContext(),
                fragment.getString(R.string.fileprovider_authority), imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The write grant lets the camera app store the photo at the uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without a camera app the user sees a message instead of a crash.
            Toast.makeText(fragment.getContext(), R.string.Es_ist_keine_geeignete_Anwendung_installiert_, Toast.LENGTH_LONG).show();
        }
    }
}
