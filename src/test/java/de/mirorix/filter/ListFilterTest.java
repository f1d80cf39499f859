/*
 * Checks the list filter in two ways. The first goes through DetailListTabActivity: a tour list
 * loaded from the stub server is narrowed by picking a difficulty in the filter dialog. The second
 * checks the weekend bounds from DateRanges under a locale whose week starts on Sunday. The stub
 * server is started before each test and stopped after it. Two helpers find a view by its text and
 * reduce items to their ids for comparison.
 */
package de.mirorix.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.TourOrPoi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ListFilterTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null if there
     * is none. contentEquals compares any CharSequence, so styled text matches too. A null result
     * makes the caller's performClick throw.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> ids(List<TourOrPoi> items) {
        List<String> ids = new ArrayList<>();
        for (TourOrPoi item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void theTourFilterKeepsTheChosenDifficulty() throws Exception {
        // In MODE_ID_LIST the activity shows exactly the given comma-separated tour ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailListTabActivity.class).putExtra("treeType", "TOUR")
                .putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_ID_LIST).putExtra("externalObjectIds", "1001,1002,1003");
        DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        // Loading is asynchronous. Up to 500 polls with 10 ms sleeps allow about five seconds, and
        // idling the main looper each time lets posted results reach the activity.
        for (int i = 0; i < 500 && activity.getItems() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("1001", "1002", "1003"), ids(activity.getItems()));

        // Menu.FIRST opens the filter here; the dialog it shows is then taken as the latest
        // dialog.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "schwer").performClick();
        findText(dialog.getWindow().getDecorView(), "Filter anwenden").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Of the three stub tours, only this one is left after choosing the difficulty.
        assertEquals(List.of("1003"), ids(activity.getItems()));
    }

    @Test
    public void theWeekendRunsToThisSundayAlsoWhereTheWeekStartsOnSunday() {
        Locale locale = Locale.getDefault();
        // Locale.US starts the week on Sunday, which is the case under test. The finally block
        // restores the previous default for the other tests.
        Locale.setDefault(Locale.US);
        try {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(DateRanges.weekendEnd());
            assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
            long day = 24 * 60 * 60 * 1000L;
            // The weekend end lies within seven days from today's start, so on a Sunday it is
            // today. On a Wednesday, for example, it is the coming Sunday, and the start is the
            // Saturday before it.
            assertTrue(DateRanges.weekendEnd() >= DateRanges.todayStart() && DateRanges.weekendEnd() < DateRanges.todayStart() + 7 * day);
            // from Saturday, on a Sunday from today
            assertEquals(Math.max(DateRanges.todayStart(), DateRanges.weekendEnd() - day), DateRanges.weekendStart());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
