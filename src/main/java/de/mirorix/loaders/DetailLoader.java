package de.mirorix.loaders;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import de.mirorix.formatting.FormatterFactory;
import de.mirorix.util.HtmlAssets;

/**
 * Shows an item in a web view through an HTML template of the assets folder "templates", whose
 * {{key}} placeholders the subclass fills.
 */
public abstract class DetailLoader<T> {

    private final Context context;

    protected DetailLoader(Context context) {
        this.context = context;
    }

    public void load(T item, WebView view) {
        c.a.a.b_2 filler = new c.a.a.b_2(HtmlAssets.load(context, "templates", getTemplateName()));
        fillTemplate(filler, item);
        // The base URL makes relative links in the template, such as style sheets or images,
        // resolve inside the assets folder "templates".
        view.loadDataWithBaseURL("file:///android_asset/templates/", filler.toString(), "text/html", "UTF-8", null);
    }

    protected abstract String getTemplateName();

    protected abstract void fillTemplate(c.a.a.b_2 filler, T item);

    protected String getLocalizedString(int resId) {
        return context.getString(resId);
    }

    /** The text with HTML's special characters escaped; empty for null. */
    protected static String html(Object value) {
        // e.g. "A & B" becomes "A &amp; B"; numbers are escaped through toString too.
        return value == null ? "" : TextUtils.htmlEncode(value.toString());
    }

    protected String distance(double meters) {
        // Zero or negative distances give an empty text, while altitude below formats every value,
        // zero included.
        return meters > 0 ? FormatterFactory.forContext(context).getDistanceFormatter().format(meters) : "";
    }

    protected String altitude(double meters) {
        return FormatterFactory.forContext(context).getAltitudeFormatter().format(meters);
    }
}
