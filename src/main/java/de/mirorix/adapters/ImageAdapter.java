/*
 * Builds list_item_image rows for ItemListAdapter. isItemEditable always returns true, so a long
 * tap on any image reaches onItemDelete. The showSourceInfo flag is fixed per adapter and read by
 * every bound row.
 */
package de.mirorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.adapter.BaseViewHolder;
import de.mirorix.adapter.ItemListAdapter;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.Image;
import de.mirorix.images.ImageLoader;

/**
 * Rows of images with thumbnail and title, and the caption (author, licence, source) if asked
 * for. A tap edits an image, a long tap deletes it.
 */
public class ImageAdapter extends ItemListAdapter<Image> {

    private final boolean showSourceInfo;

    public ImageAdapter(Context context, boolean showSourceInfo) {
        super(context);
        this.showSourceInfo = showSourceInfo;
    }

    @Override
    protected boolean isItemEditable(Image item) {
        return true;
    }

    @Override
    protected BaseViewHolder<Image> createViewHolder(Context context, ViewGroup parent, int viewType) {
        return new BaseViewHolder<Image>(R.layout.list_item_image, context, parent) {
            @Override
            public void bind(Image image, int position) {
                ImageView thumb = (ImageView) getHolder().findView(R.id.list_item_image_thumb);
                // ImageLoader takes an Activity, so with any other context the thumbnail is not
                // loaded.
                if (getContext() instanceof Activity) {
                    ImageLoader.displayImage((Activity) getContext(), image, thumb);
                }
                ((TextView) getHolder().findView(R.id.list_item_image_title)).setText(image.getTitle());
                TextView caption = (TextView) getHolder().findView(R.id.list_item_image_caption);
                // Text and visibility both follow the flag, so with the flag off the caption is
                // cleared and hidden.
                caption.setText(showSourceInfo ? image.getCaption() : null);
                caption.setVisibility(showSourceInfo ? View.VISIBLE : View.GONE);
            }
        };
    }
}
