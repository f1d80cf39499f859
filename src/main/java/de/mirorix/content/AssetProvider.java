package de.mirorix.content;

import android.content.Context;

/**
 * The app's bundled assets, as handed to the page loaders.
 */
public class AssetProvider {

    private final Context context;

    public AssetProvider(Context context) {
        // Kept as given, not replaced by the application context.
        this.context = context;
    }
}
