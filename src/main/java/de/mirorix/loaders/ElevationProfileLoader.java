/*
 * Fills elevation.html with a tour's ascent, descent, lowest and highest altitude and its profile
 * data, each formatted by the base class helpers and escaped before DetailLoader.load passes the
 * page to the web view.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of the elevation profile of a tour, template elevation.html.
 */
public class ElevationProfileLoader extends DetailLoader<DetailedTourOrPoi> {

    public ElevationProfileLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "elevation.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        filler.a("title", html(item.getTitle()));
        // altitude always formats its value, so an ascent or descent of 0 still shows as a
        // formatted zero instead of an empty field.
        filler.a("ascent", html(altitude(item.getAscent())));
        filler.a("descent", html(altitude(item.getDescent())));
        filler.a("minAltitude", html(altitude(item.getMinAltitude())));
        filler.a("maxAltitude", html(altitude(item.getMaxAltitude())));
        // Without an elevation profile the key gets an empty string; otherwise the text form of
        // its data is escaped.
        filler.a("profile", html(item.getElevationProfile() != null ? item.getElevationProfile().getData() : null));
    }
}
