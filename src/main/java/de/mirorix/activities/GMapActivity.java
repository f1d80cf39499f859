package de.mirorix.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.OfflinePreferences;
import de.mirorix.bundles.RoutingBundle;
import de.mirorix.fragments.AToBRoutingFragment;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MarkerMapFragment;
import de.mirorix.fragments.MarkerMapProgressFragment;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapMarker;
import de.mirorix.maps.MapRoute;
import de.mirorix.maps.MapWrapper;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.objects.Category;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanFactory;
import de.mirorix.saveoffline.OfflineContentSaver;
import de.mirorix.saveoffline.SaveOfflineActivity;
import de.mirorix.saveoffline.SaveOfflineService;
import de.mirorix.saveoffline.StorageUtils;
import de.mirorix.util.AppLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The map, in one of three modes. Plain: the objects around the start point as markers on a base
 * map with the overlays chosen for it, opened at the start point of the app (or at the user's
 * position). The layers given in the intent ("map_layer_names") or chosen in the menu are kept in
 * the offline preferences: the base map, and for each base map its overlays. Where offline storage
 * is enabled, its menu saves the tiles of the area shown (an offline "map" entry).
 * MAPMODE_LOCATION_SELECTION: a place picked on the map (MarkerMapFragment) is returned as
 * "geoAddress". ROUTING_MODE: a route between two picked places ("routing_bundle", "category"),
 * kept in the tour's route plan; the finish item returns RESULT_OK.
 */
public class GMapActivity extends BaseActivity implements AToBRoutingFragment.AToBRoutingListener
{
	/**
	 * Menu groups for the layer submenu. Base layers are checked exclusively and overlays
	 * independently.
	 */
	private static final int GROUP_BASE_LAYERS = 1;
	private static final int GROUP_OVERLAYS = 2;

	/**
	 * True only in the plain map mode. The layer and save menus depend on it.
	 */
	private boolean plain;
	private GoogleMap map;
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	private RoutingBundle routingBundle;
	/**
	 * Two slots, origin first. onMarkersChanged replaces the whole array.
	 */
	private MapMarker[] markers = new MapMarker[2];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Karte));
		createContent(savedInstanceState);
	}

	/**
	 * Adds the fragments of the intent's mode (on recreation they are back already).
	 */
	protected void createContent(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		// Location selection wins over routing. Any intent with neither flag gets the plain map.
		if (intent.getBooleanExtra("MAPMODE_LOCATION_SELECTION", false))
		{
			if (savedInstanceState == null)
			{
				addFragment(MarkerMapFragment.newInstance(intent.getExtras()));
			}
		}
		else if (intent.getBooleanExtra("ROUTING_MODE", false))
		{
			// Runs on recreation too, because routingBundle is a field that must be set again.
			// startRouting adds fragments only once.
			startRouting((RoutingBundle) intent.getParcelableExtra("routing_bundle"),
				(Category) intent.getParcelableExtra("category"), R.id.base_content, savedInstanceState);
		}
		else
		{
			plain = true;
			String[] layerNames = intent.getStringArrayExtra("map_layer_names");
			// On recreation this is the restored fragment. On first creation it is replaced by a
			// new one below.
			MapFragment mapFragment = findFragment(MapFragment.class);
			if (savedInstanceState == null)
			{
				if (layerNames != null)
				{
					// Applied only on first creation, so a rotation keeps the layers chosen in the
					// menu since then.
					selectLayers(layerNames);
				}
				Bundle args = new Bundle();
				args.putBoolean("show_objects", true);
				// The flag passed is true outside the summer season.
				args.putStringArray("category_ids", FlavorConfig.getCategoryIds(!FlavorConfig.isSummerSeason()));
				mapFragment = MapFragment.newInstance(args);
				addFragment(mapFragment);
			}
			// Registered on every creation, since the map field is lost with the activity.
			mapFragment.runWhenMapReady(new BaseMapFragment.MapReadyCallback()
			{
				@Override
				public void onMapReady(MapWrapper wrapper)
				{
					map = wrapper.getMap();
					showLayers();
				}
			});
		}
	}

	// ROUTING

	/**
	 * Adds the routing work (headless) and the map it shows its markers and route on.
	 */
	protected void startRouting(RoutingBundle bundle, Category category, int containerId, Bundle savedInstanceState)
	{
		routingBundle = bundle;
		if (savedInstanceState == null)
		{
			Bundle routingArgs = new Bundle();
			routingArgs.putParcelable("routing_bundle", bundle);
			Fragment routing = new AToBRoutingFragment();
			routing.setArguments(routingArgs);
			Bundle mapArgs = new Bundle();
			if (category != null)
			{
				mapArgs.putParcelable("category", category);
			}
			Fragment routingMap = new MarkerMapProgressFragment();
			routingMap.setArguments(mapArgs);
			// The routing fragment has no container. The tags are how getRouting and getRoutingMap
			// find both fragments.
			getSupportFragmentManager().beginTransaction().add(routing, "atob").add(containerId, routingMap, "atobmap").commit();
		}
	}

	protected AToBRoutingFragment getRouting()
	{
		return (AToBRoutingFragment) getSupportFragmentManager().findFragmentByTag("atob");
	}

	private MarkerMapProgressFragment getRoutingMap()
	{
		return (MarkerMapProgressFragment) getSupportFragmentManager().findFragmentByTag("atobmap");
	}

	/**
	 * The markers shown, origin first; an entry is null while its place is not chosen.
	 */
	protected MapMarker[] getMarkers()
	{
		return markers;
	}

	@Override
	public void onAddressChosen(GeoAddress address)
	{
		getRouting().setAddress(address);
	}

	@Override
	public void onNamedAddressChosen(GeoAddress address, String title)
	{
		// Only "A" is the origin. Any other title, null included, sets the destination.
		if ("A".equals(title))
		{
			getRouting().setOriginAddress(address);
		}
		else
		{
			getRouting().setDestinationAddress(address);
		}
	}

	@Override
	public void onQueryChanged(String title)
	{
		// An edited query drops the place chosen for that title.
		onNamedAddressChosen(null, title);
	}

	@Override
	public void onMarkersChanged(MapMarker[] markers)
	{
		this.markers = markers;
		ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
		for (MapMarker marker : markers)
		{
			if (marker != null)
			{
				options.add(marker.getMarkerOptions());
			}
		}
		// The routing map can be absent, for example before the transaction of startRouting has
		// run. Markers are then only kept in the field.
		if (getRoutingMap() != null)
		{
			getRoutingMap().showMarkers(options);
		}
	}

	/**
	 * Draws the route and keeps it as the tour's route plan: its two places and the leg between.
	 */
	@Override
	public void onRouteCalculated(MapRoute route)
	{
		if (getRoutingMap() != null)
		{
			getRoutingMap().drawRoute(route);
		}
		// A null route still reaches drawRoute. The plan is only written when there is a route and
		// a bundle.
		if (route != null && routingBundle != null)
		{
			RoutePlan plan = RoutePlanFactory.loadRoutePlan(routingBundle.getTourId());
			// Clearing first leaves the plan with exactly two places and segment 0 between them.
			plan.clear();
			plan.appendAddress(route.getWaypoints()[0]);
			plan.appendAddress(route.getWaypoints()[1]);
			plan.setSegmentFromResult(0, route.getResult());
		}
	}

	@Override
	public void setLoading(boolean loading)
	{
		if (getRoutingMap() != null)
		{
			getRoutingMap().setProgressVisible(loading);
		}
	}

	@Override
	public void onRoutingReset()
	{
		getRouting().publishResults();
	}

	// LAYERS

	private static OfflinePreferences layerSettings()
	{
		return AppSettings.contentSettings();
	}

	/**
	 * The stored base map, else the map of the season.
	 */
	private static MapLayer getBaseLayer()
	{
		MapLayer base = layerSettings().getSelectedMapLayer();
		// A stored overlay, or nothing stored, falls back to the map of the season.
		if (base == null || !base.isBaseLayer())
		{
			base = FlavorConfig.isSummerSeason() ? MapLayer.ZENDELIX_SUMMER : MapLayer.ZENDELIX_WINTER;
		}
		return base;
	}

	private static boolean isOverlayShown(MapLayer base, MapLayer overlay)
	{
		// Overlay flags are kept per base map, so switching back to a base restores its own
		// overlays. Unset flags are off.
		return layerSettings().getLayerPairFlag(base, overlay, false);
	}

	private static boolean isLayerShown(MapLayer base, MapLayer layer)
	{
		// && binds before ||. A base layer is shown only if it is the current base.
		return layer == base || !layer.isBaseLayer() && isOverlayShown(base, layer);
	}

	/**
	 * Shows the named layers: the base map among them (else the current one) with just the named
	 * overlays. Unknown names are skipped.
	 */
	private void selectLayers(String[] layerNames)
	{
		MapLayer base = null;
		List<MapLayer> overlays = new ArrayList<MapLayer>();
		for (String name : layerNames)
		{
			try
			{
				// Unknown names throw IllegalArgumentException. If several base layers are named,
				// the last one wins.
				MapLayer layer = MapLayer.valueOf(name);
				if (layer.isBaseLayer())
				{
					base = layer;
				}
				else
				{
					overlays.add(layer);
				}
			}
			catch (IllegalArgumentException e)
			{
				AppLog.warn(getClass(), "Unknown map layer " + name);
			}
		}
		if (base == null)
		{
			base = getBaseLayer();
		}
		layerSettings().setSelectedMapLayer(base);
		// Every overlay flag of this base is rewritten, so overlays not named are switched off.
		for (MapLayer layer : MapLayer.values())
		{
			if (!layer.isBaseLayer())
			{
				layerSettings().setLayerPairFlag(base, layer, overlays.contains(layer));
			}
		}
	}

	private void showLayers()
	{
		// Before the map is ready the choice is only stored. onMapReady shows it.
		if (map == null)
		{
			return;
		}
		// Overlays added earlier are removed first, otherwise each menu choice would stack further
		// layers.
		for (TileOverlay overlay : tileOverlays)
		{
			overlay.remove();
		}
		tileOverlays.clear();

		MapLayer base = getBaseLayer();
		// The base is drawn at z index 0 and overlays at 1 above it.
		addTileOverlay(base, 0);
		for (MapLayer layer : MapLayer.values())
		{
			if (!layer.isBaseLayer() && isOverlayShown(base, layer))
			{
				addTileOverlay(layer, 1);
			}
		}
	}

	private void addTileOverlay(final MapLayer layer, int zIndex)
	{
		// Layers without tiles add nothing, though their menu item still toggles the stored flag.
		if (!layer.hasTiles())
		{
			return;
		}
		UrlTileProvider provider = new UrlTileProvider(256, 256)
		{
			@Override
			public URL getTileUrl(int x, int y, int zoom)
			{
				// a tile saved offline is drawn from its file
				File saved = new File(StorageUtils.getStorageDirectory(GMapActivity.this), OfflineContentSaver.tilePath(layer, zoom, x, y));
				try
				{
					// A tile saved offline is preferred. Returning null draws no tile at that
					// position.
					return saved.exists() ? saved.toURI().toURL() : new URL(layer.getTileUrl(zoom, x, y));
				}
				catch (MalformedURLException e)
				{
					return null;
				}
			}
		};
		tileOverlays.add(map.addTileOverlay(new TileOverlayOptions().tileProvider(provider).zIndex(zIndex)));
	}

	// MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (plain)
		{
			SubMenu layers = menu.addSubMenu(R.string.Karten_Ebenen);
			for (MapLayer layer : MapLayer.values())
			{
				// Item id is Menu.FIRST plus the layer's ordinal, for example ordinal 3 gives id
				// 4. Reordering MapLayer changes the ids.
				layers.add(layer.isBaseLayer() ? GROUP_BASE_LAYERS : GROUP_OVERLAYS, Menu.FIRST + layer.ordinal(), Menu.NONE, layer.getTitleResId());
			}
			layers.setGroupCheckable(GROUP_BASE_LAYERS, true, true);
			layers.setGroupCheckable(GROUP_OVERLAYS, true, false);
			if (FlavorConfig.getOfflineConfig().isEnabled())
			{
				getMenuInflater().inflate(R.menu.save_map_area_menu, menu);
			}
		}
		else if (getIntent().getBooleanExtra("ROUTING_MODE", false))
		{
			getMenuInflater().inflate(R.menu.finish_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check marks are recomputed from the stored settings each time. Outside plain mode
		// findItem finds no layer items.
		MapLayer base = getBaseLayer();
		for (MapLayer layer : MapLayer.values())
		{
			MenuItem item = menu.findItem(Menu.FIRST + layer.ordinal());
			if (item != null)
			{
				item.setChecked(isLayerShown(base, layer));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The finish item counts only in routing mode.
		if (item.getItemId() == R.id.finish_menu_item && getIntent().getBooleanExtra("ROUTING_MODE", false))
		{
			setResult(RESULT_OK);
			finish();
			return true;
		}
		if (item.getItemId() == R.id.save_map_area_menu_item)
		{
			saveMapArea();
			return true;
		}
		// Reverses the item id of onCreateOptionsMenu: id 4 gives index 3. Ids outside the layer
		// range go to super.
		int index = item.getItemId() - Menu.FIRST;
		if (index < 0 || index >= MapLayer.values().length)
		{
			return super.onOptionsItemSelected(item);
		}
		MapLayer layer = MapLayer.values()[index];
		if (layer.isBaseLayer())
		{
			layerSettings().setSelectedMapLayer(layer);
		}
		else
		{
			MapLayer base = getBaseLayer();
			// Toggles the overlay for the current base only.
			layerSettings().setLayerPairFlag(base, layer, !isOverlayShown(base, layer));
		}
		showLayers();
		return true;
	}

	/**
	 * Saves the tiles of the layers shown inside the area the map shows, with the progress of
	 * offline saving.
	 */
	private void saveMapArea()
	{
		if (map == null)
		{
			return;
		}
		List<String> layerNames = new ArrayList<String>();
		MapLayer base = getBaseLayer();
		for (MapLayer layer : MapLayer.values())
		{
			// Only layers that have tiles and are currently shown are saved.
			if (layer.hasTiles() && isLayerShown(base, layer))
			{
				layerNames.add(layer.name());
			}
		}
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
		Intent intent = new Intent(this, SaveOfflineActivity.class);
		intent.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_MAP);
		intent.putExtra("map_layer_names", layerNames.toArray(new String[layerNames.size()]));
		// Order is north, west, east, south.
		intent.putExtra("map_bounds", new double[] {bounds.northeast.latitude, bounds.southwest.longitude,
			bounds.northeast.longitude, bounds.southwest.latitude});
		startActivity(intent);
	}
}
