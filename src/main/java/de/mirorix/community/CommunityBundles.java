/*
 * Holds the login data and registration form values shared by the community screens, and can be
 * passed in a Parcel. Login data is written through to the app's login store on every set. It is
 * read from the store lazily whenever the in-memory copy is null. This class keeps form data only
 * in its own field.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.AppSettings;
import de.mirorix.bundles.LoginData;

public class CommunityBundles implements Parcelable {

	private LoginData loginData;
	private Bundle formData;

	public static final Parcelable.Creator<CommunityBundles> CREATOR = new Creator<CommunityBundles>() {

		@Override
		public CommunityBundles createFromParcel(Parcel source) {
			return new CommunityBundles(source);
		}

		@Override
		public CommunityBundles[] newArray(int size) {
			return new CommunityBundles[size];
		}

	};

	protected CommunityBundles() {
		/* not for external use */
	}

	/**
	 * Reads formData and then loginData, the order writeToParcel uses.
	 */
	protected CommunityBundles(Parcel source) {
		formData = source.readBundle();
		loginData = source.readParcelable(LoginData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(formData);
		dest.writeParcelable(loginData, flags);
	}

	public void setFormData(Bundle data) {
		formData = data;
	}

	public Bundle getFormData() {
		Bundle bundle;
		// The stored bundle itself is returned, so changes made by the caller show up here.
		// Without one, a fresh bundle of empty defaults is built on each call.
		if (formData != null) {
			// return last registration data
			bundle = formData;
		} else {
			// return form defaults
			bundle = new Bundle();
			bundle.putString("firstname", "");
			bundle.putString("lastname", "");
			bundle.putString("email", "");
			bundle.putString("password", "");
			bundle.putString("passwordRepeated", "");
			bundle.putBoolean("subscribe", false);
		}
		return bundle;
	}

	public void clearLoginData() {
		loginData = null;
	}

	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
		AppSettings.getLoginStore().setLoginData(this.loginData);
	}

	public LoginData getLoginData() {
		if (loginData == null) {
			loginData = AppSettings.getLoginStore().getLoginData();
		}
		return loginData;
	}

	public Bundle getLoginBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("loginData", getLoginData());
		return bundle;
	}

	/**
	 * Blanks the password on the current login data and writes it back to both memory and the
	 * store.
	 */
	public void clearPassword() {
		LoginData loginData = getLoginData();
		loginData.setPassword("");
		setLoginData(loginData);
	}

	public Bundle getHashBundle(String hash) {
		Bundle bundle = new Bundle();
		bundle.putString("hash", hash);
		bundle.putString("password", "");
		bundle.putString("passwordRepeated", "");
		return bundle;
	}

	public void loadFormData() {
		// After registration, the form's email and password become the new login data and the form
		// is cleared. With no form, an empty LoginData is stored.
		loginData = new LoginData();
		// restore login data from form
		if (formData != null) {
			loginData.setEmail(formData.getString("email"));
			loginData.setPassword(formData.getString("password"));
			formData = null;
		}
		setLoginData(loginData);
	}

}
