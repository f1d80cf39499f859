package de.mirorix.api;

import org.json.JSONObject;

/**
 * One request to the API: verb, URL (relative to the client's base URL, or absolute) and an
 * optional JSON body. The URL doubles as the request's cache key.
 */
public class ApiRequest {

  private final String method;
  private final String url;
  private final JSONObject body;

  /**
   * The body is null for the requests built without one.
   */
  private ApiRequest(String method, String url, JSONObject body) {
    this.method = method;
    this.url = url;
    this.body = body;
  }

  /**
   * Same as get.
   */
  public static ApiRequest create(String url) {
    return get(url);
  }

  public static ApiRequest get(String url) {
    return new ApiRequest("GET", url, null);
  }

  public static ApiRequest post(String url) {
    return new ApiRequest("POST", url, null);
  }

  public static ApiRequest post(String url, JSONObject body) {
    return new ApiRequest("POST", url, body);
  }

  public static ApiRequest put(String url, JSONObject body) {
    return new ApiRequest("PUT", url, body);
  }

  public static ApiRequest head(String url) {
    return new ApiRequest("HEAD", url, null);
  }

  public String getMethod() {
    return method;
  }

  public String getUrl() {
    return url;
  }

  public JSONObject getBody() {
    return body;
  }

  /**
   * Requests of the same URL share a key whatever their method or body.
   */
  public String getKey() {
    return url;
  }
}
