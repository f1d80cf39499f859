package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import de.mirorix.fragments.AssetHtmlFragment;
import de.mirorix.application.BackgroundWork;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the asset page has been handed to the web view. */
    private static ShadowWebView.LoadDataWithBaseURL awaitPage(WebView webView) throws Exception {
        // Polls until the shadow WebView records a loadDataWithBaseURL call, then returns that
        // call's base URL and data.
        BackgroundWork.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void assetUrlShowsTheBundledPage() throws Exception {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("url", "file://impressum.html")
                .putExtra("headerText", "Impressum");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        AssetHtmlFragment fragment = activity.findFragment(AssetHtmlFragment.class);
        // The fragment's WebView is the first child of its root view.
        ShadowWebView.LoadDataWithBaseURL page = awaitPage((WebView) ((ViewGroup) fragment.getView()).getChildAt(0));

        // With the asset folder as base URL, relative links in the page resolve to bundled files.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<h1>Impressum</h1>"));
        assertEquals("Impressum", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void webUrlIsLoadedAndTheBarHiddenOnRequest() {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("url", "https://www.villach.example/wandern")
                .putExtra("hideNavigationBar", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // For a web URL the WebView is the first child of the content view, with no fragment in
        // between.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.villach.example/wandern", shadowOf(webView).getLastLoadedUrl());
        assertTrue(!activity.getSupportActionBar().isShowing());
    }

    @Test
    public void fragmentDisplayShowsTheNamedFragmentWithItsArguments() throws Exception {
        Bundle args = new Bundle();
        args.putString("assetPath", "Privacy.html");
        Intent intent = new Intent(context, FragmentDisplayActivity.class)
                .putExtra("actionbar_title", "Datenschutz")
                .putExtra("fragment_class", AssetHtmlFragment.class.getName())
                .putExtra("fragment_bundle", args);
        FragmentDisplayActivity activity = Robolectric.buildActivity(FragmentDisplayActivity.class, intent).setup().get();

        // The fragment is added under the tag "content".
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(fragment instanceof AssetHtmlFragment);
        // The heading comes from the Privacy.html asset named in the bundle's "assetPath".
        assertTrue(awaitPage((WebView) ((ViewGroup) fragment.getView()).getChildAt(0)).data.contains("<h1>Datenschutz</h1>"));
        assertEquals("Datenschutz", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void fragmentDisplayWithoutBundleHandsOnTheExtras() {
        Intent intent = new Intent(context, FragmentDisplayActivity.class)
                .putExtra("fragment_class", AssetHtmlFragment.class.getName())
                .putExtra("assetPath", "Acknowledgements.html");
        FragmentDisplayActivity activity = Robolectric.buildActivity(FragmentDisplayActivity.class, intent).setup().get();

        // Without "fragment_bundle", the intent's own extras become the fragment's arguments.
        assertEquals("Acknowledgements.html", activity.findFragment(AssetHtmlFragment.class).getArguments().getString("assetPath"));
    }
}
