/*
 * Subclasses supply the base URL. execute checks connectivity, resolves the URL, runs one
 * HttpRequest with the request's method and body, and wraps the code and body in an ApiResponse.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.application.AppConfig;
import de.mirorix.application.FlavorConfig;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.framework.HttpRequest;

/**
 * Sends ApiRequests to one server; relative request URLs are resolved against getBaseUrl().
 */
public abstract class ApiClient {

  private final Context context;

  public ApiClient(Context context) {
    // Keeping the application context when there is one means a client does not hold on to an
    // activity.
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  protected Context getContext() {
    return context;
  }

  protected abstract String getBaseUrl();

  public AppConfig getSettings() {
    return FlavorConfig.getObjectSettings();
  }

  protected String resolve(String url) {
    if (url.startsWith("http://") || url.startsWith("https://")) {
      return url;
    }
    // The base URL has to end with a slash, and a single leading slash of url is dropped; base
    // "B/" with "/tours" gives "B/tours".
    return getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
  }

  /**
   * Never null; without a network the response has code 0.
   */
  public ApiResponse execute(ApiRequest request) {
    if (!ConnectivityUtil.isOnline(context)) {
      // Code 0 marks the offline case, and no request is sent.
      return new ApiResponse(0, null);
    }
    String url = resolve(request.getUrl());
    HttpRequest http = new HttpRequest(context);
    String method = request.getMethod();
    // Any method other than POST, PUT or HEAD, including null, is sent as GET.
    if ("POST".equals(method)) {
      if (request.getBody() != null) {
        http.postJson(url, request.getBody());
      } else {
        http.post(url);
      }
    } else if ("PUT".equals(method)) {
      if (request.getBody() != null) {
        http.putJson(url, request.getBody());
      } else {
        http.put(url);
      }
    } else if ("HEAD".equals(method)) {
      http.head(url);
    } else {
      http.get(url);
    }
    // The code is read before the body; for HEAD no body is read at all.
    int code = http.getResponseCode();
    String body = "HEAD".equals(method) ? null : http.execute();
    http.disconnect();
    return new ApiResponse(code, body);
  }
}
