/*
 * Fills skiresort.html with a ski resort's texts, snow depths at top and valley, last snowfall and
 * open lifts, for DetailLoader.load to show in the web view.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Skiresort;

/**
 * Details of ski resorts, template skiresort.html.
 */
public class SkiResortDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public SkiResortDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "skiresort.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        // Without a ski resort both snow and lifts stay null, and every key that depends on them
        // gets an empty string.
        Skiresort.Snow snow = item.getSkiresort() != null ? item.getSkiresort().getSnow() : null;
        Skiresort.Lifts lifts = item.getSkiresort() != null ? item.getSkiresort().getLifts() : null;
        filler.a("title", html(item.getTitle()));
        filler.a("longText", html(item.getLongText()));
        // Depths are rounded to whole centimetres, so 87.6 shows as "88 cm".
        filler.a("snowTop", html(snow != null ? Math.round(snow.getSnowfallTotalTop()) + " cm" : ""));
        filler.a("snowValley", html(snow != null ? Math.round(snow.getSnowValley()) + " cm" : ""));
        filler.a("lastSnowfall", html(snow != null ? snow.getLastSnowfall() : null));
        // Shown as open over total, for example 3 of 8 lifts gives "3/8".
        filler.a("liftsOpen", html(lifts != null ? lifts.getOpen() + "/" + lifts.getTotal() : ""));
    }
}
