/*
 * Hosts the community flow as fragments: intro, login, registration, terms, password reset and
 * activation check. onCreate picks the first fragment from a community deep link, from stored
 * credentials, or from a StartScreen in the "FIRST_FRAGMENT" extra, and otherwise falls back to
 * the intro. Fragments call back through CommunityHostView. Screen changes are handled here, while
 * requests are delegated to the headless CommunityHost, with the API key and project id from the
 * flavor's object settings. CommunityBundles carries login and form data between the fragments and
 * writes login data to the app's login store.
 */
package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendelix.framework.activity.ActivityTransitions;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.activities.BaseActivity;
import de.mirorix.bundles.LoginData;
import de.mirorix.fragments.GeneralTermsFragment;

import java.util.List;

public class CommunityActivity extends BaseActivity implements CommunityHostView, GeneralTermsFragment.TermsAcceptedListener {

	enum StartScreen {
		INTRO, LOGIN, REGISTER
	}

	private CommunityBundles bundles;
	private AppConfig appSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle(R.string.Community);

		// A new CommunityBundles is made on every creation. Its login data is reloaded lazily from
		// the login store, while form data held in it is not kept across recreation.
		bundles = new CommunityBundles();

		appSettings = FlavorConfig.getObjectSettings();

		// Fragments are created only on first start. After a restore, the fragment manager
		// restores them and neither the link nor the extra is read again.
		if (savedInstanceState == null) {
			BaseFragment fragment = null;

			addHeadlessFragment(new CommunityHost());

			// Deep links with host "community" pick the start screen: "activate" checks the login,
			// "resetpassword" takes the hash from the query. Other links leave fragment null, and the
			// activity closes.
			Uri uri = getIntent().getData();
			if (uri != null) {
				String host = uri.getHost();
				if (host != null && host.equals("community")) {
					List<String> segments = uri.getPathSegments();
					if (segments != null && segments.size() > 0) {
						String action = segments.get(0);
						if (action.equals("activate")) {
							fragment = new LoginCheckFragment();
							fragment.setArguments(bundles.getLoginBundle());
						} else if (action.equals("resetpassword")) {
							String query = uri.getEncodedQuery();
							NewPasswordFragment frag = new NewPasswordFragment();
							// Every "hash=" is removed and the rest is kept as the hash; a link
							// without a query gives no hash.
							frag.setArguments(bundles.getHashBundle(query != null ? query.replace("hash=", "") : null));
							fragment = frag;
						}
					}
				}
			} else if (bundles.getLoginData().hasCredentials()) {
				fragment = new LoginCheckFragment();
				fragment.setArguments(bundles.getLoginBundle());
			} else if (getIntent().hasExtra("FIRST_FRAGMENT")) {
				// The extra must hold a StartScreen; INTRO and any other value show the intro.
				StartScreen startScreen = (StartScreen) getIntent().getSerializableExtra("FIRST_FRAGMENT");
				switch (startScreen) {
				case LOGIN:
					fragment = new CommunityLoginFragment();
					fragment.setArguments(bundles.getLoginBundle());
					break;
				case REGISTER:
					RegisterFragment frag = new RegisterFragment();
					frag.setArguments(bundles.getFormData());
					fragment = frag;
					break;
				case INTRO:
				default:
					fragment = new CommunityIntroFragment();
					break;
				}

			} else {
				fragment = new CommunityIntroFragment();
			}

			if (fragment != null) {
				showFragment(fragment);
			} else {
				finish();
			}

		}
	}

	@Override
	public void showRegister() {
		RegisterFragment frag = new RegisterFragment();
		frag.setArguments(bundles.getFormData());
		pushFragment(frag);
	}

	@Override
	public void showLogin() {
		CommunityLoginFragment frag = new CommunityLoginFragment();
		frag.setArguments(bundles.getLoginBundle());
		pushFragment(frag);
	}

	@Override
	public void saveFormData(Bundle formData) {
		bundles.setFormData(formData);
	}

	@Override
	public void register(Bundle formData) {
		getFragment().register(formData, appSettings.getApiKey(), appSettings.getProjectId());
	}

	@Override
	public void showTerms() {
		// Does nothing while canChangeFragments() returns false. onTermsAccepted goes through
		// acceptTerms and so has the same guard.
		if (canChangeFragments()) {
			pushFragment(new GeneralTermsFragment());
		}
	}

	@Override
	public void acceptTerms() {
		if (canChangeFragments()) {
			getFragment().acceptTerms();
		}
	}

	@Override
	public void showRegisterDone() {
		// Turns the submitted form into stored login data before the done screen appears.
		bundles.loadFormData();
		showFragment(new RegisterDoneFragment());
	}

	@Override
	public void showForgotPassword() {
		ForgotPasswordFragment frag = new ForgotPasswordFragment();
		frag.setArguments(bundles.getLoginBundle());
		pushFragment(frag);
	}

	@Override
	public void resetPassword(String mail) {
		getFragment().resetPassword(mail, appSettings.getApiKey());
	}

	@Override
	public void setNewPassword(Bundle formData) {
		getFragment().setNewPassword(formData);
	}

	@Override
	public void clearPassword() {
		bundles.clearPassword();
	}

	@Override
	public void returnToLogin() {
		clearPassword();
		CommunityLoginFragment frag = new CommunityLoginFragment();
		frag.setArguments(bundles.getLoginBundle());
		pushFragment(frag);
	}

	@Override
	public void setLoginData(LoginData loginData) {
		// The data is written to the login store first. When the account already counts as logged
		// in, only the in-memory copy is dropped, so the next getLoginData reads it back from the
		// store.
		bundles.setLoginData(loginData);
		if (AppSettings.getAccount().isLoggedIn()) {
			bundles.clearLoginData();
		}
	}

	@Override
	public void login(LoginData loginData) {
		setLoginData(loginData);
		getFragment().login(loginData);
	}

	@Override
	public void checkLogin(LoginData loginData) {
		setLoginData(loginData);
		getFragment().checkLogin(loginData);
	}

	@Override
	public void showLoginAsRoot() {
		CommunityLoginFragment frag = new CommunityLoginFragment();
		frag.setArguments(bundles.getLoginBundle());
		showFragment(frag);
	}

	@Override
	public void resendActivation() {
		getFragment().resendActivation();
	}

	@Override
	public void onLoginDone() {
		// If returning to a calling screen succeeds, this activity closes; otherwise the host
		// completes the login here.
		if (ActivityTransitions.returnToCaller(this)) {
			finish();
		} else {
			getFragment().finishLogin();
		}
	}

	@Override
	public void openActivity(Intent intent) {
		// A null intent is ignored and this screen stays open.
		if (intent != null) {
			// start activity without using new transitions
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onTermsAccepted() {
		acceptTerms();
	}

	@Override
	public void showMessage(int titleId) {
		displayMessage(titleId);
	}

	/**
	 * Looked up by the tag addHeadlessFragment gives it: LoginCheckFragment calls checkLogin while
	 * the fragment manager is executing, where findFragment's executePendingTransactions throws.
	 */
	private CommunityHost getFragment() {
		return (CommunityHost) getSupportFragmentManager().findFragmentByTag(CommunityHost.class.getName());
	}

}
