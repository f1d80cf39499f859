/*
 * Chooses between an asset page shown in an AssetHtmlFragment and any other url loaded in a
 * WebView built in code. Intents received through IntentHandler are passed on to
 * startActivitySafely.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import de.mirorix.application.TlsSocketSupport;
import de.mirorix.fragments.AssetHtmlFragment;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.util.IntentHandler;

/**
 * Shows the web page of the extra "url": "file://X" and "file-newcontroller://X" show the asset
 * X, any other url is loaded in a web view.
 */
public class WebViewActivity extends BaseActivity implements IntentHandler.IntentListener
{
	private static final String[] ASSET_SCHEMES = {"file-newcontroller://", "file://"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String header = NavigationExtras.getHeaderText(this);
		if (header != null)
		{
			setActionBarTitle(header);
		}
		ActionBar actionBar = getSupportActionBar();
		// Hidden only when the caller asks for it and an action bar exists.
		if (actionBar != null && getIntent().getBooleanExtra("hideNavigationBar", false))
		{
			actionBar.hide();
		}

		String url = getIntent().getStringExtra("url");
		String assetPath = getAssetPath(url);
		if (assetPath != null)
		{
			// Only on a fresh start, so a re-created activity keeps the restored fragment.
			if (savedInstanceState == null)
			{
				AssetHtmlFragment fragment = new AssetHtmlFragment();
				Bundle args = new Bundle();
				args.putString("assetPath", assetPath);
				fragment.setArguments(args);
				setContentFragment(fragment);
			}
		}
		else
		{
			// The web view is created and loadUrl is called in every onCreate, so a re-created
			// activity loads the url again.
			WebView webView = new WebView(this);
			webView.setWebViewClient(new TlsSocketSupport.PinnedWebViewClient(this));
			setContentView(webView);
			webView.loadUrl(url);
		}
	}

	private static String getAssetPath(String url)
	{
		for (String scheme : ASSET_SCHEMES)
		{
			if (url.startsWith(scheme))
			{
				return url.substring(scheme.length());
			}
		}
		return null;
	}

	@Override
	public void onIntentReceived(Intent intent)
	{
		NavigationExtras.startActivitySafely(this, intent);
	}
}
