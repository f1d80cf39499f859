/*
 * Drives the Facebook share item of tour 1001 through the app's menu helper and the activity that
 * item starts, with the next login and share answers preset per test. shareTourOnFacebook builds
 * the detail menu, checks that the last entry of its more submenu is the Facebook item, selects it
 * and runs the started FacebookActivity until it finishes. The tests then check the token, the
 * shared link, the toast and the usage trace. reset restores the token, both preset answers and
 * the tracing flag after each test, because they are global state that would otherwise carry into
 * the next test.
 */
package de.mirorix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.a.a_2;
import com.facebook.share.model.ShareLinkContent;
import com.zendelix.facebook.FacebookActivity;
import com.zendelix.framework.bundles.MenuTree;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.PoiMenuHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class FacebookShareTest {

    @After
    public void reset() throws Exception {
        StubServer.start().stop();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().answerNextLogin(LoginManager.Answer.ACCEPT);
        a_2.answerNextShare(LoginManager.Answer.ACCEPT);
        setTracingEnabled(null);
    }

    /**
     * enableTracing is a static field written by reflection. Writing null requires a reference
     * type such as Boolean, and reset writes null to undo what a test set.
     */
    private static void setTracingEnabled(Boolean enabled) throws Exception {
        Field flag = FlavorConfig.class.getDeclaredField("enableTracing");
        flag.setAccessible(true);
        flag.set(null, enabled);
    }

    /** Chooses "Auf Facebook teilen" in the more menu of tour 1001 and runs the activity it starts. */
    private Activity shareTourOnFacebook() {
        StubServer.start();
        return shareTourOnFacebook(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private Activity shareTourOnFacebook(Activity host) {
        DetailedTourOrPoi tour = DataClient.getInstance(host).loadOois("1001").iterator().next();
        PopupMenu popup = new PopupMenu(host, host.getWindow().getDecorView());
        popup.getMenuInflater().inflate(R.menu.detailstabactivity_menu, popup.getMenu());
        PoiMenuHelper.fillMenu(host, tour, popup.getMenu());
        SubMenu more = popup.getMenu().findItem(R.id.details_submenu_mehr).getSubMenu();
        // The Facebook item is expected as the last entry of the more submenu, and the title check
        // catches a different order.
        MenuItem facebook = more.getItem(more.size() - 1);
        assertEquals("Auf Facebook teilen", facebook.getTitle().toString());

        PoiMenuHelper.handleMenuSelection(host, tour, new MenuTree(facebook));
        Intent started = shadowOf(host).getNextStartedActivity();
        // Only create() is run before the main looper is idled, and that must be enough for
        // FacebookActivity to finish, as the assertion below requires.
        Activity activity = Robolectric.buildActivity(FacebookActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static ShareLinkContent lastShared() {
        // Returns the newest entry of the list, or null when nothing has been shared yet.
        return a_2.getShared().isEmpty() ? null : a_2.getShared().get(a_2.getShared().size() - 1);
    }

    @Test
    public void withoutATokenTheUserLogsInWithPublishPermissionAndTheTourLinkIsShared() throws Exception {
        setTracingEnabled(true);
        shareTourOnFacebook();

        assertTrue(AccessToken.getCurrentAccessToken().d().contains("publish_actions"));
        assertTrue(lastShared().getUrl().toString().endsWith("/share/tour/1001"));
        assertEquals("Inhalt auf Facebook geteilt", ShadowToast.getTextOfLatestToast());
        JSONArray records = new JSONArray(AppSettings.getAppPreferences().getUsageTracing());
        // The last trace record belongs to this share, so its aspect and id are checked.
        JSONObject record = records.getJSONObject(records.length() - 1);
        assertEquals("SHARED_FACEBOOK", record.getString("aspect"));
        assertEquals("1001", record.getString("id"));
    }

    @Test
    public void aSecondShareFromTheSameScreenIsToldAndTracedOnce() throws Exception {
        setTracingEnabled(true);
        StubServer.start();
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shareTourOnFacebook(host);
        shareTourOnFacebook(host);

        // Two shares give two toasts and two trace records, one each, so the second share from the
        // same host is not doubled.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, new JSONArray(AppSettings.getAppPreferences().getUsageTracing()).length());
    }

    @Test
    public void aStoredTokenWithPublishPermissionSharesWithoutLogin() {
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton("publish_actions")));
        // a login now would fail and share nothing
        LoginManager.getInstance().answerNextLogin(LoginManager.Answer.FAIL);
        // reset does not clear the shared list, so the count is compared with its value before
        // this share.
        int before = a_2.getShared().size();
        shareTourOnFacebook();

        assertEquals(before + 1, a_2.getShared().size());
        assertEquals("Inhalt auf Facebook geteilt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLoginSharesNothing() {
        // A cancelled login must leave no token, share nothing and show no toast.
        LoginManager.getInstance().answerNextLogin(LoginManager.Answer.CANCEL);
        int before = a_2.getShared().size();
        shareTourOnFacebook();

        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(before, a_2.getShared().size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFailedShareIsToldToTheUser() {
        a_2.answerNextShare(LoginManager.Answer.FAIL);
        shareTourOnFacebook();

        assertEquals("Beim Senden der Daten trat ein Fehler auf.", ShadowToast.getTextOfLatestToast());
    }
}
