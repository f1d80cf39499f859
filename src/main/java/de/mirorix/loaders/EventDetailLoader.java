/*
 * Fills event.html with an event's title, text, location and the time span of its next date, for
 * DetailLoader.load to show.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of events, template event.html.
 */
public class EventDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public EventDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "event.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        filler.a("title", html(item.getTitle()));
        filler.a("longText", html(item.getLongText()));
        filler.a("location", html(item.getLocation()));
        // Only the first next date is shown, as start and end time joined by " - "; hasNextDates
        // guards get(0), and no dates gives an empty field.
        filler.a("nextDate", html(item.hasNextDates() ? item.getNextDates().get(0).getTimeFrom() + " - " + item.getNextDates().get(0).getTimeTo() : ""));
    }
}
