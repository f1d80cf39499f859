/*
 * Shows an HTML asset in the inherited WebView. On every resume it reads "assetPath" from the
 * arguments, loads the file on an AsyncTask, and passes the text to loadDataWithBaseURL with the
 * asset root as base, so relative references resolve against the assets. When the arguments hold
 * an "extractorKeys" bundle, the HtmlExtractor created through createLoader is run on the WebView
 * with this fragment as result listener, and it is released again in onPause. Extraction results
 * and intents are passed on to the activity only if it implements the matching interface.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.mirorix.content.AssetProvider;
import de.mirorix.util.HtmlAssets;
import de.mirorix.util.HtmlExtractor;
import de.mirorix.util.HtmlLoader;
import de.mirorix.util.IntentHandler.IntentListener;

/**
 * Loads an HTML asset in the background and displays it in the WebView.
 */
public class AssetHtmlFragment extends BaseWebFragment implements IntentListener {
    private HtmlLoader.ResultListener listener;
    private IntentListener routeListener;

    @Override
    protected HtmlLoader createLoader(AssetProvider provider) {
        // Delegates so subclasses can override createExtractor; the casts in onResume and onPause
        // expect the loader to be an HtmlExtractor.
        return createExtractor(provider);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the page is reloaded each time the fragment returns to the
        // foreground.
        loadAsset(getArguments().getString("assetPath"));
        if (getArguments().containsKey("extractorKeys")) {
            ((HtmlExtractor) getExtractor()).extract(getWebView(),
                    getArguments().getBundle("extractorKeys"),
                    this);
        }
    }

    @Override
    public void onPause() {
        if (getExtractor() != null) {
            ((HtmlExtractor) getExtractor()).release(getWebView());
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are optional; an activity without them just doesn't receive the forwarded
        // calls.
        if (context instanceof HtmlLoader.ResultListener) {
            this.listener = (HtmlLoader.ResultListener) context;
        }
        if (context instanceof IntentListener) {
            this.routeListener = (IntentListener) context;
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        this.routeListener = null;
        super.onDetach();
    }

    @Override
    public void onResultReceived(String jsonData) {
        if (listener != null) {
            listener.onResultReceived(jsonData);
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (routeListener != null) {
            routeListener.onIntentReceived(intent);
        }
    }

    protected HtmlExtractor createExtractor(AssetProvider provider) {
        return new HtmlExtractor(provider);
    }

    private void loadAsset(final String assetPath) {
        // The application context is captured up front, so the background load does not touch the
        // activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return loadHtml(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onHtmlLoaded(result);
            }

            protected String loadHtml(String... params) {
                String file = params[0];
                // Splits at the last slash: "html/info/page.html" gives fileName "page.html" and
                // folder "html/info". A path without a slash yields the whole path as fileName,
                // and folder stays equal to the path.
                String fileName = file.substring(file.lastIndexOf("/") + 1);
                String folder = file.replace("/" + fileName, "");
                return HtmlAssets.load(context, folder, fileName);
            }

            protected void onHtmlLoaded(String result) {
                // The fragment may be detached or the activity finishing by the time loading
                // completes; then the result is dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (result != null) {
                        // assetPath is passed as the history URL of the loaded page.
                        getWebView().loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", assetPath);
                    } else {
                        setLoading(false);
                    }
                }
            }
        }.execute(assetPath);
    }
}
