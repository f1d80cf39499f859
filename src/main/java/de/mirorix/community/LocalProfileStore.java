package de.mirorix.community;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.AppSettings;
import de.mirorix.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the profile of the logged-in user on the device and loads it from the community server
 * when there is none.
 */
public class LocalProfileStore {

	private static final String PREFERENCES = "CommunityProfile";
	private static final String KEY_CURRENT_USER = "currentUser";

	private final Context context;
	private final SharedPreferences preferences;

	public LocalProfileStore(Context context) {
		// The application context outlives any activity given here; the context itself is used
		// only when there is none.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Drops the stored profile when nobody is logged in, else loads it again in the background.
	 */
	public void refresh() {
		if (!AppSettings.getInstance().isLoggedIn()) {
			clear();
			return;
		}
		// load() makes a network request, so it runs off the UI thread.
		ToastUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	/**
	 * May load from the server, so not to be called on the UI thread.
	 *
	 * @return the logged-in user, or null when nobody is logged in or loading failed
	 */
	public CommunityUser getCurrentUser() {
		String json = preferences.getString(KEY_CURRENT_USER, null);
		// Loads only when logged in, so a logged-out user never causes a request. A failed load
		// leaves json null, and the result is then null.
		if (json == null && AppSettings.getInstance().isLoggedIn()) {
			json = load();
		}
		return CommunityUser.fromJson(json);
	}

	/**
	 * @return the stored user with this id, or null
	 */
	public CommunityUser getUser(String userId) {
		CommunityUser user = CommunityUser.fromJson(preferences.getString(KEY_CURRENT_USER, null));
		// Only the one stored user can match; any other id gives null.
		return user != null && user.getUserId().equals(userId) ? user : null;
	}

	public void clear() {
		preferences.edit().remove(KEY_CURRENT_USER).apply();
	}

	public void saveResponse(ApiResponse response) {
		// A response without data leaves the stored profile as it is.
		store(response.getData());
	}

	public void acceptTerms() {
		setConfiguration("acceptGTC");
	}

	public void acceptPrivacy() {
		setConfiguration("acceptPrivacy");
	}

	private String load() {
		ApiEndpoints endpoints = new ApiEndpoints(context);
		ApiResponse response = endpoints.execute(ApiRequest.get(endpoints.getProfileEndpoint()));
		// Only a response with data replaces the stored profile; on failure the old entry stays
		// and null is returned.
		if (response.hasData()) {
			store(response.getData());
			return response.getData();
		}
		AppLog.warn(LocalProfileStore.class, "profile not loaded: " + response.getErrorMessage());
		return null;
	}

	private void store(String json) {
		// Null never overwrites the stored profile; in this class only clear() removes it.
		if (json != null) {
			preferences.edit().putString(KEY_CURRENT_USER, json).apply();
		}
	}

	/**
	 * Sets a flag in the "configuration" object of the stored profile, creating that object when
	 * it is missing. Without a stored profile nothing happens.
	 */
	private void setConfiguration(String key) {
		String json = preferences.getString(KEY_CURRENT_USER, null);
		if (json == null) {
			return;
		}
		try {
			JSONObject profile = new JSONObject(json);
			JSONObject configuration = profile.optJSONObject("configuration");
			if (configuration == null) {
				configuration = new JSONObject();
				profile.put("configuration", configuration);
			}
			configuration.put(key, true);
			store(profile.toString());
		} catch (JSONException e) {
			AppLog.error(LocalProfileStore.class, "stored profile is no JSON: " + e.getMessage());
		}
	}
}
