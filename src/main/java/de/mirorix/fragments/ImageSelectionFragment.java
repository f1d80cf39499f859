package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.ImageList;

/**
 * The photos of a condition (argument "images"); "done" hands the list to the host and returns.
 */
public class ImageSelectionFragment extends PhotoSelectionFragment {

    private OnImagesSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the "done" item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnImagesSelectedListener, or attaching throws
        // ClassCastException.
        listener = (OnImagesSelectedListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.finish_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.finish_menu_item) {
            // back first: the host's update of its own screen can take this fragment off the
            // manager
            getFragmentManager().popBackStack();
            // Null when detached. The back step has then already been asked for, and the images
            // are dropped.
            if (listener != null) {
                listener.onImagesSelected(getImages());
            }
            return true;
        }
        // Other menu items are left to PhotoSelectionFragment.
        return super.onOptionsItemSelected(item);
    }

    public interface OnImagesSelectedListener {
        void onImagesSelected(ImageList images);

        /** Progress of the host's work in percent. */
        void onProgressUpdate(int progress);
    }
}
