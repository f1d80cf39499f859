package de.mirorix.activities;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.AppSettings;
import de.mirorix.application.OfflinePreferences2;
import de.mirorix.location.LocationService;
import de.mirorix.maps.MapLayer;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.util.AppLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The map: a base map with the overlays chosen for it, opened at the start point of the app (or at
 * the user's position). The layers given in the intent ("map_layer_names") or chosen in the menu
 * are kept in the offline preferences: the base map, and for each base map its overlays.
 */
public class GMapActivity extends BaseActivity implements OnMapReadyCallback
{
	private static final int GROUP_BASE_LAYERS = 1;
	private static final int GROUP_OVERLAYS = 2;

	private GoogleMap map;
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Karte));

		String[] layerNames = getIntent().getStringArrayExtra("map_layer_names");
		if (layerNames != null && savedInstanceState == null)
		{
			selectLayers(layerNames);
		}

		MapView mapView = inflateLayout(R.layout.activity_gmap).findView(R.id.gmap_view);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;
		LatLng target = AppConfig2.getStartPoint();
		if (AppConfig2.isStartMapAtUserPosition() && LocationService.getInstance().hasLocation())
		{
			Location location = LocationService.getInstance().getLastLocation();
			target = new LatLng(location.getLatitude(), location.getLongitude());
		}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, AppConfig2.getZoomLevel()));
		showLayers();
	}

	// LAYERS

	private static OfflinePreferences2 layerSettings()
	{
		return AppSettings.contentSettings();
	}

	/**
	 * The stored base map, else the map of the season.
	 */
	private static MapLayer getBaseLayer()
	{
		MapLayer base = layerSettings().getSelectedMapLayer();
		if (base == null || !base.isBaseLayer())
		{
			base = AppConfig2.isSummerSeason() ? MapLayer.ZENDELIX_SUMMER : MapLayer.ZENDELIX_WINTER;
		}
		return base;
	}

	private static boolean isOverlayShown(MapLayer base, MapLayer overlay)
	{
		return layerSettings().getLayerPairFlag(base, overlay, false);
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
		if (map == null)
		{
			return;
		}
		for (TileOverlay overlay : tileOverlays)
		{
			overlay.remove();
		}
		tileOverlays.clear();

		MapLayer base = getBaseLayer();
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
		if (!layer.hasTiles())
		{
			return;
		}
		UrlTileProvider provider = new UrlTileProvider(256, 256)
		{
			@Override
			public URL getTileUrl(int x, int y, int zoom)
			{
				try
				{
					return new URL(layer.getTileUrl(zoom, x, y));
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
		SubMenu layers = menu.addSubMenu(R.string.Karten_Ebenen);
		for (MapLayer layer : MapLayer.values())
		{
			layers.add(layer.isBaseLayer() ? GROUP_BASE_LAYERS : GROUP_OVERLAYS, Menu.FIRST + layer.ordinal(), Menu.NONE, layer.getTitleResId());
		}
		layers.setGroupCheckable(GROUP_BASE_LAYERS, true, true);
		layers.setGroupCheckable(GROUP_OVERLAYS, true, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MapLayer base = getBaseLayer();
		for (MapLayer layer : MapLayer.values())
		{
			MenuItem item = menu.findItem(Menu.FIRST + layer.ordinal());
			if (item != null)
			{
				item.setChecked(layer == base || !layer.isBaseLayer() && isOverlayShown(base, layer));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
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
			layerSettings().setLayerPairFlag(base, layer, !isOverlayShown(base, layer));
		}
		showLayers();
		return true;
	}
}
