/*
 * Tests the planner's Tour built from a stub-server tour and its activity data: its state survives
 * a Parcel round trip and differsFrom notices edits, a stored route's activity decides the speed,
 * and ImageList keeps its selection when an earlier image is removed. The German qualifier makes
 * the expected texts the German ones.
 */
package de.mirorix.bundles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import de.mirorix.api.ApiFactory;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataLoader;
import de.mirorix.routing.RouteType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TourTest {

    @Test
    public void plannerStateOfATourSurvivesTheParcelAndTellsChanges() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DetailedTourOrPoi detailed = ApiFactory.getCache(context).getTour("1001");
        // The activity data is loaded for the tour's own activity id; Tour combines it with the
        // detailed tour.
        ActivityData activityData = new PlatformDataLoader(context).loadActivityData(detailed.getActivityId());

        Tour tour = new Tour(activityData, detailed);
        tour.getWayOptions().setWayType(RouteType.FlatWay);
        Parcel parcel = Parcel.obtain();
        tour.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without it reading would begin after the written data.
        parcel.setDataPosition(0);
        Tour copy = Tour.CREATOR.createFromParcel(parcel);

        assertEquals("Rundweg zur Burgruine Landskron", copy.getTitle());
        assertTrue(copy.isPublished());
        assertEquals("5143", copy.getActivityName());
        assertEquals("Der Beschilderung Landskron folgen.", copy.getDescription().getDirections());
        assertTrue(copy.getDescription().getSeasonValues()[4]);
        assertEquals(1, copy.getImages().size());
        assertEquals(RouteType.FlatWay, copy.getWayOptions().getWayType());
        assertEquals(4f, copy.getWayOptions().getSpeed(), 0);
        // Right after the round trip nothing differs; changing only the short text then does.
        assertFalse(copy.differsFrom(tour));

        copy.getDescription().setShortText("Neu");
        assertTrue(copy.differsFrom(tour));
        // The copy constructor carries the season flags over, so an edited copy is compared
        // against the same starting months.
        assertArrayEquals(tour.getDescription().getSeasonValues(), new TourDescription(tour.getDescription()).getSeasonValues());
        TourDescription edited = new TourDescription(tour.getDescription());
        edited.setSeasonMonths(new ArrayList<>(Arrays.asList(0, 1)));
        assertTrue(edited.differsFrom(tour.getDescription()));
    }

    @Test
    public void aStoredRouteOfAnotherActivityTakesThatActivitysSpeed() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DetailedTourOrPoi detailed = ApiFactory.getCache(context).getTour("1001");
        // The stored route names the cycling activity, so the speed comes from that activity's
        // data, 15, not from the tour's own activity.
        detailed.setGeoJson("{\"datatype_name\":\"cycling\"}");

        Tour tour = new Tour(new PlatformDataLoader(context).loadActivityData(detailed.getActivityId()), detailed);

        assertEquals(15f, tour.getWayOptions().getSpeed(), 0);
    }

    @Test
    public void removingAnImageBeforeTheSelectedOneKeepsTheSelection() {
        ImageList images = new ImageList();
        Image first = new Image("5001");
        Image second = new Image("5002");
        images.addImage(first);
        images.addImage(second);
        images.addImage(new Image("5003"));
        images.setSelectedIndex(1);

        // Removing index 0 moves the selected image from index 1 to index 0; the selection follows
        // the object, not the old index.
        images.removeImages(Arrays.asList(first));

        assertSame(second, images.getSelected());
    }
}
