/*
 * Shows the general terms in a WebView and reports acceptance to the host activity. At first only
 * the progress indicator is visible. A background task then checks the HTTP status of the terms
 * page, and the WebView loads the page only when that status is 200. A failed check or a WebView
 * error sets loadFailed. Both paths end in updateViews, which hides the progress indicator and
 * shows either the page with its accept button or the error text. The host must implement
 * TermsAcceptedListener to receive clicks; it is bound in onAttach and cleared in onDetach.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.TlsSocketSupport;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.util.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GeneralTermsFragment extends Fragment {

  private TermsAcceptedListener listener;

  private View progressView;
  private View confirmButton;
  private View errorText;

  /**
   * Set by the status check or by the WebView error callback and never reset; updateViews reads it
   * to choose between the page and the error text.
   */
  private boolean loadFailed;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_general_terms, container, false);

    progressView = root.findViewById(R.id.general_terms_progress);
    progressView.setVisibility(View.VISIBLE);

    confirmButton = root.findViewById(R.id.confirm_button);
    confirmButton.setVisibility(View.GONE);

    errorText = root.findViewById(R.id.general_terms_error_text);
    errorText.setVisibility(View.GONE);

    WebView webView = (WebView) root.findViewById(R.id.general_terms_webview);
    webView.setWebViewClient(new TermsWebViewClient(getActivity()));
    // A click on the accept button or on the WebView counts as acceptance and goes to the attached
    // listener, if there is one.
    View.OnClickListener acceptListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onTermsAccepted();
        }
      }
    };
    webView.setOnClickListener(acceptListener);
    confirmButton.setOnClickListener(acceptListener);

    // The status check runs before any load, so an unreachable or non-200 page leads to the error
    // text and the WebView never loads it.
    new TermsLoadTask(webView, getTermsUrl()).execute();

    return root;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // If the host does not implement the interface, only an error is logged; listener stays null
    // and clicks do nothing.
    if (context instanceof TermsAcceptedListener) {
      listener = (TermsAcceptedListener) context;
    } else {
      AppLog.error(getClass(), context.getClass().toString() + " does not implement IGeneralTermsAcceptedListener");
    }
  }

  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  /**
   * Picks the German page when the content language is exactly "de" and the English page for any
   * other value.
   */
  private String getTermsUrl() {
    return FlavorConfig.getObjectSettings().getContentLanguage().equals("de") ?
           "https://www.trailguide.example/mobile/de/agb.html" :
           "https://www.trailguide.example/mobile/en/agb.html";
  }

  private void updateViews(WebView webView) {
    progressView.setVisibility(View.GONE);

    // Accept button
    if (getArguments() == null || !getArguments().getBoolean("key_hide_accept", false)) {
      confirmButton.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
    }

    // Error message
    errorText.setVisibility(loadFailed ? View.VISIBLE : View.GONE);

    // WebView
    if (webView != null) {
      webView.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
    }
  }

  private class TermsWebViewClient extends TlsSocketSupport.PinnedWebViewClient {

    public TermsWebViewClient(Context context) {
      super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      AppLog.debug(getClass(), "loading " + url);

      // Any http or https link clicked inside the terms page opens in an external app through
      // ACTION_VIEW instead of navigating the WebView.
      if (url.startsWith("http://") || url.startsWith("https://")) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      } else if (url.startsWith("mailto:")) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

        // Mail links start only if some activity can handle SENDTO; otherwise a long toast is
        // shown.
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
          startActivity(intent);
        } else {
          Toast.makeText(getContext(), R.string.Keine_App_zum_Versenden_von_Emails_gefunden_, Toast.LENGTH_LONG).show();
        }
      }

      // Returning true for every URL, including schemes not handled above, keeps the WebView on
      // the page it loaded.
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      AppLog.debug(getClass(), "page started " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      AppLog.debug(getClass(), "received error " + errorCode + ": " + description);
      // Marks the load as failed, so updateViews replaces the WebView with the error text.
      loadFailed = true;
      updateViews(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      AppLog.debug(getClass(), "page finished " + url);
      updateViews(view);
    }

  }

  private class TermsLoadTask extends BackgroundTask<Void, Void, Integer> {

    private WebView webView;
    private String url;

    public TermsLoadTask(WebView webView, String url) {
      this.webView = webView;
      this.url = url;
    }

    @Override
    protected Integer doInBackground(Void... params) {

      // A malformed URL leaves url null and the status at HTTP_INTERNAL_ERROR, which onPostExecute
      // treats like any other non-200 result.
      URL url = null;
      try {
        url = new URL(this.url);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      HttpURLConnection urlConnection = null;
      int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
      if (url != null) {
        try {
          urlConnection = (HttpURLConnection) url.openConnection();
          // Applied before getResponseCode, which is the call that sends the request.
          TlsSocketSupport.applyTlsWorkaround(getContext(), urlConnection);
          statusCode = urlConnection.getResponseCode();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      return statusCode;
    }

    @Override
    protected void onPostExecute(Integer status) {
      super.onPostExecute(status);
      // Only an exact 200 loads the page; on that path updateViews runs later from the WebView
      // client's callbacks.
      if (status != null && status == HttpURLConnection.HTTP_OK) {
        webView.loadUrl(url);
      } else {
        loadFailed = true;
        updateViews(webView);
      }
    }

  }

  /**
   * Implemented by the host activity; onTermsAccepted fires on each click of the button or the
   * WebView.
   */
  public interface TermsAcceptedListener {

    void onTermsAccepted();
  }

}
