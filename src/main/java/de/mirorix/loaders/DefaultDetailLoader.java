/*
 * Fills poi.html, the template for any item without a loader of its own, with texts, contact data
 * and an address from one DetailedTourOrPoi; DetailLoader.load builds the filler, calls this, then
 * shows the result.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of POIs and every other type, template poi.html.
 */
public class DefaultDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public DefaultDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "poi.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        // The address may be null; the street and town keys then both get an empty string through
        // html.
        Address address = item.getAddress();
        filler.a("title", html(item.getTitle()));
        filler.a("shortText", html(item.getShortText()));
        filler.a("longText", html(item.getLongText()));
        // With an address, street and house number are joined by one space, for example
        // "Hauptstraße" and "5" give "Hauptstraße 5"; the town line joins zip code and town the
        // same way.
        filler.a("street", html(address != null ? address.getStreet() + " " + address.getHouseNumber() : null));
        filler.a("town", html(address != null ? address.getZipCode() + " " + address.getTown() : null));
        filler.a("phone", html(item.getPhone()));
        filler.a("email", html(item.getEmail()));
        filler.a("homepage", html(item.getHomepage()));
        filler.a("businessHours", html(item.getBusinessHours()));
        filler.a("fees", html(item.getFees()));
    }
}
