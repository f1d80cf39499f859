/*
 * Pairs an authentication outcome with the string resource id the screen should show. A result is
 * built either from an AuthError constant, which carries its own resource id, or from an API error
 * type, which the switch maps to a generic resource or to ids the caller passes in.
 * getErrorMessage returns the server text of the stored constant.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;

public class AuthResult {

  /**
   * Each constant pairs a server message text with a string resource id, and several constants
   * share one resource, e.g. every wrong-email case.
   */
  public enum AuthError {

    /**
     * NONE has message id 0, so an AuthResult built from NONE reports resource id 0.
     */
    NONE("", 0),
    RESET_WRONG_EMAIL_MISSPELLED("username unkown", R.string.Die_Emailadresse_ist_falsch),
    RESET_WRONG_EMAIL("username unknown", R.string.Die_Emailadresse_ist_falsch),
    RESET_INVALID_HASH_KEY("hashkey invalid", R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden),
    LOGIN_WRONG_EMAIL("sth went wrong", R.string.Die_Emailadresse_ist_falsch),
    BAD_SECRET("bad secret", R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung),
    ACCESS_LOCKED("user not active - accept tos", R.string.Account_nicht_aktiviert),
    ALREADY_REGISTERED("email in use", R.string.Diese_EMail_ist_bereits_in_der_zendelix_Community_registriert_),
    WRONG_EMAIL("wrong email", R.string.Die_Emailadresse_ist_falsch),
    WRONG_PASSWORD("wrong password", R.string.Das_Passwort_ist_falsch);

    private String message;
    private int messageId;

    AuthError(String message, int messageId) {
      this.message = message;
      this.messageId = messageId;
    }

    public String getMessage() {
      return message;
    }

    public int getMessageId() {
      return messageId;
    }
  }

  private int messageId;
  private AuthError error;

  public AuthResult(AuthError error) {
    this.error = error;
    this.messageId = error.getMessageId();
  }

  /**
   * The switch picks a message by error type; types not listed get communityErrorId.
   */
  public AuthResult(ApiError.ErrorType errorType, int successId, int communityErrorId) {
    // This path always stores NONE, so getErrorMessage returns the text of NONE whatever errorType
    // was.
    error = AuthError.NONE;

    switch (errorType) {
      case SUCCESS:
        messageId = successId;
        break;

      case EMPTY_RESULT:
      case NO_VALID_RESULT:
      case INTERNAL_ERROR:
        messageId = R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_;
        break;

      case INVALID_HTTP:
        messageId = R.string.Es_gab_ein_technisches_Problem;
        break;

      case NO_NETWORK:
        messageId = R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_;
        break;

      // Any type other than the five listed, for example an authorization failure, gets the
      // caller's communityErrorId.
      default:
        messageId = communityErrorId;
        break;
    }
  }

  public int getMessageId() {
    return messageId;
  }

  public AuthError getError() {
    return error;
  }

  /**
   * getError is never null here: the first constructor dereferences its argument and the second
   * sets NONE.
   */
  public String getErrorMessage() {
    return getError().getMessage();
  }
}
