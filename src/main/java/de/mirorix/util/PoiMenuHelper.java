/*
 * Builds and dispatches the entries of a details screen's "more" submenu for a tour or POI.
 * fillMenu always adds sharing, and adds each other entry only when its condition holds: Facebook
 * enabled with public content, offline saving possible, a tour for the PDF, a trackable item, an
 * editable route, or community or conditions features turned on. handleMenuSelection maps the
 * chosen entry's id back to its action, so the ids must stay the same in both methods.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.ConditionActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RoutingLauncher;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.share.DownloadPdfActivity;
import de.mirorix.share.FacebookShare;
import de.mirorix.share.ShareContent;
import de.mirorix.share.ShareController;
import de.mirorix.tracking.TrackingHelper;

/**
 * The actions of a loaded tour or POI in the "more" submenu of a details screen.
 */
public class PoiMenuHelper {

    /**
     * Each id is also the entry's order, so entries appear by number: Facebook, added second, is
     * shown last.
     */
    private static final int SHARE = 1;
    private static final int SAVE_OFFLINE = 2;
    private static final int PDF = 3;
    private static final int TRACK = 4;
    private static final int EDIT_ROUTE = 5;
    private static final int COMMENT = 6;
    private static final int CONDITION = 7;
    private static final int FACEBOOK = 8;

    /**
     * Fills the submenu of details_submenu_mehr with the actions that apply to the item. Reads no
     * views, so it may run off the UI thread.
     */
    public static void fillMenu(Activity activity, DetailedTourOrPoi poi, Menu menu) {
        MenuItem more = menu.findItem(R.id.details_submenu_mehr);
        if (more == null || !more.hasSubMenu()) {
            return;
        }
        SubMenu submenu = more.getSubMenu();
        // Cleared first, so filling the menu again does not duplicate entries.
        submenu.clear();
        submenu.add(Menu.NONE, SHARE, SHARE, R.string.Teilen);
        // Facebook shares the object's link, which only public content has.
        if (FlavorConfig.isFacebookEnabled() && poi.isPublicContent()) {
            submenu.add(Menu.NONE, FACEBOOK, FACEBOOK, R.string.Auf_Facebook_teilen);
        }
        if (activity instanceof BaseActivity && SaveOfflineLauncher.canSaveOffline((BaseActivity) activity, poi)) {
            submenu.add(Menu.NONE, SAVE_OFFLINE, SAVE_OFFLINE, R.string.Offline_speichern);
        }
        if (poi.isTour()) {
            submenu.add(Menu.NONE, PDF, PDF, R.string.PDF_herunterladen);
        }
        if (TrackingHelper.isTrackable(poi)) {
            submenu.add(Menu.NONE, TRACK, TRACK, R.string.Tour_nachgehen);
        }
        if (RoutingLauncher.canEditRoute(activity, poi)) {
            submenu.add(Menu.NONE, EDIT_ROUTE, EDIT_ROUTE, R.string.Route_bearbeiten);
        }
        // Comment and condition entries depend on app-wide configuration, not on the item.
        if (FlavorConfig.hasCommunity()) {
            submenu.add(Menu.NONE, COMMENT, COMMENT, R.string.Bewerten_Kommentieren_Foto);
        }
        if (FlavorConfig.canCreateCurrentConditions()) {
            submenu.add(Menu.NONE, CONDITION, CONDITION, R.string.Aktuelle_Bedingung);
        }
    }

    /** Runs the action of the chosen entry. */
    public static void handleMenuSelection(Activity activity, DetailedTourOrPoi poi, MenuTree item) {
        // An id without a case, or one from another menu, does nothing.
        switch (item.getItemId()) {
            case SHARE:
                new ShareController(activity).share(poi);
                break;
            case FACEBOOK:
                new FacebookShare(activity).shareContent(new ShareContent(activity, poi));
                break;
            case SAVE_OFFLINE:
                // This entry is only added when the activity is a BaseActivity, which the cast
                // relies on.
                SaveOfflineLauncher.startSaveOffline((BaseActivity) activity, true);
                break;
            case PDF:
                Intent pdf = new Intent(activity, DownloadPdfActivity.class);
                // DownloadPdfActivity receives the tour under these keys; the length is rounded to
                // a whole number, so 12345.6 becomes 12346.
                pdf.putExtra("TOURID", poi.getId());
                pdf.putExtra("TOURTITLE", poi.getTitle());
                pdf.putExtra("TOURLENGTH", (int) Math.round(poi.getLength()));
                activity.startActivity(pdf);
                break;
            case TRACK:
                TrackingHelper.showTourGeometry(activity, poi);
                break;
            case EDIT_ROUTE:
                RoutingLauncher.openPlannerAndFinish(activity, poi);
                break;
            case COMMENT:
                // The comment and condition screens both get only the item id, as RELATED_OBJECT.
                activity.startActivity(new Intent(activity, CommentActivity.class).putExtra("RELATED_OBJECT", poi.getId()));
                break;
            case CONDITION:
                activity.startActivity(new Intent(activity, ConditionActivity.class).putExtra("RELATED_OBJECT", poi.getId()));
                break;
        }
    }
}
