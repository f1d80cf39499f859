/*
 * Fills offer.html with an offer's texts, its validity period, price text and booking link, for
 * DetailLoader.load to show in the web view.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Offer;

/**
 * Details of offers, template offer.html.
 */
public class OfferDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public OfferDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "offer.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        // The offer may be null; begin and end then become empty strings, while the other keys are
        // read straight from the item.
        Offer offer = item.getOffer();
        filler.a("title", html(item.getTitle()));
        filler.a("longText", html(item.getLongText()));
        filler.a("offerBegin", html(offer != null ? offer.getOfferBegin() : null));
        filler.a("offerEnd", html(offer != null ? offer.getOfferEnd() : null));
        filler.a("priceText", html(item.getPriceText()));
        filler.a("bookingUrl", html(item.getBookingUrl()));
    }
}
