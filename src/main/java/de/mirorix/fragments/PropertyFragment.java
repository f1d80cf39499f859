/*
 * Loads image license data as a Property in the background through PlatformDataLoader and relays
 * the load callbacks to the host activity, which must implement PropertyListener. The fragment is
 * retained, so its task runner and cached result survive activity recreation. On each attach it
 * reattaches the runner and either starts a load or redelivers the cached result. On detach it
 * clears the listener, so callbacks that arrive while detached reach no activity, though a result
 * is still cached.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.framework.AsyncTaskRunner;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.PropertyListener;
import de.mirorix.objects.Property;
import de.mirorix.platform.PlatformDataLoader;

public class PropertyFragment extends Fragment implements PropertyListener<Property> {

    private PropertyListener<Property> listener;
    private AsyncTaskRunner<Void, Property> loadTask;
    private Property property;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps loadTask and property across recreation, so a running load
        // is not restarted.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only PropertyListener itself is checked at runtime; the type argument is not
            // verified by this cast.
            listener = (PropertyListener<Property>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditImageBackendFragmentListener");
        }

        // The runner is reattached before loadProperty so a task still running reports back to
        // this fragment.
        getLoadTask().attach(this);
        loadProperty();
    }

    @Override
    public void onDetach() {
        listener = null;
        getLoadTask().detach();
        super.onDetach();
    }

    private void loadProperty() {
        // A load starts only while nothing is cached; otherwise the cached result is delivered
        // straight to the new listener.
        if (property == null) {
            getLoadTask().setTask(new BackgroundTask<Void, Void, Property>() {
                @Override
                protected Property doInBackground(Void... params) {
                    return fetchProperty(params);
                }

                protected Property fetchProperty(Void... params) {
                    return new PlatformDataLoader(getContext()).loadImageLicenses();
                }
            });
            getLoadTask().execute(this, new Void[0]);
        } else {
            if (listener != null) {
                listener.onLoadSucceeded(property);
            }
        }
    }

    /**
     * Creates the runner lazily, once per retained instance.
     */
    private AsyncTaskRunner<Void, Property> getLoadTask() {
        if (loadTask == null) {
            loadTask = new AsyncTaskRunner<Void, Property>();
        }
        return loadTask;
    }

    @Override
    public void onLoadStarted() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public void onLoadFailed() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onLoadSucceeded(Property result) {
        // The result is cached even when no listener is attached, so the next attach delivers it
        // without a reload.
        property = result;
        if (listener != null) {
            listener.onLoadSucceeded(result);
        }
    }

    @Override
    public void onLoadFinished() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }
}
