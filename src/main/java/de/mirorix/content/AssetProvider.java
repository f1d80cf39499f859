package de.mirorix.content;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's bundled assets.
 */
public class AssetProvider {

    private final Context context;

    public AssetProvider(Context context) {
        this.context = context;
    }

    public InputStream openAsset(String path) throws IOException {
        return context.getAssets().open(path);
    }
}
