package de.mirorix.api;

/**
 * What went wrong with a request, and the server's message about it.
 */
public class ApiError {

  public enum ErrorType {
    /**
     * The order follows the checks in ApiResponse.getError; SUCCESS means the body parsed as a
     * JSON object.
     */
    SUCCESS, EMPTY_RESULT, NO_VALID_RESULT, INTERNAL_ERROR, INVALID_HTTP, NO_NETWORK
  }

  private final ErrorType type;
  private final String message;

  public ApiError(ErrorType type, String message) {
    this.type = type;
    this.message = message;
  }

  public ErrorType getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }
}
