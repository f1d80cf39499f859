/*
 * Holds an HTTP status code and a body, and reads JSON from the body on demand. Each JSON accessor
 * parses the body again through toJson, which yields a value only when the body's top-level value
 * is a JSON object. getError sorts the answer in a fixed order of checks.
 */
package de.mirorix.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Status code and body of an answer; code 0 means the server was not reached.
 */
public class ApiResponse {

  private final int code;
  private final String body;

  public ApiResponse(int code, String body) {
    this.code = code;
    this.body = body;
  }

  public int getCode() {
    return code;
  }

  public boolean isSuccess() {
    // Any 2xx code counts, for example 204; 0 and 304 do not.
    return code >= 200 && code < 300;
  }

  public boolean hasBody() {
    return body != null && body.trim().length() > 0;
  }

  public String getBody() {
    return body;
  }

  public boolean hasData() {
    return isSuccess() && getData() != null;
  }

  /**
   * The body's member "data": a string as it is, an object or array as JSON text; null if absent.
   */
  public String getData() {
    JSONObject json = toJson();
    if (json == null || json.isNull("data")) {
      return null;
    }
    Object data = json.opt("data");
    return data != null ? data.toString() : null;
  }

  public String getErrorMessage() {
    JSONObject json = toJson();
    String message = json != null ? json.optString("message", null) : null;
    // Example: a 404 whose body has no "message" member gives "HTTP 404".
    return message != null ? message : "HTTP " + code;
  }

  public ApiError getError() {
    // Checks run in order: not reached, non-2xx code, blank body, body that is not a JSON object,
    // and only then SUCCESS. Code 0 is therefore NO_NETWORK, never INVALID_HTTP, and the message
    // is added in every case.
    ApiError.ErrorType type;
    if (code == 0) {
      type = ApiError.ErrorType.NO_NETWORK;
    } else if (!isSuccess()) {
      type = ApiError.ErrorType.INVALID_HTTP;
    } else if (!hasBody()) {
      type = ApiError.ErrorType.EMPTY_RESULT;
    } else if (toJson() == null) {
      type = ApiError.ErrorType.NO_VALID_RESULT;
    } else {
      type = ApiError.ErrorType.SUCCESS;
    }
    return new ApiError(type, getErrorMessage());
  }

  private JSONObject toJson() {
    if (hasBody()) {
      try {
        // nextValue reads only the first value, so a top-level array or string makes this return
        // null.
        Object value = new JSONTokener(body).nextValue();
        if (value instanceof JSONObject) {
          return (JSONObject) value;
        }
      } catch (JSONException e) {
        // not JSON
      }
    }
    return null;
  }
}
