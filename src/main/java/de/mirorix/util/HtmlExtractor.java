package de.mirorix.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import de.mirorix.content.AssetProvider;

/**
 * Reads form values out of a page. The page calls HtmlExtractor.submit(); then, for each key of
 * the extractor keys, the value (or text) of the element whose id the key maps to is collected into
 * one JSON object, which goes to the listener on the UI thread.
 */
public class HtmlExtractor extends HtmlLoader {

    private static final String INTERFACE_NAME = "HtmlExtractor";

    public HtmlExtractor(AssetProvider provider) {
        super(provider);
    }

    public void extract(final WebView webView, final Bundle extractorKeys, final ResultListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // JavaScript must be on for the page to call submit and for the script to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript interface methods run off the UI thread, and evaluateJavascript must run on
        // it, hence the post to the main looper.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void submit() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(buildScript(extractorKeys), new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String json) {
                                // json is the script's object as JSON text. An id without an
                                // element gives null for its key.
                                listener.onResultReceived(json);
                            }
                        });
                    }
                });
            }
        }, INTERFACE_NAME);
    }

    public void release(WebView webView) {
        // After this, pages can no longer call submit.
        webView.removeJavascriptInterface(INTERFACE_NAME);
    }

    static String buildScript(Bundle extractorKeys) {
        JSONObject ids = new JSONObject();
        try {
            // A JSONException ends the loop. Keys put before it are kept.
            for (String key : extractorKeys.keySet()) {
                ids.put(key, extractorKeys.getString(key));
            }
        } catch (org.json.JSONException e) {
            AppLog.warn(HtmlExtractor.class, e.getMessage());
        }
        // ids is embedded as a JavaScript object literal. Form fields give their value, and other
        // elements give their text.
        return "(function(ids){var r={};for(var k in ids){var e=document.getElementById(ids[k]);"
                + "r[k]=e?(e.value!==undefined?e.value:e.textContent):null;}return r;})(" + ids + ")";
    }
}
