package de.mirorix.community;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;

/**
 * Turns an error of a community request into the message to show: a known server text gives its
 * own message, anything else the one of its error type (the general one of the kind of request
 * for a type without its own).
 */
public class ErrorMapper {

	public enum ErrorKind {
		LOGIN, REGISTER, PASSWORD, PROFILE, NEW_COMMENT, NEW_CONDITION
	}

	public static AuthResult map(ErrorKind kind, ApiError error) {
		String text = error != null ? error.getMessage() : null;
		if (text != null) {
			for (AuthResult.AuthError authError : AuthResult.AuthError.values()) {
				// NONE is skipped so that no server text maps to "no error"; the text is matched
				// ignoring case.
				if (authError != AuthResult.AuthError.NONE && authError.getMessage().equalsIgnoreCase(text)) {
					return new AuthResult(authError);
				}
			}
		}
		// A null error counts as an internal error.
		ApiError.ErrorType type = error != null ? error.getType() : ApiError.ErrorType.INTERNAL_ERROR;
		// Only LOGIN has its own general message; every other kind shares one.
		return new AuthResult(type, 0, kind == ErrorKind.LOGIN
				? R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung
				: R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
	}
}
