/*
 * Shows a list of tours or objects in tabs, one per sort order plus a map and a live view, and
 * fills them from a background load. onCreate reads the mode and tree type from the intent and
 * builds a ListRequest whose criteria seed the three filter fields. It creates the tabs on a fresh
 * start and then calls load. load runs loadItems off the main thread and hands the result to
 * showItems, which keeps the unfiltered list in loaded, filters it into items and passes that to
 * every list tab. The filter menu replaces one criteria field and refilters loaded without a new
 * request.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.api.DataClient;
import de.mirorix.api.ApiFactory;
import de.mirorix.api.ApiManager;
import de.mirorix.application.FlavorConfig;
import de.mirorix.base.TabInfo;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.base.TabbedActivity;
import de.mirorix.bundles.ListRequest;
import de.mirorix.filter.EventCriteria;
import de.mirorix.filter.TimeRangeCriteria;
import de.mirorix.filter.TimeRangeFilter;
import de.mirorix.filter.TourFilterCriteria;
import de.mirorix.filter.TourOrPoiCriteriaFilter;
import de.mirorix.fragments.ArFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.fragments.TourOrPoiListView;
import de.mirorix.fragments.TourOrPoiListView.SortOption;
import com.zendelix.framework.filter.Callback;

import de.mirorix.framework.BackgroundTask;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.framework.IntentCallback;
import de.mirorix.location.LocationService;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.IdList;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A list of tours or objects, one tab per sort order. What is listed follows ACTIVITY_MODE: a
 * basket (12, "basket_id"), the own tracks (13), an id list (14, "externalObjectIds" or the URL
 * "idListRequest"), the objects of the user's comments (16, "userId"), a search (10, "query",
 * "categoryIds", "regionId"); without a mode, the objects of "treeType" around the user.
 */
public class DetailListTabActivity extends TabbedActivity
{
	/**
	 * Values of the intent's ACTIVITY_MODE extra; 0, the value when the extra is absent, lists the
	 * objects around the user, and each constant picks a branch in loadItems and shapes the tab
	 * set.
	 */
	public static final int MODE_SEARCH = 10;
	public static final int MODE_BASKET = 12;
	public static final int MODE_MY_TRACKS = 13;
	public static final int MODE_ID_LIST = 14;
	public static final int MODE_USER_COMMENTS = 16;

	/**
	 * Sent with every nearby search; the limit is also sent with the geocode search.
	 */
	private static final int NEARBY_RADIUS = 50000;
	private static final int NEARBY_LIMIT = 100;
	/**
	 * Id of the only item this class adds to the options menu, checked in onOptionsItemSelected.
	 */
	private static final int MENU_FILTER = Menu.FIRST;

	private TreeType treeType;
	private int mode;
	/**
	 * items holds the filtered list the tabs show, loaded the unfiltered result of the last load;
	 * refilter works from loaded, so a changed filter needs no new request.
	 */
	private List<TourOrPoi> items;
	private List<TourOrPoi> loaded;
	private ListRequest request;
	/**
	 * Current filter criteria, taken from the request in onCreate and replaced by the filter
	 * dialogs; filter applies the first non-null one in field order.
	 */
	private TimeRangeCriteria timeRange;
	private EventCriteria eventCriteria;
	private TourFilterCriteria tourCriteria;
	/**
	 * Last selected tab other than the live view, kept by selectTab so onReturnFromAr can go back
	 * to it.
	 */
	private String listTabKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 0 when the extra is missing, which selects the nearby listing.
		mode = intent.getIntExtra("ACTIVITY_MODE", 0);
		treeType = TreeType.getByName(intent.getStringExtra("treeType"));
		// The fallback is also used when the extra names no known type; for modes other than 0 and
		// search the default is null, so treeType may stay null.
		if (treeType == null)
		{
			treeType = getDefaultTreeType();
		}
		String header = NavigationExtras.getHeaderText(this);
		if (header != null)
		{
			setHeader(header);
		}
		// Mode 0 lists by category, the id-list and search modes by object ids, and every other
		// mode gets no source.
		request = new ListRequest().setTreeType(treeType).setQuery(intent.getStringExtra("query"))
			.setSource(mode == 0 ? ListRequest.ListSource.CATEGORY : mode == MODE_ID_LIST || mode == MODE_SEARCH ? ListRequest.ListSource.OBJECT_ID_LIST : null);
		// Connectivity is checked once, at creation; the flag is not updated later in this class.
		request.setOffline(!ConnectivityUtil.isOnline(this));
		timeRange = request.createAdapter();
		eventCriteria = request.getEventProvider();
		tourCriteria = request.getTourProvider();

		// Tabs are built only on a fresh start; after recreation this class does not call
		// initTabs, but load still runs so the fragments get new data.
		if (savedInstanceState == null)
		{
			// null is passed when the startTabKey extra is absent.
			SortOption start = intent.hasExtra("startTabKey") ? SortOption.fromString(intent.getStringExtra("startTabKey")) : null;
			List<TabInfo> tabs = new ArrayList<TabInfo>();
			for (SortOption option : getSortOptions())
			{
				Bundle args = new Bundle();
				args.putString("IDetailListFragment-tabType", option.name());
				// Map and live view get their own fragment classes; each sort order gets a list
				// fragment with the option's name as its argument.
				Class<? extends Fragment> tabClass = option == SortOption.MAP ? MapFragment.class
					: option == SortOption.AR ? ArFragment.class : TourOrPoiListFragment.class;
				tabs.add(new TabInfo(getString(option.getLabelRes()), option.name(), tabClass, args));
			}
			initTabs(start != null ? start.name() : null, tabs.toArray(new TabInfo[tabs.size()]));
		}
		load();
	}

	@Override
	public void selectTab(String key)
	{
		// The tab being left is remembered unless it is the live view, so a return from the live
		// view lands on the last list or map tab.
		if (!SortOption.AR.name().equals(getSelectedTabKey()))
		{
			listTabKey = getSelectedTabKey();
		}
		super.selectTab(key);
	}

	/**
	 * Back from the live view, the tab shown before it is selected again.
	 */
	@Override
	public void onReturnFromAr()
	{
		// Posted to the tab strip so the selection runs after the current callback has finished
		// instead of inside it.
		findViewById(R.id.tab_strip).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Without a remembered tab the first option is used, e.g. SEARCH_RELEVANCE in
				// search mode or ALPHABET for plain objects.
				selectTab(listTabKey != null ? listTabKey : getSortOptions().get(0).name());
			}
		});
	}

	/**
	 * The tree type when the intent names none; SkiresortActivity lists ski resorts.
	 */
	protected TreeType getDefaultTreeType()
	{
		return mode == 0 || mode == MODE_SEARCH ? TreeType.POI : null;
	}

	/**
	 * The tabs: the orders that fit the listed type, then the map and the live view.
	 */
	private List<SortOption> getSortOptions()
	{
		List<SortOption> options = new ArrayList<SortOption>();
		// A leading date or relevance order is added only for search, events or conditions; search
		// wins even when the tree type is EVENT.
		if (mode == MODE_SEARCH)
		{
			options.add(SortOption.SEARCH_RELEVANCE);
		}
		else if (treeType == TreeType.EVENT)
		{
			options.add(SortOption.EVENT_DATE);
		}
		else if (treeType == TreeType.CONDITION)
		{
			options.add(SortOption.CONDITION_DATE);
		}
		options.add(SortOption.ALPHABET);
		options.add(SortOption.DISTANCE);
		// My tracks get the tour orders even when no tree type is set.
		if (treeType == TreeType.TOUR || mode == MODE_MY_TRACKS)
		{
			options.add(SortOption.LENGTH);
			options.add(SortOption.DURATION);
			options.add(SortOption.DIFFICULTY);
		}
		else if (treeType == TreeType.SKIRESORT)
		{
			options.add(SortOption.DEPTH_OF_SNOW);
			options.add(SortOption.LAST_SNOWFALL);
		}
		else if (treeType == TreeType.OFFER)
		{
			options.add(SortOption.PRICE);
		}
		// Map and live view always come last, so index 0 is always a sort order.
		options.add(SortOption.MAP);
		options.add(SortOption.AR);
		return options;
	}

	private void load()
	{
		// The background work gets the application context and the intent, not the activity
		// itself.
		final Context context = getApplicationContext();
		final Intent intent = getIntent();
		new BackgroundTask<Void, Void, List<TourOrPoi>>()
		{
			@Override
			protected List<TourOrPoi> doInBackground(Void... params)
			{
				return loadItems(context, intent);
			}
		}.setCallback(this, new IntentCallback<List<TourOrPoi>>()
		{
			@Override
			public void onSuccess(List<TourOrPoi> result)
			{
				showItems(result);
			}

			@Override
			public void onError()
			{
				// A failed load is shown as an empty list, so loaded and items are both set.
				showItems(new ArrayList<TourOrPoi>());
			}
		}).executeTask();
	}

	private void showItems(List<TourOrPoi> result)
	{
		// The unfiltered result is stored before filtering so refilter can apply new criteria to
		// it; a null result leaves both loaded and items null.
		loaded = result;
		result = result != null ? filter(result) : null;
		items = result;
		// Tabs whose fragment is neither a list fragment nor a TourOrPoiListView, or has not been
		// created yet, are skipped.
		for (SortOption option : getSortOptions())
		{
			Fragment fragment = findTabFragment(option.name());
			if (fragment instanceof TourOrPoiListFragment)
			{
				((TourOrPoiListFragment) fragment).setItems(result);
			}
			else if (fragment instanceof TourOrPoiListView)
			{
				((TourOrPoiListView) fragment).setItemsWithExtras(result, null);
			}
		}
	}

	/**
	 * The loaded objects that pass the list's filter: conditions in the time range, events in the
	 * date range with the tags, tours of the chosen difficulties within the ranges.
	 */
	private List<TourOrPoi> filter(List<TourOrPoi> all)
	{
		// Only one criteria object applies: a time range wins over event criteria, and those win
		// over tour criteria.
		if (timeRange != null)
		{
			return TimeRangeFilter.create(timeRange).filterList(all);
		}
		if (eventCriteria != null)
		{
			return TourOrPoiCriteriaFilter.create(eventCriteria).filterList(all);
		}
		if (tourCriteria == null)
		{
			return all;
		}
		List<TourOrPoi> kept = new ArrayList<TourOrPoi>();
		List<TourDifficulty> difficulties = tourCriteria.getDifficulties();
		// An empty difficulty list accepts every difficulty; length, time and ascent must lie
		// within inclusive ranges, e.g. with min length 5 and max 10 an item of length 10 stays
		// and one of 12 is dropped.
		for (TourOrPoi item : all)
		{
			if ((difficulties.isEmpty() || difficulties.contains(item.getTourDifficulty()))
				&& item.getLength() >= tourCriteria.getMinDistance() && item.getLength() <= tourCriteria.getMaxDistance()
				&& item.getTime() >= tourCriteria.getMinDuration() && item.getTime() <= tourCriteria.getMaxDuration()
				&& item.getAscent() >= tourCriteria.getMinAscent() && item.getAscent() <= tourCriteria.getMaxAscent())
			{
				kept.add(item);
			}
		}
		return kept;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Without request.hasFragment() no filter item exists, so onOptionsItemSelected never
		// receives MENU_FILTER.
		if (request.hasFragment())
		{
			menu.add(Menu.NONE, MENU_FILTER, Menu.NONE, R.string.Filter);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != MENU_FILTER)
		{
			return super.onOptionsItemSelected(item);
		}
		// The dialog follows the request's type: conditions get the time range, events the event
		// criteria and everything else the tour criteria; each dialog starts from the current
		// criteria and its result replaces them.
		if (request.isCondition())
		{
			request.createTimeRangeDialog(this).showDialog(timeRange, new Callback<TimeRangeCriteria>()
			{
				@Override
				public void onResult(TimeRangeCriteria result)
				{
					timeRange = result;
					refilter();
				}
			});
		}
		else if (request.isEvent())
		{
			request.createEventFragment(this).showDialog(eventCriteria, new Callback<EventCriteria>()
			{
				@Override
				public void onResult(EventCriteria result)
				{
					eventCriteria = result;
					refilter();
				}
			});
		}
		else
		{
			request.createTourFragment(this).showDialog(tourCriteria, new Callback<TourFilterCriteria>()
			{
				@Override
				public void onResult(TourFilterCriteria result)
				{
					tourCriteria = result;
					refilter();
				}
			});
		}
		return true;
	}

	private void refilter()
	{
		// Before the first load finishes there is nothing to refilter; the new criteria take
		// effect when showItems runs.
		if (loaded != null)
		{
			showItems(loaded);
		}
	}

	/**
	 * The listed objects, loaded off the main thread; null when the server cannot be reached.
	 */
	private List<TourOrPoi> loadItems(Context context, Intent intent)
	{
		DataClient client = DataClient.getInstance(context);
		switch (mode)
		{
			case MODE_BASKET:
				// Basket and track modes read from the local cache instead of the server.
				return ApiFactory.getCache(context).getBasketItems(intent.getStringExtra("basket_id"));
			case MODE_MY_TRACKS:
				return ApiFactory.getCache(context).getBasketItems(BasketType.MYTRACKS.getId());
			case MODE_ID_LIST:
				String ids = intent.getStringExtra("externalObjectIds");
				// The id list from the URL is fetched only when no direct ids were given; a null
				// parse result makes the whole load return null.
				if (ids == null && intent.hasExtra("idListRequest"))
				{
					IdList idList = client.parseJson(client.fetchStream(intent.getStringExtra("idListRequest")), IdList.class);
					if (idList == null)
					{
						return null;
					}
					// Joined into the same comma form as externalObjectIds, e.g. ids a and b
					// become "a,b".
					ids = TextUtils.join(",", idList.getIdList());
				}
				// A missing or empty id string gives an empty list without a server request.
				return ids != null && ids.length() > 0 ? new ArrayList<TourOrPoi>(client.loadOois(ids)) : new ArrayList<TourOrPoi>();
			case MODE_USER_COMMENTS:
				String userId = intent.getStringExtra("userId");
				// The linked set loads each commented object once, in the order of its first
				// comment.
				Set<String> commented = new LinkedHashSet<String>();
				for (Comment comment : ApiManager.getInstance(context).getComments(false))
				{
					String authorId = comment.getMeta() != null ? comment.getMeta().getAuthorId() : null;
					// Comments without an author id count for any user; with a null userId only
					// those comments are taken.
					if (authorId == null || authorId.equals(userId))
					{
						commented.add(comment.getRelatedData());
					}
				}
				return new ArrayList<TourOrPoi>(client.loadPois(commented, false));
			default:
				return loadAround(client, intent);
		}
	}

	/**
	 * The objects of the tree type (and the chosen categories and region) that the server finds by
	 * the search text, else around the region's centre, the user's position or the app's start
	 * point.
	 */
	private List<TourOrPoi> loadAround(DataClient client, Intent intent)
	{
		String query = intent.getStringExtra("query");
		// With no tree type the request still needs a type segment, so it searches POIs; the type
		// check below is then skipped.
		TreeType searched = treeType != null ? treeType : TreeType.POI;
		String path;
		// A search text uses the geocode search, which sends no position; the region box still
		// filters the results below.
		if (query != null && query.length() > 0)
		{
			path = "geocode/" + searched.name().toLowerCase(Locale.US) + "?q=" + android.net.Uri.encode(query) + "&limit=" + NEARBY_LIMIT;
		}
		else
		{
			// The region box centre overrides the last known location, which overrides the app's
			// start point.
			Location location = LocationService.getInstance().getLastLocation();
			LatLng start = FlavorConfig.getStartPoint();
			double lat = location != null ? location.getLatitude() : start.latitude;
			double lon = location != null ? location.getLongitude() : start.longitude;
			String bbox = intent.getStringExtra("regionBoundingBox");
			if (bbox != null && bbox.trim().length() > 0)
			{
				// Centre of the box "lon,lat lon,lat": "13.0,46.0 14.0,47.0" gives lon 13.5 and
				// lat 46.5; with a single corner the centre is that corner.
				String[] corners = bbox.trim().split(" ");
				String[] sw = corners[0].split(",");
				String[] ne = corners[corners.length - 1].split(",");
				lon = (Double.parseDouble(sw[0]) + Double.parseDouble(ne[0])) / 2;
				lat = (Double.parseDouble(sw[1]) + Double.parseDouble(ne[1])) / 2;
			}
			path = nearbyPath(searched, lat, lon);
		}
		List<TourOrPoi> found = findObjects(client, path);
		// null means the server was not reached and is passed on to the caller; an empty result
		// gives an empty list.
		if (found == null)
		{
			return null;
		}
		String categoryIds = intent.getStringExtra("categoryIds");
		List<TourOrPoi> listed = new ArrayList<TourOrPoi>();
		for (TourOrPoi item : found)
		{
			// Types are compared by name, so an item type matches a tree type of the same name.
			boolean typeMatches = treeType == null || (item.getType() != null && item.getType().name().equals(treeType.name()));
			// Ids are wrapped in commas so only whole ids match: "12,34" becomes ",12,34,", which
			// contains ",34," but not ",3,".
			boolean categoryMatches = categoryIds == null || categoryIds.length() == 0
				|| (item.getCategoryId() != null && ("," + categoryIds + ",").contains("," + item.getCategoryId() + ","));
			if (typeMatches && categoryMatches && isInBoundingBox(item, intent.getStringExtra("regionBoundingBox")))
			{
				listed.add(item);
			}
		}
		return listed;
	}

	/**
	 * The search path of the objects of the tree type around the point, nearest first; the POI
	 * search finds every object that is no tour.
	 */
	public static String nearbyPath(TreeType treeType, double lat, double lon)
	{
		// For TOUR at 46.6, 13.85 this gives
		// "nearby/tour?location=46.600000,13.850000&radius=50000&sortby=distance&limit=100";
		// Locale.US keeps the decimal point whatever the device locale.
		return String.format(Locale.US, "nearby/%s?location=%.6f,%.6f&radius=%d&sortby=distance&limit=%d",
			treeType.name().toLowerCase(Locale.US), lat, lon, NEARBY_RADIUS, NEARBY_LIMIT);
	}

	/**
	 * The objects that the server's search path finds; null when the server cannot be reached.
	 */
	public static List<TourOrPoi> findObjects(DataClient client, String path)
	{
		// The key is appended with "&", so the path must already carry a query string, as both
		// paths built in this class do.
		SearchResults found = client.parseJson(client.fetchStream(path + "&key=" + client.getSettings().getApiKey()), SearchResults.class);
		if (found == null || found.result == null)
		{
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (SearchResult result : found.result)
		{
			ids.add(result.id);
		}
		// Duplicate ids are dropped while the server's order is kept.
		return new ArrayList<TourOrPoi>(client.loadPois(new LinkedHashSet<String>(ids), false));
	}

	/**
	 * Whether the object lies in the region's box "lon,lat lon,lat" (south-west, north-east); true
	 * without a box.
	 */
	static boolean isInBoundingBox(TourOrPoi item, String bbox)
	{
		if (bbox == null || bbox.trim().length() == 0)
		{
			return true;
		}
		String[] corners = bbox.trim().split(" ");
		String[] sw = corners[0].split(",");
		String[] ne = corners[corners.length - 1].split(",");
		// Edges are inclusive, so an item exactly on the border counts as inside.
		return item.getLongitude() >= Double.parseDouble(sw[0]) && item.getLongitude() <= Double.parseDouble(ne[0])
			&& item.getLatitude() >= Double.parseDouble(sw[1]) && item.getLatitude() <= Double.parseDouble(ne[1]);
	}

	/**
	 * Opens the details of a listed object; the request code is the caller's ACTIVITY_RESULT_KEY.
	 */
	public void openDetails(TourOrPoi item)
	{
		Intent intent = new Intent(this, DetailsTabActivity.class);
		intent.putExtra("ooi", new Ooi(item.getId(), item.getType()));
		// -1 when the extra is missing; any negative code starts the details without asking for a
		// result.
		int requestCode = getIntent().getIntExtra("ACTIVITY_RESULT_KEY", -1);
		if (requestCode >= 0)
		{
			startActivityForResult(intent, requestCode);
		}
		else
		{
			startActivity(intent);
		}
	}

	/**
	 * The loaded objects; null while loading.
	 */
	public List<TourOrPoi> getItems()
	{
		return items;
	}

	/**
	 * The shape parseJson fills from the search response: a result array whose entries carry an
	 * id.
	 */
	private static class SearchResults
	{
		ArrayList<SearchResult> result;
	}

	private static class SearchResult
	{
		String id;
	}
}
