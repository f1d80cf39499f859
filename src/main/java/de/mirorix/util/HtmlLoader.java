package de.mirorix.util;

import de.mirorix.content.AssetProvider;

/**
 * Loads the HTML pages of a web view from the app's assets.
 */
public class HtmlLoader {

    /** Receives data that a page hands back, as JSON. */
    public interface ResultListener {
        /**
         * Called on the UI thread by HtmlExtractor.
         */
        void onResultReceived(String jsonData);
    }

    private final AssetProvider provider;

    public HtmlLoader(AssetProvider provider) {
        this.provider = provider;
    }
}
