/*
 * Exposes flavor settings read from app resources through static accessors that each read their
 * value once on first use and cache it in a static field for the rest of the process. Most feature
 * checks are flags, but some are decided by whether the side navigation tree holds an item with a
 * given menu URI or URI prefix. That tree is built once from a string array and searched again on
 * each call. The map theme depends on the current season, which depends on the seasonal-background
 * flag. Several getters fetch an item from the tree and dereference it directly, so they need the
 * matching "has" check to have returned true first.
 */
package de.mirorix.application;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.util.HtmlAssets;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.navigation.NavigationUtils;
import de.mirorix.objects.GeoGame;

import java.util.Calendar;
import java.util.List;

/**
 * Helper class for configuration values read from the app resources.
 */
public class FlavorConfig extends BaseConfig
{
	/**
	 * Boxed types let null mean "not read yet", as distinct from a stored false or 0; each field
	 * is filled by its own accessor on first call.
	 */
	private static Boolean includeRegionFilter = null;
	private static Boolean includeWhatWhereFilter = null;
	private static Boolean enableTourFilter = null;
	private static Boolean includeAdmob = null;
	private static Boolean includeAudioguide = null;
	private static Boolean includeVideoguide = null;
	private static Boolean hasDistinctColors = null;
	private static Boolean seasonalBackground = null;
	private static Boolean enableTracing = null;
	private static Boolean enableWeather = null;
	private static Boolean enableAvalancheReports = null;
	private static Boolean enableProtectedAreas = null;
	private static Boolean enableGeogaming = null;
	private static Boolean includeNavigation = null;
	private static Boolean enableSpeechSynthesizer = null;
	private static Boolean enableConnectIq = null;
	private static String cachedString = null;
	private static Boolean enableAndroidWear = null;
	private static Boolean communityShareWithFriends = null;
	private static Boolean communityCanCreateConditions = null;
	private static Boolean communityCanCreateTours = null;
	private static Boolean communityCanAddBaskets = null;
	private static Boolean communityPdfExtendedLayout = null;
	private static Boolean callDelegateAfterUpdates = null;
	private static Boolean showAugmentedReality = null;
	private static Boolean showMyMap = null;
	private static Boolean startMapAtUserPosition = null;
	private static Boolean twitterKeysPresent = null;
	private static Boolean hasFacebookId = null;
	private static Boolean appStartMessageSet = null;
	private static Integer regionTreeLevel = null;
	private static Integer preselectedObjectItem = null;
	private static Boolean showAllObjectsOption = null;

	private static String[] additionalMedia = null;

	private static NavigationItem navigationItems = null;
	private static NavigationItem menuMoreItems = null;

	private static DefaultSettingsSource settingsSource = null;
	private static DefaultListConfig listConfig = null;
	private static AppConfig objectSettings = null;
	private static NavigationConfig navigationConfig = null;
	private static MapTheme mapTheme = null;
	private static OfflineConfig offlineConfig = null;

	/**
	 * This separate flag is needed because a null URL is a valid cached result meaning no testing
	 * server is configured.
	 */
	private static boolean testingServerChecked = false;
	private static String testingServerUrl = null;

	public static boolean isShowAllObjectsOption()
	{
		if (showAllObjectsOption == null)
		{
			showAllObjectsOption = getBoolean(R.bool.show_all_objects_option_in_lists);
		}
		return showAllObjectsOption;
	}

	/**
	 * Each of these config objects is created lazily on first request and then shared for the life
	 * of the process.
	 */
	public static SettingsSource getSettingsSource()
	{
		if (settingsSource == null)
		{
			settingsSource = new DefaultSettingsSource();
		}
		return settingsSource;
	}

	public static ListConfig getListConfig()
	{
		if (listConfig == null)
		{
			listConfig = new DefaultListConfig();
		}
		return listConfig;
	}

	public static AppConfig getObjectSettings()
	{
		if (objectSettings == null)
		{
			objectSettings = new AppConfig();
		}
		return objectSettings;
	}

	public static OfflineConfig getOfflineConfig()
	{
		if (offlineConfig == null)
		{
			offlineConfig = new OfflineConfig();
		}
		return offlineConfig;
	}

	public static NavigationConfig getNavigationConfig()
	{
		if (navigationConfig == null)
		{
			navigationConfig = new NavigationConfig();
		}
		return navigationConfig;
	}

	public static MapTheme getMapTheme()
	{
		if (mapTheme == null)
		{
			// Chosen once on first call, so the season at that moment decides the theme until the
			// process ends.
			mapTheme = isSummerSeason() ? new SeasonalMapTheme() : new WinterTheme();
		}
		return mapTheme;
	}

	public static boolean isSummerSeason()
	{
		// Always summer unless the seasonal-background flag is on.
		boolean isSummerSeason = true;

		if (isSeasonalBackground())
		{
			final Calendar calendar = Calendar.getInstance();
			// `Calendar.MONTH` is zero-based, so 1 is added to get 1 to 12.
			final int month = calendar.get(Calendar.MONTH) + 1;
			final int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Winter: 15th nov - 14th mar
			isSummerSeason = ((month < 4 || month > 10) && (month != 11 || day >= 15) && (month != 3 || day < 15)) ? false : true;
		}

		return isSummerSeason;
	}

	public static String[] getCategoryIds(boolean winter)
	{
		// Returns null rather than an empty array when the content panel is off or the string is
		// empty. The split does not trim, so "1, 2" yields " 2".
		String categoryString = getString(winter ? R.string.map_content_panel_winter_category_ids : R.string.map_content_panel_category_ids);
		return (AppSettings.getInstance().isMapContentPanelEnabled() && categoryString != null && categoryString.length() > 0)
			? categoryString.split(",")
			: null;
	}

	/**
	 * Determines whether category ids are provided in app flavor.
	 * 
	 * @return true if category ids exist, false otherwise
	 */
	public static boolean hasCategoryIds()
	{
		// True if the summer ids are set. Otherwise it is true only when the winter or season list
		// filter is on and the winter ids are non-empty. The content-panel setting is not checked
		// here.
		boolean ret = true;

		String categoryString = getString(R.string.map_content_panel_category_ids);
		if (categoryString == null || categoryString.length() <= 0)
		{
			ret = false;
			if (getListConfig().isWinterFilterEnabled() || getListConfig().isSeasonFilterEnabled())
			{
				String winterCategoryString = getString(R.string.map_content_panel_winter_category_ids);
				if (winterCategoryString != null && winterCategoryString.length() > 0)
				{
					ret = true;
				}
			}
		}

		return ret;
	}

	public static boolean hasCategories()
	{
		// Compares only against the empty string, so a null resource result counts as having
		// categories.
		return !"".equals(getString(R.string.map_content_panel_category_ids));
	}

	public static boolean isSeasonalBackground()
	{
		if (seasonalBackground == null)
		{
			seasonalBackground = getBoolean(R.bool.seasonal_background_image);
		}
		return seasonalBackground;
	}

	public static int getMarkerColor(int index)
	{
		if (hasDistinctColors == null)
		{
			// Decided once by comparing the resolved primary and secondary colors of the cached
			// theme.
			hasDistinctColors = (ContextCompat.getColor(getContext(), getMapTheme().getPrimaryColorRes()) != ContextCompat
				.getColor(getContext(), getMapTheme().getSecondaryColorRes()));
		}

		// Example: with distinct colors, index 3 gets the odd-item color and index 4 the even one;
		// without them, every index gets the even-item color.
		return hasDistinctColors ? ((index % 2 == 0) ? getMapTheme().getEvenItemColor() : getMapTheme().getOddItemColor()) : getMapTheme().getEvenItemColor();
	}

	/**
	 * Reads the value for the "include_regionfilter" flavor property that enables the region (navigation) features of for the application.
	 * 
	 * @return true if regionfilter should be included, false otherwise
	 */
	public static boolean isRegionFilterEnabled()
	{
		if (includeRegionFilter == null)
		{
			includeRegionFilter = getBoolean(R.bool.include_regionfilter);
		}

		return includeRegionFilter;
	}

	/**
	 * Reads the value for the "include_whatwherefilter" flavor property that enables the what where search of for the application.
	 * 
	 * @return true if whatwherefilter should be included, false otherwise
	 */
	public static boolean isWhatWhereFilterEnabled()
	{
		if (includeWhatWhereFilter == null)
		{
			includeWhatWhereFilter = getBoolean(R.bool.include_whatwherefilter);
		}

		return includeWhatWhereFilter;
	}

	/**
	 * Reads the value for the "enable_tour_filter" flavor property.
	 * 
	 * @return true if tour_filter is enabled, false otherwise
	 */
	public static boolean isTourFilterEnabled()
	{
		if (enableTourFilter == null)
		{
			enableTourFilter = getBoolean(R.bool.enable_tour_filter);
		}

		return enableTourFilter;
	}

	/**
	 * Reads the value for the "include_admob" flavor property that enables google ads for the application.
	 * 
	 * @return true if admob is included, false otherwise
	 */
	public static boolean isAdmobEnabled()
	{
		if (includeAdmob == null)
		{
			includeAdmob = getBoolean(R.bool.include_admob);
		}

		return includeAdmob;
	}

	/**
	 * Reads the value for the "include_audioguide" flavor property that enables the audioguide integration of for the application.
	 * 
	 * @return true if audioguide should be included, false otherwise
	 */
	public static boolean isAudioguideEnabled()
	{
		if (includeAudioguide == null)
		{
			includeAudioguide = getBoolean(R.bool.include_audioguide);
		}

		return includeAudioguide;
	}

	/**
	 * Reads the value for the "include_videoguide" flavor property that enables the video guide integration of for the application.
	 * 
	 * @return true if videoguide should be included, false otherwise
	 */
	public static boolean isVideoguideEnabled()
	{
		if (includeVideoguide == null)
		{
			includeVideoguide = getBoolean(R.bool.include_videoguide);
		}

		return includeVideoguide;
	}

	public static boolean isStartMapAtUserPosition()
	{
		if (startMapAtUserPosition == null)
		{
			startMapAtUserPosition = getBoolean(R.bool.start_map_at_user_position);
		}

		return startMapAtUserPosition;
	}

	public static LatLng getStartPoint()
	{
		// Both resources must hold decimal text; `Double.parseDouble` throws
		// `NumberFormatException` otherwise.
		return new LatLng(Double.parseDouble(getString(R.string.startpoint_lat)),
			Double.parseDouble(getString(R.string.startpoint_lon)));
	}

	/**
	 * Reads the value for the "zoom_level" flavor property.
	 * 
	 * @return zoom_level int
	 */
	public static int getZoomLevel()
	{
		// 12 is passed as the default argument and is not cached, so the resource is read again on
		// each call.
		return getInteger(R.integer.zoom_level, 12);
	}

	public static boolean hasTwitterKeys()
	{
		if (twitterKeysPresent == null)
		{
			try
			{
				String consumerKey = getString(R.string.twitter_consumer_key);
				String secretKey = getString(R.string.twitter_secret_key);

				// True only when both keys are non-null and non-empty. A missing resource caches
				// false, and that is never retried.
				twitterKeysPresent = (consumerKey != null &&
					consumerKey.length() > 0 &&
					secretKey != null &&
					secretKey.length() > 0);
			}
			catch (Resources.NotFoundException exc)
			{
				twitterKeysPresent = false;
				exc.printStackTrace();
			}
		}

		return twitterKeysPresent;
	}

	public static boolean isFacebookEnabled()
	{
		if (hasFacebookId == null)
		{
			hasFacebookId = getBoolean(R.bool.has_facebook_id);
		}

		return hasFacebookId;
	}

	/**
	 * Each feature check below searches the navigation tree anew on every call, matching an exact
	 * menu URI.
	 */
	public static boolean hasImpressum()
	{
		return ((getNavigationItems().findByUri("menu://impressum") != null));
	}

	public static boolean hasRouteGuide()
	{
		// Matches on the literal item title, not a URI.
		return (getNavigationItems().findChildByTitle("A B Route Guide") != null);
	}

	public static boolean hasTrackRecorder()
	{
		return ((getNavigationItems().findByUri("menu://trackRecorder") != null));
	}

	public static boolean hasCommunity()
	{
		return ((getNavigationItems().findByUri("menu://community") != null));
	}

	public static boolean hasConditions()
	{
		return ((getNavigationItems().findByUri("menu://conditions") != null));
	}

	public static boolean hasSignErrorReport()
	{
		return ((getNavigationItems().findByUri("menu://signErrorReport") != null));
	}

	public static String getSignErrorReportUrl()
	{
		// The item title carries the URL. A missing item makes `findByUri` give null and this
		// dereference throws, so check `hasSignErrorReport` first.
		return getNavigationItems().findByUri("menu://signErrorReport").getTitle();
	}

	public static boolean hasTourPlannerMenu()
	{
		return ((getNavigationItems().findByUri("menu://tourPlanner") != null));
	}

	public static String getTourPlannerUrl()
	{
		// Same rule as above: call only after `hasTourPlannerMenu` returned true.
		return getNavigationItems().findByUri("menu://tourPlanner").getTitle();
	}

	public static boolean hasTourOrTrackMenu()
	{
		return hasTrackRecorder() || hasTourPlannerMenu() || hasCommunity();
	}

	public static boolean hasAltitudeCollector()
	{
		// Uses a prefix match, so any URI starting with this text counts.
		return (getNavigationItems().findAllByUriPrefix("menu://altitudeCollector").size() > 0);
	}

	public static String getAltitudeCollectorSubject()
	{
		String collectorSubject = getString(R.string.altitude_collector_subject);
		// An empty or null subject falls back to the collector item's title, which requires an
		// altitude collector item to exist.
		if (!StringUtils.isNotEmpty(collectorSubject))
		{
			collectorSubject = getAltitudeCollectorUrl();
		}
		return collectorSubject;
	}

	public static String getAltitudeCollectorUrl()
	{
		// Takes the first prefix match; `get(0)` throws on an empty list, so
		// `hasAltitudeCollector` must be true.
		return getNavigationItems().findAllByUriPrefix("menu://altitudeCollector").get(0).getTitle();
	}

	public static int getAltitudeCollectorId()
	{
		// 500 is returned when no altitude collector item exists.
		int id = 500;
		NavigationItem navigationItem = getNavigationItems().findDescendantByUri("menu://altitudeCollector");
		if (navigationItem != null)
		{
			final String data = navigationItem.getUri();
			// The id is the text after the last '/', e.g. ".../altitudeCollector/42" gives 42. A
			// URI without a numeric last segment makes `parseInt` throw.
			final String idString = data.substring(data.lastIndexOf('/') + 1);
			id = Integer.parseInt(idString);
		}
		return id;
	}

	public static String getContentCollectorSubject()
	{
		String collectorSubject = getString(R.string.content_collector_subject);
		if (collectorSubject == null || collectorSubject.trim().equals(""))
		{
			return getNavigationItems().findAllByUriPrefix("menu://collector").get(0).getTitle();
		}
		return collectorSubject;
	}

	public static String getGeogameSubject(String gid)
	{
		String geogameSubject = getString(R.string.geogame_subject);
		if (geogameSubject == null || geogameSubject.trim().equals(""))
		{
			// Falls back to the title of the game with this id; the result is null when the game
			// is not found.
			GeoGame game = DataClient.getInstance(getContext()).getGeoGame(gid);
			geogameSubject = game != null ? game.getTitle() : null;
		}
		return geogameSubject;
	}

	public static String getGeogameSendMailHtml()
	{
		return HtmlAssets.load(getContext(), "", "geogame_sendmail.html");
	}

	public static boolean hasGeogameEmail()
	{
		// Both the address resource and the HTML template must be present.
		return StringUtils.isNotEmpty(getString(R.string.geogame_email_address)) &&
			getGeogameSendMailHtml() != null;
	}

	public static NavigationItem getAutostartCollectorItem()
	{
		final List<NavigationItem> collectorItems = getNavigationItems().findAllByUriPrefix("menu://collector");
		for (final NavigationItem item : collectorItems)
		{
			final String autostartValue = NavigationUtils.getQuery(item.getUri());
			if (autostartValue != null && autostartValue.contains("autostart=true"))
			{
				return item;
			}
		}
		return null;
	}

	public static NavigationItem getNavigationItems()
	{
		if (navigationItems == null)
		{
			// Built once from the resource array; the feature checks above all depend on this
			// tree.
			final String[] sideNavigationArray = getResources().getStringArray(R.array.navigationItems);
			navigationItems = NavigationRouter.buildNavigationItem(getContext(), sideNavigationArray);
		}
		return navigationItems;
	}

	public static boolean hasAdditionalMedia()
	{
		return getAdditionalMedia() != null && getAdditionalMedia().length > 0;
	}

	public static String[] getAdditionalMedia()
	{
		if (additionalMedia == null)
		{
			additionalMedia = getResources().getStringArray(R.array.additionalMedia);
		}
		return additionalMedia;
	}

	public static NavigationItem getMenuMoreItems()
	{
		if (menuMoreItems == null)
		{
			// Each `insertChild(0, ...)` below pushes to the front, so the final order is legal
			// notice, acknowledgements, privacy, then the optional media-download item, then the
			// resource items.
			final String[] menuMoreItemsArray = getResources().getStringArray(R.array.menuMoreItems);
			menuMoreItems = NavigationRouter.buildNavigationItem(getContext(), menuMoreItemsArray);

			// The media-download entry is added only when extra media exist and the audio guide is
			// on.
			if (hasAdditionalMedia() && isAudioguideEnabled())
			{
				final String title = getString(R.string.download_audio_title);
				final NavigationItem audioManagerItem = new NavigationItem(title, "menu://downloadAdditionalMedia",
					R.drawable.iconnav_btn_hinweise);
				menuMoreItems.insertChild(0, audioManagerItem);
			}

			final NavigationItem privacy = new NavigationItem(getString(R.string.data_privacy), "file://Privacy.html", R.drawable.iconnav_btn_datenschutz);
			menuMoreItems.insertChild(0, privacy);

			final NavigationItem acknowledgements = new NavigationItem(getString(R.string.acknowledgements), "file://Acknowledgements.html",
				R.drawable.iconnav_btn_license);
			menuMoreItems.insertChild(0, acknowledgements);

			final NavigationItem impressum = new NavigationItem(getString(R.string.legal_notice), "file://impressum.html",
				R.drawable.iconnav_btn_info);
			menuMoreItems.insertChild(0, impressum);
		}
		return menuMoreItems;
	}

	public static String getTestingServerUrl()
	{
		if (!testingServerChecked)
		{
			try
			{
				// The flag is set before the lookup, so a missing entry is not searched for again,
				// while a missing resource resets it in the catch block so the next call retries.
				testingServerChecked = true;
				String[] navigationArray = getResources().getStringArray(R.array.navigationItems);
				String url = NavigationRouter.findUriParam(navigationArray, "config://TestingServer/");
				if (url != null)
				{
					testingServerUrl = url.replace("config://TestingServer/", "");
				}
			}
			catch (Resources.NotFoundException exc)
			{
				testingServerChecked = false;
				testingServerUrl = null;
				exc.printStackTrace();
			}
		}

		return testingServerUrl;
	}

	public static boolean isTracingEnabled()
	{
		if (enableTracing == null)
		{
			enableTracing = getBoolean(R.bool.enable_tracing);
		}
		return enableTracing;
	}

	public static boolean isWeatherEnabled()
	{
		if (enableWeather == null)
		{
			enableWeather = getBoolean(R.bool.enable_weather);
		}
		return enableWeather;
	}

	public static boolean isAvalancheReportsEnabled()
	{
		if (enableAvalancheReports == null)
		{
			enableAvalancheReports = getBoolean(R.bool.enable_avalanche_reports);
		}
		return enableAvalancheReports;
	}

	public static boolean isProtectedAreasEnabled()
	{
		if (enableProtectedAreas == null)
		{
			enableProtectedAreas = getBoolean(R.bool.enable_protected_areas);
		}
		return enableProtectedAreas;
	}

	public static boolean isGeogamingEnabled()
	{
		if (enableGeogaming == null)
		{
			enableGeogaming = getBoolean(R.bool.enable_geogaming);
		}
		return enableGeogaming;
	}

	public static String getGeogamesTitle()
	{
		NavigationItem geogamesItem = getNavigationItems().findByUri("menu://geogames");
		if (geogamesItem == null)
		{
			// Falls back to a looser descendant search, and then to the localized default title.
			geogamesItem = getNavigationItems().findDescendantByUri("geogame");
		}
		return geogamesItem != null ? geogamesItem.getTitle() : getString(R.string.Quiztouren);
	}

	public static boolean isNavigationIncluded()
	{
		if (includeNavigation == null)
		{
			includeNavigation = getBoolean(R.bool.include_navigation);
		}
		return includeNavigation;
	}

	public static boolean isSpeechSynthesizerEnabled()
	{
		if (enableSpeechSynthesizer == null)
		{
			enableSpeechSynthesizer = getBoolean(R.bool.enable_navigation_speech_synthesizer);
		}
		return enableSpeechSynthesizer;
	}

	public static boolean isConnectIqEnabled()
	{
		if (enableConnectIq == null)
		{
			enableConnectIq = getBoolean(R.bool.enable_wearable_support_connectiq);
		}
		return enableConnectIq;
	}

	public static boolean isAndroidWearEnabled()
	{
		if (enableAndroidWear == null)
		{
			enableAndroidWear = getBoolean(R.bool.enable_wearable_support_android);
		}
		return enableAndroidWear;
	}

	public static boolean isShareWithFriendsEnabled()
	{
		if (communityShareWithFriends == null)
		{
			communityShareWithFriends = getBoolean(R.bool.community_enable_share_with_friends);
		}
		return communityShareWithFriends;
	}

	public static boolean canCreateCurrentConditions()
	{
		if (communityCanCreateConditions == null)
		{
			communityCanCreateConditions = getBoolean(R.bool.community_can_create_current_conditions);
		}
		// The flag alone is not enough: both the community and conditions menu items must also
		// exist.
		return hasCommunity() && hasConditions() && communityCanCreateConditions;
	}

	public static boolean canCreateTours()
	{
		if (communityCanCreateTours == null)
		{
			communityCanCreateTours = getBoolean(R.bool.community_can_create_tours);
		}
		// Requires the community menu item as well as the flag.
		return hasCommunity() && communityCanCreateTours;
	}

	public static boolean isTourPlannerEnabled()
	{
		// Decided only by the presence of the tour planner menu item, with no flag involved.
		return hasTourPlannerMenu();
	}

	public static boolean canAddBaskets()
	{
		if (communityCanAddBaskets == null)
		{
			communityCanAddBaskets = getBoolean(R.bool.community_can_add_and_delete_baskets);
		}
		return communityCanAddBaskets;
	}

	public static boolean hasPdfExtendedLayout()
	{
		if (communityPdfExtendedLayout == null)
		{
			communityPdfExtendedLayout = getBoolean(R.bool.community_pdf_extended_layout_options);
		}
		return communityPdfExtendedLayout;
	}

	/**
	 * Reads the value for the "call_delegate_after_asynchronous_updates" flavor property.
	 * 
	 * @return true, if delegate will be called
	 */
	public static boolean isDelegateCallEnabled()
	{
		if (callDelegateAfterUpdates == null)
		{
			callDelegateAfterUpdates = getBoolean(R.bool.call_delegate_after_asynchronous_updates);
		}
		return callDelegateAfterUpdates;
	}

	public static boolean isAugmentedRealityEnabled()
	{
		if (showAugmentedReality == null)
		{
			showAugmentedReality = getBoolean(R.bool.show_augmented_reality);
		}
		return showAugmentedReality;
	}

	public static boolean isMyMapEnabled()
	{
		if (showMyMap == null)
		{
			showMyMap = getBoolean(R.bool.show_my_map);
		}
		return showMyMap;
	}

	public static int getRegionTreeLevel()
	{
		if (regionTreeLevel == null)
		{
			// 1 is passed as the default argument; the result is cached like the flags.
			regionTreeLevel = getInteger(R.integer.region_tree, 1);
		}
		return regionTreeLevel;
	}

	public static int getPreselectedObjectItem()
	{
		if (preselectedObjectItem == null)
		{
			preselectedObjectItem = getInteger(R.integer.object_list_preselected_item, 0);
		}

		return preselectedObjectItem;
	}

	public static boolean hasAppStartMessage()
	{
		if (appStartMessageSet == null)
		{
			try
			{
				String startMessage = getString(R.string.app_start_message);

				appStartMessageSet = (startMessage != null && startMessage.length() > 0);
			}
			catch (Resources.NotFoundException exc)
			{
				appStartMessageSet = false;
				exc.printStackTrace();
			}
		}

		return appStartMessageSet;
	}

	public static boolean isPartnerFlavor()
	{
		// Compares a fixed literal with the API key, so a null key simply gives false.
		return "alpenvereinaktiv".equals(getObjectSettings().getApiKey());
	}
}
