/*
 * Lets the user build a list of photos from the camera or the gallery, edit or remove entries, and
 * reports list changes to the hosting activity when it implements PhotoSelectionListener. The
 * working ImageList is kept in images, restored from saved state or taken from the "images"
 * argument, and each change to it is pushed into the adapter through setItems. A gallery pick runs
 * through loader 1, whose ImageLoader turns the picked URI into a local image file off the main
 * thread. onImageLoaded then passes the result to promptForTitle, which hands it to the listener
 * or asks for a title under request code 5 before addNewImage appends it. Edits leave with request
 * code 3 and come back in onActivityResult, matched by list index.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;

import de.mirorix.activities.EditImageActivity;
import de.mirorix.activities.TitleInputActivity;
import de.mirorix.adapters.BaseRecyclerAdapter;
import de.mirorix.adapters.ImageAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.images.LocalImages;
import de.mirorix.images.ImagePicker;
import de.mirorix.views.ConfirmDialogs;
import de.mirorix.views.RecyclerViewHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectionFragment extends RecyclerListFragment<Image> implements LoaderManager.LoaderCallbacks<Image> {

    /**
     * Working list shown in the adapter. After onCreateView it is never null, because a missing
     * list is replaced by an empty one. It is written to the saved state under "images".
     */
    private ImageList images;
    /**
     * Image that has been loaded or handed in but not yet added to the list. It is held while the
     * title prompt (request code 5) is open and saved under "new_image", so recreation during that
     * prompt keeps it. addNewImage and the cancel path clear it.
     */
    private Image newImage;
    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach, so every use checks for null first.
     */
    private PhotoSelectionListener listener;

    /**
     * The adapter callbacks below forward to this fragment's own public handlers.
     */
    @Override
    public void onItemEdit(Image item) {
        editImage(item);
    }

    @Override
    public void onItemSelectionChanged(Image item, boolean checked) {
        onImageSelectionChanged(item, checked);
    }

    @Override
    public void onItemDelete(Image item) {
        confirmDeleteImage(item);
    }

    @Override
    public void onLoadFinished(Loader<Image> loader, Image image) {
        onImageLoaded(loader, image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // Saved state takes priority over arguments, so a recreated fragment keeps edits made
        // since it opened instead of going back to the initial list.
        if (savedInstanceState != null) {
            newImage = savedInstanceState.getParcelable("new_image");
            images = savedInstanceState.getParcelable("images");
        } else {
            newImage = null;
            if (args != null) {
                images = args.getParcelable("images");
            } else {
                images = null;
            }
        }

        // A list from arguments or state is wrapped in a fresh ImageList instance. A missing list
        // becomes an empty one, so later code never null-checks images.
        if (images == null) {
            images = new ImageList();
        } else {
            images = new ImageList(images);
        }

        DialogViewContainer dialogViewContainer = new DialogViewContainer(view);

        RecyclerViewHeaderView headerView = dialogViewContainer.findView(R.id.photo_selection_recyclerview_header);
        headerView.attachTo(getRecyclerView());

        ListButton takePictureButton = dialogViewContainer.findView(R.id.photo_selection_take_picture_button);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.startCamera(PhotoSelectionFragment.this);
            }
        });

        ListButton openGalleryButton = dialogViewContainer.findView(R.id.photo_selection_open_gallery_button);
        openGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImagePicker.createGalleryIntent();
                // 771 is the request code that onActivityResult matches to hand the picked URI to
                // loadImageFromUri.
                startActivityForResult(intent, 771);
            }
        });

        TextView textView = dialogViewContainer.findView(R.id.photo_selection_tips_textview);
        // When source info is shown, tapping the tips text opens the URL from resources with
        // ACTION_VIEW. Otherwise both the text and the bottom divider line are hidden.
        if (shouldShowSourceInfo()) {
            textView.setText(R.string.Tipps_zu_Bildgroessen_und_Urheberrecht);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlString = getString(R.string.Tipps_zu_Bildgroessen_und_Urheberrecht_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    startActivity(intent);
                }
            });
        } else {
            dialogViewContainer.findView(R.id.photo_selection_horizontal_line_bottom).setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        int paddingTop;
        // "additional_padding_top" is read in dp and converted to pixels. Only a positive value
        // pads the header and shows the top line, so 0 or a missing key leaves the header as
        // inflated.
        if (args != null) {
            paddingTop = DisplayUtils.dpToPx(getContext(), args.getInt("additional_padding_top", 0));
        } else {
            paddingTop = 0;
        }

        if (paddingTop > 0) {
            headerView.setPadding(0, paddingTop, 0, 0);
            dialogViewContainer.findView(R.id.photo_selection_horizontal_line).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_selection_fragment;
    }

// ------------------------------------------------------------------------------------------------------------
// Override Fragment Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PhotoSelectionListener) {
            listener = (PhotoSelectionListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so that no result or deletion callback reaches an activity
        // that is going away.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // setItems is skipped while canUpdateUi() is false, so resending the list on each resume
        // catches changes made while the UI could not update.
        setItems(images.getImages());

        // reattach to an image loader that is still running
        Loader<Image> loader = getLoaderManager().getLoader(1);
        // Loader 1 only exists while a gallery load is in flight, because onImageLoaded destroys
        // it. initLoader with null args reconnects to that existing loader and keeps its URI, and
        // the loading dialog is shown again until onImageLoaded dismisses it.
        if (loader != null) {
            getLoadingDialog().update(R.string._Wird_geladen_____, false);
            getLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are Parcelables, so they survive process recreation along with the fragment
        // state.
        outState.putParcelable("new_image", newImage);
        outState.putParcelable("images", images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the title prompt. It is tested before the OK check because a non-OK result
        // also needs handling: the image file already created for newImage is deleted and the
        // image dropped.
        if (requestCode == 5) {
            if (ActivityTransitions.isResultOk(resultCode, data)) {
                String imageTitle = data.getStringExtra("title");
                newImage.setTitle(imageTitle);
                addNewImage();
            } else {
                LocalImages.deleteImageFile(newImage.getUri());
                newImage = null;
            }
        }
        else if (ActivityTransitions.isResultOk(resultCode, data)) {
            // A gallery result carries the picked URI in getData, and loading it is left to loader
            // 1.
            if (requestCode == 771) {
                loadImageFromUri(data.getData());
            } else if (requestCode == 3) {
                // Request 3 returns from EditImageActivity. The index is the one editImage sent,
                // or -1 if the extra is missing.
                int index = data.getIntExtra("imageIndex", -1);
                // A delete request removes the entry and, through removeImages, its file; no
                // replacement follows.
                if (data.getBooleanExtra("deleteImage", false)) {
                    removeImageAt(index);
                } else {
                    // Updates the primary marker. For example, with selected index 2, editing
                    // image 2 and clearing its primary flag sets the index to -1, while clearing
                    // the flag on image 0 leaves it at 2.
                    if (data.getBooleanExtra("imageIsPrimary", false)) {
                        images.setSelectedIndex(index);
                    } else if (images.getSelectedIndex() == index) {
                        images.setSelectedIndex(-1);
                    }

                    Image image = data.getParcelableExtra("image");
                    // The edited image replaces the entry only for an index inside the list. The
                    // listener is notified in either case.
                    if (index > -1 && index < images.size()) {
                        images.replaceImage(index, image);
                        setItems(images.getImages());
                    }

                    if (listener != null) {
                        listener.onImagesChanged(images);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Public Methods

    public ImageList getImages() {
        return images;
    }

    /**
     * Sets the new image and adds it to the image list.
     *
     * @param image The image to set as new image.
     */
    public void setNewImage(Image image) {
        // Adds the image directly, without the title prompt; addNewImage clears newImage
        // afterwards.
        newImage = image;
        addNewImage();
    }

    /**
     * Starts the EditImageActivity for the given image.
     *
     * @param image The image to be edited.
     */
    public void editImage(Image image) {
        // The index is found by indexOf in the adapter's items. This relies on the adapter order
        // matching images, which each setItems(images.getImages()) call after a list change keeps
        // in step.
        super.onItemEdit(image);

        int index = getItems().indexOf(image);

        Intent intent = new Intent(getActivity(), EditImageActivity.class);
        intent.putExtra("imageIndex", index);
        intent.putExtra("image", images.getImage(index));
        // The primary flag and the index sent here are read back under the same keys in the
        // request 3 branch of onActivityResult.
        intent.putExtra("imageIsPrimary", index == images.getSelectedIndex());
        intent.putExtra("showSourceInfo", shouldShowSourceInfo());
        startActivityForResult(intent, 3);
    }

    /**
     * Left empty, so checkbox changes in the adapter have no effect in this class.
     */
    public void onImageSelectionChanged(Image image, boolean isChecked) {
    }

    // ------------------------------------------------------------------------------------------------------------
    // Protected Methods

    @Override
    protected BaseRecyclerAdapter<Image> createAdapter(Context context) {
        // Called from RecyclerListFragment.onCreate, before any view exists, so
        // shouldShowSourceInfo here reads only the arguments.
        return new ImageAdapter(context, shouldShowSourceInfo());
    }

    // ------------------------------------------------------------------------------------------------------------
    // Private Methods

    public void confirmDeleteImage(Image image) {
        super.onItemDelete(image);

        // The index is captured before the dialog opens, and the positive button removes whatever
        // entry sits at that index. The handler returns true for both buttons.
        final int index = getItems().indexOf(image);

        showDialog(AlertDialogFragment.builder()
                .setMessageId(R.string.Soll_dieses_Bild_entfernt_werden_)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no), ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
            @Override
            public boolean handleResult(int id, DialogResults.ButtonAction which, Intent data) {
                if (which == DialogResults.ButtonAction.POSITIVE) {
                    removeImageAt(index);
                }
                return true;
            }
        }));
    }

    private void loadImageFromUri(Uri uri) {
        // initLoader reuses an existing loader 1 and ignores new args, so this URI only takes
        // effect because onImageLoaded destroys the loader after each load.
        Bundle args = new Bundle();
        args.putParcelable("image_uri", uri);
        getLoaderManager().initLoader(1, args, this);
        getLoadingDialog().show(R.string._Wird_geladen_____, false);
    }

    private void addNewImage() {
        // A call with no pending image does nothing, so a repeated result cannot add the same
        // image twice.
        if (newImage != null) {
            images.addImage(newImage);
            setItems(images.getImages());
            newImage = null;
            if (listener != null) {
                listener.onImagesChanged(images);
            }
        }
    }

    /**
     * Out-of-range indices, such as -1 from a missing extra, are ignored.
     */
    private void removeImageAt(int index) {
        if (index > -1 && index < images.size()) {
            Image image = images.getImage(index);
            final List<Image> removedImages = new ArrayList<>();
            removedImages.add(image);

            removeImages(removedImages);
        }
    }

    private void removeImages(final List<Image> removedImages) {
        // The list, adapter and listener are updated first, and the files are deleted afterwards.
        // Images without a URI have no file to delete and are skipped.
        images.removeImages(removedImages);
        setItems(images.getImages());
        if (listener != null) {
            listener.onImagesChanged(images);
        }

        // delete the image files off the main thread
        ToastUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (Image image : removedImages) {
                    Uri imageUri = image.getUri();
                    if (imageUri != null) {
                        LocalImages.deleteImageFile(imageUri);
                    }
                }
            }
        });
    }

    private void promptForTitle() {
        // a listener takes the new image directly; otherwise the user is asked for a title
        if (newImage != null) {
            if (listener != null) {
                // On this path the image goes only to the listener and is not added to images.
                listener.onImageSelected(newImage);
                newImage = null;
            } else {
                Intent intent = new Intent(getActivity(), TitleInputActivity.class);
                // The title comes back under request code 5 in the "title" extra; the prompt is
                // opened as non-cancelable.
                intent.putExtra("title_id", R.string.Bild_Titel);
                intent.putExtra("cancelable", false);
                intent.putExtra("show_default_title", true);
                startActivityForResult(intent, 5);
            }
        }
    }

    private boolean shouldShowSourceInfo() {
        // Defaults to true when there are no arguments or no "showSourceInfo" key; only an
        // explicit false hides source info.
        return getArguments() == null || getArguments().getBoolean("showSourceInfo", true);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Loader Callbacks

    @Override
    public Loader<Image> onCreateLoader(int id, Bundle args) {
        // Reached from initLoader only when no loader 1 exists. args is null when onResume
        // reconnects to an existing loader, but then no new loader is created.
        return new ImageLoader(getContext(), args, shouldShowSourceInfo());
    }

    public void onImageLoaded(Loader<Image> loader, Image image) {
        // A null image means the URI was missing or the decode or copy failed. Nothing is added,
        // but the dialog is still dismissed.
        if (image != null) {
            newImage = image;
            promptForTitle();
        }
        getLoadingDialog().dismiss();
        // Destroying the loader lets the next gallery pick create a new loader with its own URI,
        // and keeps onResume from reconnecting to a finished load.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Image> loader) {
        // nothing to do here
    }

    // ------------------------------------------------------------------------------------------------------------
    // Inner Classes

    public interface PhotoSelectionListener {
        void onImagesChanged(ImageList imageList);
        void onImageSelected(Image image);
    }

    /**
     * Loads an image asynchronously.
     */
    private static class ImageLoader extends AsyncTaskLoader<Image> {

        private Uri imageUri;
        /**
         * Cached result. onStartLoading delivers it rather than loading again when the loader is
         * restarted after finishing.
         */
        private Image loadedImage;
        private boolean showSourceInfo;

        ImageLoader(Context context, Bundle bundle, boolean showSourceInfo) {
            super(context);
            if (bundle != null) {
                imageUri = bundle.getParcelable("image_uri");
            } else {
                imageUri = null;
            }
            this.showSourceInfo = showSourceInfo;
            loadedImage = null;
        }

        @Override
        protected void onStartLoading() {
            if (loadedImage == null) {
                forceLoad();
            } else {
                deliverResult(loadedImage);
            }
        }

        @Override
        public Image loadInBackground() {
            return loadImage();
        }

        /**
         * Loads an image from the given URI.
         *
         * <p>The image's title and source are prefilled from the settings if source info is shown.</p>
         *
         * @return a new {@code Image} if we could successfully load the image into a file;
         * {@code null} otherwise.
         */
        public Image loadImage() {
            if (imageUri != null) {

                Uri imageFileUri = null;
                // A file URI is only checked by decoding it into a bitmap, which is recycled at
                // once; the original URI is kept. Any other scheme is copied into a new internal
                // image file, whose URI is used.
                if ("file".equals(imageUri.getScheme())) {
                    Bitmap bitmap = LocalImages.loadBitmap(getContext(), imageUri);
                    if (bitmap != null) {
                        bitmap.recycle();
                        imageFileUri = imageUri;
                    }
                } else {
                    File imageFile = AppDirectories.InternalDirectories.createImageFile();
                    if (LocalImages.copyToFile(getContext(), imageUri, imageFile)) {
                        imageFileUri = Uri.fromFile(imageFile);
                    }
                }

                // When source info is shown, the title and source are prefilled from AppSettings;
                // otherwise both are empty strings.
                if (imageFileUri != null) {
                    loadedImage = new Image(imageFileUri,
                            showSourceInfo ? AppSettings.getInstance().getDefaultImageTitle() : "",
                            showSourceInfo ? AppSettings.getInstance().getDefaultImageSource() : "");
                    return loadedImage;
                }
            }
            // A failed load also clears the cache, so a later onStartLoading loads again instead
            // of delivering an old image.
            loadedImage = null;
            return null;
        }
    }
}
