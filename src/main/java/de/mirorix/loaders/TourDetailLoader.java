/*
 * Fills tour.html with a tour's texts, length, duration, ascent, descent, difficulty and route and
 * travel notes; the numbers go through the base class formatters and every value is escaped before
 * DetailLoader.load shows the page.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of tours, planned tours and tracks, template tour.html.
 */
public class TourDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public TourDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "tour.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        filler.a("title", html(item.getTitle()));
        filler.a("shortText", html(item.getShortText()));
        filler.a("longText", html(item.getLongText()));
        // distance gives an empty string for a length of 0 or less, so an unknown length leaves
        // the field blank.
        filler.a("length", html(distance(item.getLength())));
        // Hours and minutes are split from the time value and the minutes padded to two digits:
        // 135 gives "2:15 h", 5 gives "0:05 h"; 0 or less gives an empty field.
        filler.a("time", html(item.getTime() > 0 ? item.getTime() / 60 + ":" + String.format("%02d", item.getTime() % 60) + " h" : ""));
        filler.a("ascent", html(altitude(item.getAscent())));
        filler.a("descent", html(altitude(item.getDescent())));
        // The difficulty must not be null here; a difficulty whose name resource id is 0 shows as
        // an empty field instead of being looked up.
        filler.a("difficulty", html(item.getTourDifficulty().getNameResId() != 0 ? getLocalizedString(item.getTourDifficulty().getNameResId()) : ""));
        filler.a("startingPoint", html(item.getStartingPoint()));
        filler.a("destination", html(item.getDestination()));
        filler.a("directions", html(item.getDirections()));
        filler.a("gettingThere", html(item.getGettingThere()));
        filler.a("parking", html(item.getParking()));
        filler.a("publicTransit", html(item.getPublicTransit()));
        filler.a("equipment", html(item.getEquipment()));
        filler.a("safetyGuidelines", html(item.getSafetyGuidelines()));
    }
}
