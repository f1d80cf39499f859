/*
 * Sends the community screen's requests and reports their outcome to the CommunityHostView
 * attached in attachView. Each request method first replaces the inherited callback and then
 * starts a task from newTask(). Errors are turned into messages by ErrorMapper, using the error
 * kind given to each Callback. A successful login or stored-login check does not finish at once:
 * afterLogin loads the current user in the background and shows the terms screen when they are not
 * accepted yet, else reports the login as done.
 */
package de.mirorix.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiTask;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.LoginData;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.navigation.CommunityLinkHandler;

/**
 * Retained fragment without a view that sends the requests of the community screen (login,
 * registration, passwords, terms) and tells the screen the outcome; the retained task handling is
 * the one of {@link ConditionSubmitFragment}.
 */
public class CommunityHost extends ConditionSubmitFragment {

	/**
	 * The host activity, cast in attachView; it is checked for null before each use because
	 * results can arrive while no activity is attached.
	 */
	private CommunityHostView view;

	@Override
	protected void attachView(Context context) {
		view = (CommunityHostView) context;
	}

	public void login(LoginData loginData) {
		// false: on failure only the error message is shown and the form stays.
		send(ErrorMapper.ErrorKind.LOGIN, false).login(loginData.getEmail(), loginData.getPassword());
	}

	/**
	 * Logs in with stored login data; when that fails, the login form is shown.
	 */
	public void checkLogin(LoginData loginData) {
		// true: on failure the message is shown and then the login form becomes the root screen.
		send(ErrorMapper.ErrorKind.LOGIN, true).login(loginData.getEmail(), loginData.getPassword());
	}

	public void register(Bundle form, String uriScheme, String appName) {
		callback = new Callback(ErrorMapper.ErrorKind.REGISTER) {
			@Override
			public void onSuccess() {
				if (view != null) {
					view.showRegisterDone();
				}
			}
		};
		// Reads the form keys "firstname", "lastname", "email", "password" and "subscribe" to
		// build the registration JSON.
		newTask().register(CommunityRequestJson.buildRegistrationJson(form.getString("firstname"),
				form.getString("lastname"), form.getString("email"), form.getString("password"),
				form.getBoolean("subscribe"), uriScheme, appName));
	}

	public void acceptTerms() {
		// Accepting the terms is the last step of a login, so it reports errors as login errors
		// and finishes the login on success.
		callback = new Callback(ErrorMapper.ErrorKind.LOGIN) {
			@Override
			public void onSuccess() {
				if (view != null) {
					view.onLoginDone();
				}
			}
		};
		newTask().acceptTerms();
	}

	public void resendActivation() {
		callback = new Callback(ErrorMapper.ErrorKind.REGISTER) {
			@Override
			public void onSuccess() {
				if (view != null) {
					view.showMessage(R.string.Die_Daten_wurden_erfolgreich_gesendet_);
				}
			}
		};
		// The address comes from the stored login data, not from a form.
		newTask().resendActivation(CommunityRequestJson.buildUsernameJson(AppSettings.getLoginStore().getLoginData().getEmail()));
	}

	public void resetPassword(String mail, String uriScheme) {
		callback = new Callback(ErrorMapper.ErrorKind.PASSWORD) {
			@Override
			public void onSuccess() {
				if (view != null) {
					view.showMessage(R.string.Die_Daten_wurden_erfolgreich_gesendet_);
					view.returnToLogin();
				}
			}
		};
		newTask().resetPassword(mail, uriScheme);
	}

	public void setNewPassword(Bundle form) {
		callback = new Callback(ErrorMapper.ErrorKind.PASSWORD) {
			@Override
			public void onSuccess() {
				if (view != null) {
					view.showMessage(R.string.Die_Daten_wurden_erfolgreich_gesendet_);
					view.clearPassword();
					view.showLoginAsRoot();
				}
			}
		};
		newTask().setNewPassword(form.getString("hash"), form);
	}

	/**
	 * Opens the own profile; its data is loaded in the background.
	 */
	public void finishLogin() {
		// Without an attached activity there is no context to build the intent from, so nothing is
		// opened.
		if (activity == null) {
			return;
		}
		// The background work gets the application context, not the activity.
		final Context context = activity.getApplicationContext();
		ToastUtils.execute(new ToastUtils.BackgroundWork<Intent>() {
			@Override
			public Intent doInBackground(BackgroundTask<Void, Void, Intent> backgroundTask) {
				return CommunityLinkHandler.profileIntent(context);
			}
		}, new ToastUtils.ResultCallback<Intent>() {
			@Override
			public void onResult(Intent intent) {
				// The view is checked again because it may have detached while the intent was
				// built.
				if (view != null) {
					view.openActivity(intent);
				}
			}
		});
	}

	private CommunityTask send(ErrorMapper.ErrorKind kind, final boolean showLoginOnError) {
		callback = new Callback(kind) {
			@Override
			public void onSuccess() {
				afterLogin();
			}

			@Override
			public void onError(ApiError error) {
				// The base class first shows the mapped error message.
				super.onError(error);
				if (showLoginOnError && view != null) {
					view.showLoginAsRoot();
				}
			}
		};
		return newTask();
	}

	/**
	 * Asks for the terms when the profile says they are not accepted yet, else ends the login.
	 */
	private void afterLogin() {
		// Nothing is checked after a login that completes with no activity attached.
		final Context context = activity != null ? activity.getApplicationContext() : null;
		if (context == null) {
			return;
		}
		ToastUtils.execute(new ToastUtils.BackgroundWork<CommunityUser>() {
			@Override
			public CommunityUser doInBackground(BackgroundTask<Void, Void, CommunityUser> backgroundTask) {
				return new LocalProfileStore(context).getCurrentUser();
			}
		}, new ToastUtils.ResultCallback<CommunityUser>() {
			@Override
			public void onResult(CommunityUser user) {
				if (view == null) {
					return;
				}
				// A null user counts as having accepted the terms, so the login completes.
				if (user != null && !user.hasAcceptedTerms()) {
					view.showTerms();
				} else {
					view.onLoginDone();
				}
			}
		});
	}

	/**
	 * Shared error handling: onError shows the message that ErrorMapper maps for this kind and
	 * error, and each subclass supplies onSuccess.
	 */
	private abstract class Callback implements ApiTask.ApiCallback {

		private final ErrorMapper.ErrorKind kind;

		Callback(ErrorMapper.ErrorKind kind) {
			this.kind = kind;
		}

		@Override
		public void onError(ApiError error) {
			if (view != null) {
				view.showMessage(ErrorMapper.map(kind, error).getMessageId());
			}
		}
	}
}
