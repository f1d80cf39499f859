/*
 * Supplies the condition.html template and, for one DetailedTourOrPoi, five escaped texts that
 * DetailLoader.load hands to the filler before the finished page goes to the web view.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of current conditions, template condition.html.
 */
public class ConditionDetailLoader extends DetailLoader<DetailedTourOrPoi> {

    public ConditionDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "condition.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        // Every value passes through html, so a null field becomes an empty string and HTML
        // special characters arrive escaped.
        filler.a("title", html(item.getTitle()));
        filler.a("dayOfInspection", html(item.getDayOfInspection()));
        filler.a("longText", html(item.getLongText()));
        filler.a("riskDescription", html(item.getRiskDescription()));
        filler.a("weatherDescription", html(item.getWeatherDescription()));
    }
}
