package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.maps.MapLayer;
import de.mirorix.navigation.NavigationRouter;

@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static GoogleMap mapOf(GMapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.gmap_view)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The tile sets shown, base map first. */
    private static List<String> tileSets(GoogleMap map) {
        List<String> urls = new ArrayList<String>();
        for (TileOverlayOptions overlay : map.getTileOverlays()) {
            urls.add(((UrlTileProvider) overlay.getTileProvider()).getTileUrl(1, 2, 3).toString());
        }
        return urls;
    }

    @Test
    public void mapLinkShowsItsLayersAtTheStartPointAndTheChoiceIsKept() {
        Intent link = NavigationRouter.routeIntent(context, "menu://map[mapType=WinterWithSkiresortsAndSlope]", "Karte");
        GMapActivity activity = Robolectric.buildActivity(GMapActivity.class, link).setup().get();
        GoogleMap map = mapOf(activity);

        CameraPosition camera = map.getCameraPosition();
        assertEquals(46.6103, camera.target.latitude, 1e-9);
        assertEquals(13.8558, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(Arrays.asList("https://tiles.alpregio.example/winter/3/1/2.png",
                "https://tiles.alpregio.example/skiresorts/3/1/2.png",
                "https://tiles.alpregio.example/slope/3/1/2.png"), tileSets(map));

        // the user hides the slope layer; the map opened from the settings shows the kept choice
        shadowOf(activity).clickMenuItem(Menu.FIRST + MapLayer.OA_GRADIENT_DEGREES_LAYER.ordinal());
        List<String> kept = Arrays.asList("https://tiles.alpregio.example/winter/3/1/2.png",
                "https://tiles.alpregio.example/skiresorts/3/1/2.png");
        assertEquals(kept, tileSets(map));

        GMapActivity plain = Robolectric.buildActivity(GMapActivity.class, new Intent(context, GMapActivity.class)).setup().get();
        assertEquals(kept, tileSets(mapOf(plain)));
        assertEquals("Karte", plain.getSupportActionBar().getTitle());
    }
}
