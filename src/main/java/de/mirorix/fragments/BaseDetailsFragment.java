package de.mirorix.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.mirorix.loaders.DetailLoader;
import de.mirorix.objects.DetailedTourOrPoi;

/**
 * A details page of an object: the subclass's loader fills a WebView, a progress bar shows until
 * the page is there. The view is a FrameLayout holding both.
 */
public abstract class BaseDetailsFragment extends BaseFragment {

    private DetailedTourOrPoi item;
    private WebView webView;
    private ProgressBar progressBar;

    /** Null when there is nothing to show for the item. */
    protected abstract DetailLoader createLoader(Object param);

    /**
     * The progress bar is added after the WebView, so the FrameLayout draws it on top until the
     * page is finished.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // progressBar is assigned further down, but this only runs once a page has loaded,
                // and by then it is set.
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar = new ProgressBar(getActivity());
        frame.addView(webView);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // a new view shows no item yet
        item = null;
        return frame;
    }

    protected boolean hasItem() {
        return item != null;
    }

    protected DetailedTourOrPoi getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    protected void loadItem(DetailedTourOrPoi item) {
        this.item = item;
        DetailLoader loader = createLoader(item);
        // With no loader, or no view yet, the bar is hidden so it does not spin forever. The item
        // is still recorded.
        if (loader != null && webView != null) {
            loader.load(item, webView);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Loads the item unless it is the one shown. */
    protected void showItem(DetailedTourOrPoi item) {
        // This compares references, not equals(), so an equal but new object loads again. After a
        // new view, item is null, so any item loads.
        if (this.item != item) {
            loadItem(item);
        }
    }
}
