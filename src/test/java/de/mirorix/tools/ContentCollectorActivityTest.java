/*
 * Drives ContentCollectorActivity under Robolectric against the stub server, opened from a
 * collector menu link. One test feeds a GPS fix near the first object and checks the progress text
 * and the checked list item. It also checks that the collected id is stored in preferences and
 * that the goal dialog's share button leads to a link share. The other test holds the background
 * executor until the activity has started, then presses back and checks that the intro page
 * received no HTML and the activity stays open.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.a.a_2;
import com.facebook.share.model.ShareLinkContent;
import com.zendelix.facebook.FacebookActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.application.CollectedObjectsPreferences;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.fragments.AssetHtmlFragment;
import de.mirorix.navigation.CollectorLinkHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentCollectorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        // start() returns the server instance, so calling it here reaches the server that each
        // test left running and stops it.
        StubServer.start().stop();
    }

    @Test
    public void goingToAnObjectCollectsItAndReachesTheGoal() throws Exception {
        StubServer.start();
        // Granted before setup so that the activity may request location updates and can receive
        // the fix simulated later.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new CollectorLinkHandler().buildIntent(context, "Villach-Sammler", "menu://collector/2001,2003/1,2");
        ContentCollectorActivity activity = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.collector_list);
        TextView progress = (TextView) activity.findViewById(R.id.collector_progress);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, pumping the main looper
        // until the adapter holds both objects loaded in the background.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0 von 1 gesammelt", progress.getText().toString());
        assertEquals("Parish church St. Jakob", list.getAdapter().getItem(0));

        // 30 m from the church, 2 km from the spa
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.6141);
        here.setLongitude(13.8470);
        here.setTime(System.currentTimeMillis());
        // Advances the looper clock two seconds before stamping the elapsed realtime, so the fix
        // carries a time later than setup and is delivered after the pending work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1 von 2 gesammelt", progress.getText().toString());
        // Only the first item, the church about 30 m away, is checked, while the spa 2 km away
        // stays unchecked.
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Collected ids are stored per SetDefinition, so they are read back with the definition
        // taken from the intent's objectSetDefinition extra.
        assertEquals("[2001]", new CollectedObjectsPreferences(context)
                .getCollectedIds(intent.<SetDefinition>getParcelableExtra("objectSetDefinition")).toString());

        // the goal is shared on Facebook with a link to the app
        Dialog goal = ShadowDialog.getLatestDialog();
        // The share action is the first child of the goal dialog's button bar.
        Button share = (Button) ((ViewGroup) goal.findViewById(R.id.dialog_button_bar)).getChildAt(0);
        assertEquals("Auf Facebook teilen", share.getText().toString());
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts an activity whose Content bundle carries the share message; creating
        // FacebookActivity from that intent produces the link share checked below, whose URL is
        // the app's store page built from the package name.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("Villach-Sammler: Ziel erreicht, 1 gesammelt!", facebook.getBundleExtra("Content").getString("message"));
        Robolectric.buildActivity(FacebookActivity.class, facebook).create();
        ShareLinkContent shared = a_2.getShared().get(a_2.getShared().size() - 1);
        assertEquals("http://play.google.com/store/apps/details?id=" + context.getPackageName(), shared.getUrl().toString());
    }

    @Test
    public void backBeforeTheIntroHasLoadedLeavesItWithoutItsPage() throws Exception {
        StubServer.start();
        Intent intent = new CollectorLinkHandler().buildIntent(context, "Villach-Sammler", "menu://collector/2001,2003/1,2")
                .putExtra("openintro", true);
        // the intro's page is loaded once the activity has started
        CountDownLatch started = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor, so any work queued on it during setup waits until
        // countDown; an interrupt during the wait re-sets the thread's interrupt flag.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ContentCollectorActivity activity = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup().get();
        // The WebView is the first child of the AssetHtmlFragment's root view and is taken while
        // the executor is still blocked.
        WebView page = (WebView) ((ViewGroup) activity.findFragment(AssetHtmlFragment.class).getView()).getChildAt(0);
        started.countDown();
        // Lets the queued background work finish before back is pressed.
        BackgroundWork.await();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // No loadDataWithBaseURL call reached the WebView, and back left the activity running
        // instead of finishing it.
        assertNull(shadowOf(page).getLastLoadDataWithBaseURL());
        assertFalse(activity.isFinishing());
    }
}
