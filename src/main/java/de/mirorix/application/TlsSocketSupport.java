/*
 * Only on API level 17, HTTPS connections can be given a shared socket factory whose trust manager
 * checks certificate chains against the system store first and, if that rejects them, against a
 * key store holding one certificate parsed from a raw resource. The factory is built lazily and
 * kept in a static field for all later calls. The WebView client intercepts HTTPS page loads on
 * that level, fetches them itself through `HttpURLConnection` with the same factory, and hands the
 * response stream to the WebView. On other levels, or on any failure, it returns null so the
 * WebView loads the page itself.
 */
package de.mirorix.application;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.alpregio.Villach.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Support for TLS communication on Android 4.2 (API level 17) devices
 */
public class TlsSocketSupport
{
	/**
	 * Stays null after a failed build, so the next call tries to build it again.
	 */
	private static SSLSocketFactory sslSocketFactory;

	public static void applyTlsWorkaround(Context aContext, URLConnection aConnection)
	{
		// Must run before the connection connects, because the factory is only used when the
		// socket is created. On any other API level the connection is left untouched.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && aConnection instanceof HttpsURLConnection)
		{
			HttpsURLConnection httpsConnection = (HttpsURLConnection) aConnection;
			SSLSocketFactory factory = getSslSocketFactory(aContext);
			// A null factory keeps the platform default for this connection.
			if (factory != null)
			{
				httpsConnection.setSSLSocketFactory(factory);
			}
		}
	}

	private static SSLSocketFactory getSslSocketFactory(Context aContext)
	{
		if (sslSocketFactory == null)
		{
			try
			{
				KeyStore keyStore = loadCertificateStore(aContext);
				// If the certificate could not be loaded, the default context's factory is used,
				// and it is cached like the custom one.
				if (keyStore != null)
				{
					SSLContext context = SSLContext.getInstance("TLS");
					// Null key managers mean no client certificate is offered; a null random
					// source selects the default one.
					context.init(null, new TrustManager[] { new CombinedTrustManager(keyStore) }, null);
					sslSocketFactory = context.getSocketFactory();
				}
				else
				{
					sslSocketFactory = SSLContext.getDefault().getSocketFactory();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return sslSocketFactory;
	}

	private static KeyStore loadCertificateStore(Context aContext)
	{
		KeyStore keyStore = null;

		try
		{
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream certificateStream = openCertificateStream(aContext);
			Certificate caCertificate = certificateFactory.generateCertificate(certificateStream);
			String keyStoreType = KeyStore.getDefaultType();
			keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null initializes an empty in-memory store, which must happen before an
			// entry can be added.
			keyStore.load(null, null);
			// The single parsed certificate is stored as a trusted entry under the alias "ca".
			keyStore.setCertificateEntry("ca", caCertificate);
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Null when any step above failed; the caller treats null as "use the default context".
		return keyStore;
	}

	private static InputStream openCertificateStream(Context aContext)
	{
		return aContext.getResources().openRawResource(R.raw.oa);
	}

	public static class PinnedWebViewClient extends WebViewClient
	{
		private Context appContext;

		public PinnedWebViewClient(Context aContext)
		{
			this.appContext = aContext;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// The string variant serves API levels that lack the request object; both variants go
			// through the same loader.
			return loadPinnedResponse(url);
		}

		@Override
		@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest aWebResource)
		{
			return loadPinnedResponse(aWebResource.getUrl().toString());
		}

		private WebResourceResponse loadPinnedResponse(String aUrl)
		{
			// Null tells the WebView to load the URL itself; that is the result for other API
			// levels, non-HTTPS URLs, malformed URLs, non-200 responses and I/O errors.
			WebResourceResponse response = null;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && aUrl.startsWith("https://"))
			{
				URL url = null;
				try
				{
					url = new URL(aUrl);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					return null;
				}

				HttpURLConnection urlConnection = null;
				try
				{
					urlConnection = (HttpURLConnection) url.openConnection();
					TlsSocketSupport.applyTlsWorkaround(appContext, urlConnection);
					// `getResponseCode` opens the connection, so the workaround call just above
					// must come before it.
					if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						return null;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}

				try
				{
					String mimeType = urlConnection.getContentType();
					String encoding = urlConnection.getContentEncoding();
					if (mimeType != null && mimeType.contains(";"))
					{
						// Keeps only the bare MIME type, e.g. "text/html; charset=utf-8" becomes
						// "text/html".
						mimeType = mimeType.substring(0, mimeType.indexOf(";"));
					}
					if (encoding == null)
					{
						encoding = "UTF-8";
					}
					// The WebView reads the open input stream, so the connection is not
					// disconnected on this path.
					response = new WebResourceResponse(mimeType, encoding, urlConnection.getInputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
					urlConnection.disconnect();
				}
			}
			return response;
		}
	}

	/**
	 * Combines two trust managers: the system one is asked first and the local one only on
	 * rejection. The accepted issuers are the union of both.
	 */
	private static class CombinedTrustManager implements X509TrustManager
	{
		private X509TrustManager systemTrustManager;
		private X509TrustManager localTrustManager;

		private X509Certificate[] acceptedIssuers;

		public CombinedTrustManager(KeyStore aLocalKeyStore)
		{
			TrustManagerFactory tmf = null;
			try
			{
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

				// A null key store initializes the factory with the platform's default trusted
				// certificates.
				tmf.init((KeyStore) null);
				systemTrustManager = findX509TrustManager(tmf);
				if (systemTrustManager == null)
				{
					// This exception and the `RuntimeException` below escape the constructor;
					// `getSslSocketFactory` catches them and leaves the factory null.
					throw new IllegalStateException("Couldn't find X509TrustManager(default)");
				}

				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

				tmf.init(aLocalKeyStore);
				localTrustManager = findX509TrustManager(tmf);
				if (localTrustManager == null)
				{
					throw new IllegalStateException("Couldn't find X509TrustManager(local)");
				}

				X509Certificate[] systemTrustedCerts = systemTrustManager.getAcceptedIssuers();
				X509Certificate[] localTrustedCerts = localTrustManager.getAcceptedIssuers();

				// System issuers come first, then local ones; the array length is the sum of both
				// counts.
				acceptedIssuers = new X509Certificate[systemTrustedCerts.length + localTrustedCerts.length];
				System.arraycopy(systemTrustedCerts, 0, acceptedIssuers, 0, systemTrustedCerts.length);
				System.arraycopy(
					localTrustedCerts, 0, acceptedIssuers, systemTrustedCerts.length, localTrustedCerts.length);
			}
			catch (GeneralSecurityException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] aChain, String aAuthType) throws CertificateException
		{
			try
			{
				systemTrustManager.checkClientTrusted(aChain, aAuthType);
			}
			catch (CertificateException e)
			{
				Log.d(this.getClass().getName(), "checkClientTrusted failed...using local keystore");
				// If the local check also fails, its exception propagates and the chain is
				// rejected; the system manager's exception is discarded.
				localTrustManager.checkClientTrusted(aChain, aAuthType);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] aChain, String aAuthType) throws CertificateException
		{
			try
			{
				systemTrustManager.checkServerTrusted(aChain, aAuthType);
			}
			catch (CertificateException e)
			{
				Log.d(this.getClass().getName(), "checkServerTrusted failed...using local keystore");
				localTrustManager.checkServerTrusted(aChain, aAuthType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return acceptedIssuers;
		}

		private X509TrustManager findX509TrustManager(TrustManagerFactory aFactory)
		{
			X509TrustManager trustManager = null;

			// Returns the first X509 trust manager the factory lists, or null if there is none.
			TrustManager tms[] = aFactory.getTrustManagers();
			for (TrustManager tm : tms)
			{
				if (tm instanceof X509TrustManager)
				{
					trustManager = (X509TrustManager) tm;
					break;
				}
			}

			return trustManager;
		}
	}
}
