package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.bundles.LoginData;
import de.mirorix.framework.IView;

/**
 * The community screen as its fragments and the CommunityHost see it.
 */
public interface CommunityHostView extends IView {

	void showRegister();

	void showLogin();

	void saveFormData(Bundle formData);

	void register(Bundle formData);

	void showTerms();

	void acceptTerms();

	void showRegisterDone();

	/** Shows the form that requests a new password by mail. */
	void showForgotPassword();

	void resetPassword(String mail);

	void setNewPassword(Bundle formData);

	void clearPassword();

	void returnToLogin();

	void setLoginData(LoginData loginData);

	void login(LoginData loginData);

	void checkLogin(LoginData loginData);

	void showLoginAsRoot();

	void resendActivation();

	void onLoginDone();

	void openActivity(Intent intent);
}
