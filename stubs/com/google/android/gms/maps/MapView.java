// Stand-in for the Google Maps SDK's map view (a renderer that cannot run here): an empty frame
// that hands out its GoogleMap, which draws nothing. A tap on the view taps the map at its
// camera target, the point in the middle of the view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Like the SDK, the callback runs later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Stand-in only: the map of this view, for a caller that reads or taps it. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        map.setViewSize(w / density, h / density);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        map.performMapClick(map.getCameraPosition().target);
        return true;
    }
}
