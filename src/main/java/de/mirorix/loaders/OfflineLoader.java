/*
 * Fills offline.html with the item's title and a fixed hint about saving contents.
 */
package de.mirorix.loaders;

import android.content.Context;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Details of saving for offline use, template offline.html.
 */
public class OfflineLoader extends DetailLoader<DetailedTourOrPoi> {

    public OfflineLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTemplateName() {
        return "offline.html";
    }

    @Override
    protected void fillTemplate(c.a.a.b_2 filler, DetailedTourOrPoi item) {
        filler.a("title", html(item.getTitle()));
        // The hint is no item data but a string resource read through the loader's context,
        // escaped like every other value.
        filler.a("hint", html(getLocalizedString(R.string.Save_Contents_Description)));
    }
}
