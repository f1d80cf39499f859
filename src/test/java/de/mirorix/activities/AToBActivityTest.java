package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.navigation.TourPlannerAToBHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AToBActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    @Test
    public void typedPlacesAreGeocodedAndTheRouteBetweenThemIsShown() throws Exception {
        StubServer.start();
        Intent intent = new TourPlannerAToBHandler().buildIntent(context, "Von A nach B", "menu://tourPlannerAToB/5143");
        AToBActivity activity = Robolectric.buildActivity(AToBActivity.class, intent).setup().get();
        EditText start = (EditText) activity.findViewById(R.id.atob_start_edit);
        EditText destination = (EditText) activity.findViewById(R.id.atob_destination_edit);
        TextView result = (TextView) activity.findViewById(R.id.atob_result);
        start.setText("Hauptbahnhof");
        destination.setText("Dobratsch Gipfel");

        activity.findViewById(R.id.atob_route_button).performClick();
        for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Villach Hauptbahnhof, 9500 Villach", start.getText().toString());
        assertEquals("Dobratsch Gipfel, 9530 Bad Bleiberg", destination.getText().toString());
        assertEquals("Strecke: 14.7 km\nDauer: 3 h 41 min\nAufstieg: 1,665 m", result.getText().toString());
    }
}
