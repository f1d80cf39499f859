/*
 * Opens DetailsTabActivity for tour 1001 from the stub server, builds its options menu directly
 * and checks the entries of the More submenu in order. Items are then selected by position. Index
 * 4 starts CommentActivity and index 2 starts DownloadPdfActivity. Index 1 shows a confirmation
 * dialog whose second button starts SaveOfflineActivity. Each started intent must carry the tour
 * id.
 */
package de.mirorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.SubMenu;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.community.CommentActivity;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.Ooi;
import de.mirorix.saveoffline.SaveOfflineActivity;
import de.mirorix.share.DownloadPdfActivity;
import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class PoiMenuHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        // start() returns the server started in startServer, and this stops it.
        StubServer.start().stop();
    }

    @Test
    public void theDetailsMenuMoreOfATourOffersItsActionsAndStartsThem() throws Exception {
        DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, NavigationRouter.routeIntent(app, "menu://tour/1001", null)).setup().get();
        // The item loads in the background, and the menu is built only once it is present.
        BackgroundWork.waitFor(() -> activity.getItem() != null);
        // The menu is filled on a MenuBuilder by calling onCreateOptionsMenu and then
        // onPrepareOptionsMenu, the order the framework uses.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.details_submenu_mehr).isVisible());
        SubMenu more = menu.findItem(R.id.details_submenu_mehr).getSubMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < more.size(); i++) {
            titles.add(more.getItem(i).getTitle().toString());
        }
        // The titles are German under the de qualifier, and their order fixes the item indices
        // used below.
        assertEquals("[Teilen, Offline speichern, PDF herunterladen, Tour nachgehen, Bewerten / Kommentieren / Foto, Aktuelle Bedingung, Auf Facebook teilen]",
                titles.toString());

        activity.onOptionsItemSelected(more.getItem(4));
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1001", comment.getStringExtra("RELATED_OBJECT"));

        activity.onOptionsItemSelected(more.getItem(2));
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("1001", pdf.getStringExtra("TOURID"));

        activity.onOptionsItemSelected(more.getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The second child of the dialog's button bar confirms; the bar's id comes from the
        // framework library's R class, not the app's.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ViewGroup) confirm.findViewById(com.zendelix.framework.R.id.dialog_button_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveOfflineActivity.class.getName(), save.getComponent().getClassName());
        // The tour is passed as an array of Ooi parcelables, with 1001 first.
        Parcelable[] oois = save.getParcelableArrayExtra("ooi_array");
        assertEquals("1001", ((Ooi) oois[0]).getId());
    }
}
