/*
 * Plays a quiz tour end to end in GeoGamingActivity against the stub server. The test opens the
 * game list from a geogames menu link and starts game 701. It then activates, reaches and solves
 * both stations, answers the final question and mails the result. The helpers wait for rows loaded
 * in the background, click views by id and read the state text that the steps assert on.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.BackgroundWork;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.navigation.NavigationRouter;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GeoGamingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        // start() returns the running server, so this stops the instance the test used.
        StubServer.start().stop();
    }

    private static ListView waitForRows(GeoGamingActivity activity, int listId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // Rows are filled by background work, so this blocks until the adapter exists and has at
        // least one row.
        BackgroundWork.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tap(GeoGamingActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String state(GeoGamingActivity activity) {
        return ((TextView) activity.findViewById(R.id.geogame_state)).getText().toString();
    }

    @Test
    public void aQuizTourIsChosenPlayedAnsweredAndItsResultMailed() throws Exception {
        StubServer.start();
        // Builds the list screen's intent through the app's router from the geogames menu link.
        Intent menu = NavigationRouter.routeIntent(context, "menu://geogames", "Quiztouren");
        GeoGamingActivity listScreen = Robolectric.buildActivity(GeoGamingActivity.class, menu).setup().get();
        ListView games = waitForRows(listScreen, R.id.geogame_list);
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Drau cycle path riddle", games.getAdapter().getItem(1));

        // Clicking position 1 starts another GeoGamingActivity for the chosen game, identified by
        // its gid extra; that intent is replayed to build the game screen.
        games.performItemClick(null, 1, 1);
        Intent open = shadowOf(listScreen).getNextStartedActivity();
        assertEquals("701", open.getStringExtra("gid"));
        GeoGamingActivity activity = Robolectric.buildActivity(GeoGamingActivity.class, open).setup().get();
        ListView stations = waitForRows(activity, R.id.geogame_stations);
        assertEquals("Which river does the cycle path follow?",
                ((TextView) activity.findViewById(R.id.geogame_question)).getText().toString());
        assertEquals("Warmbad Villach Therme – offen", stations.getAdapter().getItem(0));
        View answerRow = activity.findViewById(R.id.geogame_answer_row);
        // The answer row is hidden when the game screen opens.
        assertEquals(View.GONE, answerRow.getVisibility());

        // For each station the game is started and the station row is clicked three times, and the
        // row text ends with the next step after each click; the game then pauses, showing station
        // + 1 of 2 stations reached.
        for (int station = 0; station < 2; station++) {
            tap(activity, R.id.geogame_start);
            stations.performItemClick(null, station, station);
            assertTrue(stations.getAdapter().getItem(station).toString().endsWith("aktiviert"));
            stations.performItemClick(null, station, station);
            assertTrue(stations.getAdapter().getItem(station).toString().endsWith("erreicht"));
            stations.performItemClick(null, station, station);
            assertTrue(stations.getAdapter().getItem(station).toString().endsWith("Quiz gelöst"));
            assertTrue(state(activity).startsWith("Spiel pausiert\n" + (station + 1) + " von 2 Stationen erreicht"));
        }

        ((EditText) activity.findViewById(R.id.geogame_answer)).setText("Drau");
        // Submitting the typed answer hides the answer row again.
        tap(activity, R.id.geogame_answer_button);
        assertEquals(View.GONE, answerRow.getVisibility());
        tap(activity, R.id.geogame_send_result);
        // The started intent wraps the mail in EXTRA_INTENT, as Intent.createChooser does, so the
        // recipient, subject and body are read from the inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("quiztour@villach.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Quiztour Ergebnis", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Drau"));
        // Mail success is stored per game in GeoGamePreferences, keyed by the game id 701.
        assertTrue(new GeoGamePreferences(context, "701").isSendMailSucceeded());
        assertTrue(state(activity).endsWith("Ergebnis gesendet"));
    }
}
