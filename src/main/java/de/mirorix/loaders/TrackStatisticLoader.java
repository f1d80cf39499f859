/*
 * Fills trackstatistic.html with a recorded track's length, duration, ascent, descent and top
 * speed, each formatted and escaped, for DetailLoader.load to show in the web view.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;

/**
 * Details of the statistics of a recorded track, template trackstatistic.html.
 */
public class TrackStatisticLoader extends DetailLoader<DetailedTourOrPoi> {

    public TrackStatisticLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "trackstatistic.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        filler.a("title", html(item.getTitle()));
        filler.a("length", html(distance(item.getLength())));
        // Same hours and minutes layout as the tour details: 95 gives "1:35 h", and 0 or less
        // leaves the field empty.
        filler.a("time", html(item.getTime() > 0 ? item.getTime() / 60 + ":" + String.format("%02d", item.getTime() % 60) + " h" : ""));
        filler.a("ascent", html(altitude(item.getAscent())));
        filler.a("descent", html(altitude(item.getDescent())));
        // Only a GPXTrack has a top speed; it is shown with one decimal, so 23.46 gives "23.5
        // km/h", and any other item gets an empty field.
        filler.a("maxSpeed", html(item instanceof GPXTrack ? String.format("%.1f km/h", ((GPXTrack) item).getMaxSpeed()) : ""));
    }
}
