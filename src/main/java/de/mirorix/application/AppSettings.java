/*
 * Gathers the app's stored settings behind one class. The static getters build a fresh preferences
 * object on each call, several of them under two names, and the lazily created singleton answers
 * login, sync time, routing, PDF and picture questions by delegating to those objects. The login
 * is a user name and token pair in CommunitySettings: saveCredentials stores it, clearCredentials
 * clears it, and isLoggedIn only tests that a token is present. The instance keeps no state of its
 * own, so every read goes to the stored values.
 */
package de.mirorix.application;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.filter.EventCriteria;
import de.mirorix.filter.TimeRangeCriteria;
import de.mirorix.filter.OpenEndedCriteria;
import de.mirorix.filter.TourFilterCriteria;
import de.mirorix.filter.TwoWeeksTimeRange;
import de.mirorix.filter.UnrestrictedTourCriteria;
import de.mirorix.routing.RouteType;
import de.mirorix.share.PdfLayoutOptions;

/**
 * One entry point to the app's stored settings. The static getters hand out the preference
 * classes; the instance holds the community login and delegates the routing, PDF and picture
 * settings.
 */
public class AppSettings
{
	private static AppSettings instance;

	private static Context getContext()
	{
		return MyApplication.getAppContext();
	}

	/**
	 * Synchronized so that threads racing on the first call still share one instance.
	 */
	public static synchronized AppSettings getInstance()
	{
		if (instance == null)
		{
			instance = new AppSettings();
		}
		return instance;
	}

	public static AppSettings getAccount()
	{
		return getInstance();
	}

	public static AppSettings getUserSettings()
	{
		return getInstance();
	}

	public static GeneralPreferences getAppPreferences()
	{
		return new GeneralPreferences(getContext());
	}

	/**
	 * Getters with two names return equal new objects, so either name reads and writes the same
	 * stored values.
	 */
	public static GeneralPreferences getStatePreferences()
	{
		return getAppPreferences();
	}

	public static FavoritesPreferences getBookmarkPreferences()
	{
		return new FavoritesPreferences(getContext());
	}

	public static FavoritesPreferences getOrderSettings()
	{
		return getBookmarkPreferences();
	}

	public static OfflinePreferences offlineStorage()
	{
		return new OfflinePreferences(getContext());
	}

	public static OfflinePreferences getStorageSettings()
	{
		return offlineStorage();
	}

	public static OfflinePreferences contentSettings()
	{
		return new OfflinePreferences(getContext());
	}

	public static PicturesPreferences pictureSettings()
	{
		return new PicturesPreferences(getContext());
	}

	public static RouteGuidancePreferences navigationSettings()
	{
		return new RouteGuidancePreferences(getContext());
	}

	public static RouteGuidancePreferences getNotificationSettings()
	{
		return navigationSettings();
	}

	public static CommunitySettings communitySettings()
	{
		return new CommunitySettings(getContext());
	}

	public static LoginPreferences getLoginStore()
	{
		return new LoginPreferences(getContext());
	}

	public static DownloadPreferences getDownloadSettings()
	{
		return new DownloadPreferences(getContext());
	}

	public static FilterProviders getFilterProviders()
	{
		return new FilterProviders();
	}

	/**
	 * A stored token of any value, even an empty string, counts as logged in.
	 */
	public boolean isLoggedIn()
	{
		return getToken() != null;
	}

	public boolean isCommunity()
	{
		return isLoggedIn();
	}

	public String getToken()
	{
		return communitySettings().getToken();
	}

	/**
	 * @return the secret the app identifies itself with at the community server
	 */
	public String getSecret()
	{
		return getContext().getPackageName();
	}

	/**
	 * Stores the user name and the token of a successful login; the token is the "token" field
	 * of a JSON answer, else the answer itself.
	 */
	public void saveCredentials(String userName, Object data)
	{
		String token = data != null ? data.toString() : null;
		try
		{
			// A JSONObject answer is used as it is, and any other answer is parsed from its text.
			// For example, {"token":"abc"} stores abc, while a JSON object without a token field
			// stores its whole text.
			JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject(token);
			if (json.has("token"))
			{
				token = json.getString("token");
			}
		}
		catch (JSONException | NullPointerException e)
		{
			// not JSON: the answer is the token
		}
		// When parsing fails, token is still the answer's text, or null for a null answer, and it
		// is stored unchanged.
		communitySettings().setCredentials(userName, token);
	}

	public void clearCredentials()
	{
		communitySettings().setCredentials(null, null);
	}

	/**
	 * Reads 0 when no sync time was ever stored.
	 */
	public long getLastSyncTimestamp()
	{
		return communitySettings().getLastSyncTimestamp();
	}

	public void setLastSyncTimestamp(long millis)
	{
		communitySettings().setLastSyncTimestamp(millis);
	}

	/**
	 * Each routing call opens a new RoutingPreferences, so values set here are read back by later
	 * calls rather than held in this object.
	 */
	public String getDefaultActivityCode()
	{
		return new RoutingPreferences(getContext()).getLastActivityId();
	}

	public void setLastActivityId(String activityId)
	{
		new RoutingPreferences(getContext()).setLastActivityId(activityId);
	}

	/**
	 * Speed and cost function are kept per activity id, so each activity remembers its own.
	 */
	public float getLastSpeed(String activityId)
	{
		return new RoutingPreferences(getContext()).getLastSpeed(activityId);
	}

	public void setLastSpeed(String activityId, float speed)
	{
		new RoutingPreferences(getContext()).setLastSpeed(activityId, speed);
	}

	public RouteType getLastCostFunction(String activityId)
	{
		return new RoutingPreferences(getContext()).getLastCostFunction(activityId);
	}

	public void setLastCostFunction(String activityId, RouteType costFunction)
	{
		new RoutingPreferences(getContext()).setLastCostFunction(activityId, costFunction);
	}

	public void setRoundtripPlanned(boolean planned)
	{
		new RoutingPreferences(getContext()).setRoundtripPlanned(planned);
	}

	public boolean isIncludeMedia()
	{
		return new PdfPreferences(getContext()).isPicturesEnabled();
	}

	public PdfLayoutOptions.MapScale getDefaultScale()
	{
		return new PdfPreferences(getContext()).getMapScale();
	}

	public boolean isImageSyncEnabled()
	{
		return pictureSettings().isSaveToGalleryEnabled();
	}

	public boolean isMapContentPanelEnabled()
	{
		return contentSettings().isAdditionalMapContentShown();
	}

	/**
	 * Falls back to the empty string when no user name is stored, so callers never get null.
	 */
	public String getAuthorName()
	{
		String userName = communitySettings().getUserName();
		return userName != null ? userName : "";
	}

	public String getDefaultAuthorName()
	{
		return getAuthorName();
	}

	/**
	 * The app's name resource, which is also used as the default source and image source.
	 */
	public String getSourceName()
	{
		return getContext().getString(R.string.app_name);
	}

	public String getDefaultSourceName()
	{
		return getSourceName();
	}

	public String getDefaultImageSource()
	{
		return getSourceName();
	}

	public String getDefaultImageTitle()
	{
		return "";
	}

	/**
	 * Community settings: syncing on the mobile network and the login of the user.
	 */
	public static class CommunitySettings extends BasePreferences
	{
		/**
		 * Uses the same "ApplicationPreferences" name as UnitSettings, so these keys live beside
		 * the unit choices.
		 */
		public CommunitySettings(Context context)
		{
			super(context, "ApplicationPreferences");
		}

		public boolean isSyncOnMobileNetwork()
		{
			// Syncing over the mobile network stays on until the user turns it off.
			return getBoolean("sync_on_mobile_network", true);
		}

		public void setSyncOnMobileNetwork(boolean sync)
		{
			putBoolean("sync_on_mobile_network", sync);
		}

		private String getToken()
		{
			return getString("community_token", null);
		}

		private String getUserName()
		{
			return getString("community_user", null);
		}

		/**
		 * Each call writes both keys, so the user name and token are always stored as a pair.
		 */
		private void setCredentials(String userName, String token)
		{
			putString("community_user", userName);
			putString("community_token", token);
		}

		private long getLastSyncTimestamp()
		{
			return getLong("last_sync_timestamp", 0L);
		}

		private void setLastSyncTimestamp(long millis)
		{
			putLong("last_sync_timestamp", millis);
		}
	}

	/**
	 * The default filters of the condition, tour and event lists.
	 */
	public static class FilterProviders
	{
		/**
		 * Conditions default to a two-week time range, tours to no restriction and events to an
		 * open end.
		 */
		public TimeRangeCriteria getConditionAdapter()
		{
			return new TwoWeeksTimeRange();
		}

		public TourFilterCriteria getTourFilterCriteria()
		{
			return UnrestrictedTourCriteria.create();
		}

		public EventCriteria getEventProvider()
		{
			return OpenEndedCriteria.create();
		}
	}
}
