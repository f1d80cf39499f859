/*
 * Fills lifts.html with an item's title and the count of open lifts out of all lifts of its ski
 * resort.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Skiresort;

/**
 * Details of the lifts of a ski resort, template lifts.html.
 */
public class LiftsLoader extends DetailLoader<DetailedTourOrPoi> {

    public LiftsLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "lifts.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        // A missing ski resort and missing lift data both leave lifts null, which gives an empty
        // field; otherwise 12 open of 20 gives "12/20".
        Skiresort.Lifts lifts = item.getSkiresort() != null ? item.getSkiresort().getLifts() : null;
        filler.a("title", html(item.getTitle()));
        filler.a("lifts", html(lifts != null ? lifts.getOpen() + "/" + lifts.getTotal() : ""));
    }
}
