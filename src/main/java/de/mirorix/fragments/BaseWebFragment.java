/*
 * Shows a full-size WebView with a centered progress bar over it. onCreateView builds both and
 * installs a pinned web client, which routes link taps and hides the bar when a page finishes. It
 * then makes the subclass's HTML loader with an asset provider. Subclasses reach the web view and
 * loader through the getters and switch the bar with setLoading.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.mirorix.application.TlsSocketSupport;
import de.mirorix.content.AssetProvider;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.util.HtmlLoader;
import de.mirorix.util.IntentHandler;

/**
 * A web page with a progress indicator until it is loaded. Links to pages of the app's assets
 * open in place; any other link is handed on as an intent.
 */
public abstract class BaseWebFragment extends Fragment implements HtmlLoader.ResultListener
{
	private WebView webView;
	private ProgressBar progressBar;
	private HtmlLoader extractor;

	protected abstract HtmlLoader createLoader(AssetProvider provider);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout root = new FrameLayout(getContext());
		webView = new WebView(getContext());
		webView.setWebViewClient(new TlsSocketSupport.PinnedWebViewClient(getContext())
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A file: URL returns false, so the WebView loads it itself; a link with any other
				// scheme becomes a view intent.
				if (url.startsWith("file:"))
				{
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// A subclass that implements the intent listener handles the intent itself;
				// otherwise the navigation helper starts it with this fragment.
				if (BaseWebFragment.this instanceof IntentHandler.IntentListener)
				{
					((IntentHandler.IntentListener) BaseWebFragment.this).onIntentReceived(intent);
				}
				else
				{
					NavigationExtras.startFragmentActivity(BaseWebFragment.this, intent);
				}
				// Returning true keeps the WebView from loading the URL.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				setLoading(false);
			}
		});
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getContext());
		root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		extractor = createLoader(new AssetProvider(getContext()));
		return root;
	}

	protected HtmlLoader getExtractor()
	{
		return extractor;
	}

	protected WebView getWebView()
	{
		return webView;
	}

	protected void setLoading(boolean loading)
	{
		// Only valid after onCreateView has made the progress bar.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResultReceived(String jsonData)
	{
	}
}
