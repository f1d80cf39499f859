package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AvalancheReportActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.activities.WeatherFavoritesActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TreeType;
import de.mirorix.qrcode.QRCodeHelpActivity;
import de.mirorix.tools.AltimeterActivity;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.EmergencyCallActivity;
import de.mirorix.tools.GeoGamingActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.tools.SlopeAngleActivity;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;

public class MenuHandlerRegistry {
	/**
	 * Searched front to back on every lookup; filled only by the constructor.
	 */
	private ArrayList<NavigationLinkHandler> handlers;
	
	public MenuHandlerRegistry() {
		handlers = new ArrayList<NavigationLinkHandler>();

		// URL scheme handlers come first, so a URI any of them accepts never reaches a handler
		// registered after them.
		addHandler(new UrlSchemeHandler("http"));
		addHandler(new UrlSchemeHandler("http-nonavigation"));
		addHandler(new UrlSchemeHandler("https"));
		addHandler(new UrlSchemeHandler("https-nonavigation"));
		addHandler(new UrlSchemeHandler("feed"));
		addHandler(new UrlSchemeHandler("file"));
		addHandler(new UrlSchemeHandler("file-newcontroller"));
		// These two only see URIs that every scheme handler above declined.
		addHandler(ExternalLinkHandler.httpLink());
		addHandler(ExternalLinkHandler.httpsLink());
		addHandler(new MarketLinkHandler());
		// One list handler and one detail handler per tree type; their order only matters for a
		// URI two of them accept.
		addHandler(new TreeTypeListHandler(TreeType.POI));
		addHandler(new TreeTypeListHandler(TreeType.HUT));
		addHandler(new TreeTypeListHandler(TreeType.OFFER));
		addHandler(new TreeTypeListHandler(TreeType.TOUR));
		addHandler(new TreeTypeListHandler(TreeType.EVENT));
		addHandler(new TreeTypeListHandler(TreeType.CONDITION));
		addHandler(new TreeTypeDetailHandler(TreeType.POI));
		addHandler(new TreeTypeDetailHandler(TreeType.HUT));
		addHandler(new TreeTypeDetailHandler(TreeType.OFFER));
		addHandler(new TreeTypeDetailHandler(TreeType.CONDITION));
		addHandler(new TreeTypeDetailHandler(TreeType.EVENT));
		addHandler(new TreeTypeDetailHandler(TreeType.TOUR));
		// The alternative nearby handler is consulted before the default one.
		addHandler(NearbyHandler.createAlternative());
		addHandler(NearbyHandler.create());
		// Four link variants follow, each over the same six tree types in the same order;
		// SKIRESORT appears here but has no list or detail handler above.
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.POI));
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.HUT));
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.OFFER));
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.TOUR));
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.SKIRESORT));
		addHandler(TreeTypeLinkHandler.menuLink(TreeType.EVENT));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.POI));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.HUT));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.OFFER));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.TOUR));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.SKIRESORT));
		addHandler(TreeTypeLinkHandler.genericLink(TreeType.EVENT));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.POI));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.HUT));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.OFFER));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.TOUR));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.SKIRESORT));
		addHandler(TreeTypeLinkHandler.appLink(TreeType.EVENT));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.POI));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.HUT));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.OFFER));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.TOUR));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.SKIRESORT));
		addHandler(TreeTypeLinkHandler.altAppLink(TreeType.EVENT));
		addHandler(new WeatherHandler());
		// DynamicMenuLinkHandler sits after every tree-type handler above, so it only sees URIs
		// those decline.
		addHandler(new DynamicMenuLinkHandler());
		addHandler(new ImpressumLinkHandler());
		addHandler(new GeneralTermsLinkHandler());
		addHandler(new DownloadMediaLinkHandler());
		// Two instances of the same handler class, one for the memos code and one for the
		// favourites code.
		addHandler(new FavoritesLinkHandler("memos"));
		addHandler(new FavoritesLinkHandler("favourites"));
		addHandler(new CollectorLinkHandler());
		addHandler(new OfflineMapHandler());
		addHandler(new GeogameIntroLinkHandler());
		// Kept before TourPlannerHandler, so a URI both accept goes to the A-to-B planner.
		addHandler(new TourPlannerAToBHandler());
		addHandler(new TourPlannerHandler());
		addHandler(new CommunityLinkHandler());
		addHandler(new MapLinkHandler());
		// Activity shortcuts are resolved by code. The boolean flag and the title resource with
		// its list mode are passed through to ActivityHandler as given.
		addActivity("emergencyCall", EmergencyCallActivity.class);
		addActivityWithFlag("offlineSettings", SettingsActivity.class, true);
		addActivity("trackRecorder", TrackingTabActivity.class);
		addActivityWithTitle("myTracks", DetailListTabActivity.class, R.string.Meine_Tracks, DetailListTabActivity.MODE_MY_TRACKS);
		addActivity("qrCodeReader", QRCodeHelpActivity.class);
		// -1 is passed as the mode here, where myTracks passes a DetailListTabActivity list mode.
		addActivityWithTitle("skiresorts", SkiresortActivity.class, R.string.Skigebiete, -1);
		addHandler(new FeedbackLinkHandler());
		addActivityWithFlag("signErrorReport", ShortcomingsDetectiveActivity.class, true);
		addActivity("compass", CompassActivity.class);
		// Two codes, altitudeCollector and altimeter, open the same activity.
		addActivity("altitudeCollector", AltimeterActivity.class);
		addActivity("altimeter", AltimeterActivity.class);
		addActivity("slopeAngle", SlopeAngleActivity.class);
		addActivity("peakFinder", AugmentedReality.class);
		addActivity("geogames", GeoGamingActivity.class);
		addActivity("wwFilterTest", WWFilterActivity.class);
		addActivity("weatherFavourites", WeatherFavoritesActivity.class);
		addActivity("avalancheReportList", AvalancheReportActivity.class);

        // OoiLinkHandler variants are registered last, so they are only consulted after every
        // tree-type and activity handler has declined a URI.
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.TOUR));
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.POI));
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.SKIRESORT));
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.HUT));
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.OFFER));
        addHandler(OoiLinkHandler.menuOoiLink(OoiType.EVENT));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.TOUR));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.POI));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.SKIRESORT));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.HUT));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.OFFER));
        addHandler(OoiLinkHandler.genericOoiLink(OoiType.EVENT));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.TOUR));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.POI));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.SKIRESORT));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.HUT));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.OFFER));
        addHandler(OoiLinkHandler.appOoiLink(OoiType.EVENT));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.TOUR));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.POI));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.SKIRESORT));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.HUT));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.OFFER));
        addHandler(OoiLinkHandler.altAppOoiLink(OoiType.EVENT));

    }

	public boolean canHandle(String uri) {
		// uri must not be null, since startsWith is called on it. The submenu check runs first and
		// short-circuits. For submenu and TestingServer URIs that no handler accepts, canHandle is
		// true while createIntent returns null.
		return uri.startsWith("submenu://") || (findHandler(uri)!=null) || (uri.startsWith("config://TestingServer"));
	}
	
	public Intent createIntent(Context context, String title, String uri) {
		NavigationLinkHandler handler = findHandler(uri);
		// Null when no handler accepts the URI; otherwise the first matching handler builds the
		// intent.
		return handler!=null ? handler.buildIntent(context, title, uri) : null;
	}

	private NavigationLinkHandler findHandler(String uri) {
		// Linear scan in registration order, returning the first match.
		for (NavigationLinkHandler handler : handlers) {
			if (handler.canHandle(uri)) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Shortcut for an ActivityHandler that maps a code to an activity class with no extra values.
	 */
	private <T> void addActivity(String code, Class<T> cls) {
		addHandler(new ActivityHandler(code, cls));
	}

	private <T> void addActivityWithFlag(String code, Class<T> cls, boolean flag) {
		addHandler(new ActivityHandler(code, cls, flag));
	}

	private <T> void addActivityWithTitle(String code, Class<T> cls, int titleResId, int mode) {
		addHandler(new ActivityHandler(code, cls, titleResId, mode));
	}
	
	/**
	 * Appends, so a handler added later has lower priority than every earlier one.
	 */
	private void addHandler(NavigationLinkHandler handler) {
		handlers.add(handler);
	}
	
}
