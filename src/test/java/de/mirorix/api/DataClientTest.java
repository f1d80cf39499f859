/*
 * Tests ApiCache and its helpers against the stub server: loading and transforming objects,
 * caching for offline use, baskets and their loader, geocoders, the dynamic menu, share links, how
 * responses are classified into errors, JSON parsing and id batching. setUp takes the shared cache
 * from ApiFactory and waits for pending background work. goOffline removes the active network, so
 * later calls succeed only from cached or locally stored data.
 */
package de.mirorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.zendelix.geocoding.GeoAddress;
import com.zendelix.geocoding.GeoLocation;

import de.mirorix.application.BackgroundWork;
import de.mirorix.framework.HttpRequest;
import de.mirorix.geocoding.LocalRegionGeocoder;
import de.mirorix.geocoding.PoiGeocoder;
import de.mirorix.geocoding.ReverseGeocoder;
import de.mirorix.loaders.TourDetailLoader;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The "de" qualifier selects German resources for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class DataClientTest {

    private Context context;
    private ApiCache api;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        api = ApiFactory.getCache(context);
        // Waits for background work started while the cache was created, so it cannot overlap the
        // tests' own requests.
        BackgroundWork.await();
    }

    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device appears offline to the code under test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void detailsComeInTheRequestedOrderAndAreTransformed() {
        // Four ids are requested but 9999 yields nothing, so three objects come back in request
        // order: offer 2301, tour 1001, POI 2001.
        List<DetailedTourOrPoi> oois = new ArrayList<>(api.loadOois("2301,1001,9999,2001"));

        assertEquals(3, oois.size());
        DetailedTourOrPoi offer = oois.get(0);
        DetailedTourOrPoi tour = oois.get(1);
        DetailedTourOrPoi poi = oois.get(2);
        assertEquals("2026-05-01T00:00:00", offer.getOffer().getOfferBegin());
        assertEquals("https://booking.example/faak", offer.getBookingUrl());
        assertTrue(tour.isTour());
        assertEquals(46.614, tour.getLatitude(), 1e-9);
        assertEquals(150, tour.getTime());
        assertEquals(310, tour.getAscent());
        assertEquals(1, tour.getDifficulties().get(0).getId());
        assertEquals(Arrays.asList("2001", "2101"), tour.getPois().getPoiIds());
        assertEquals("Anna Berger", tour.getImages().get(0).getAuthorName());
        assertEquals("6001", tour.getFavicon());
        assertTrue(tour.isPublished());
        assertEquals(13.8468, poi.getLongitude(), 1e-9);
        assertEquals("Villach", poi.getAddress().getTown());

        WebView view = new WebView(context);
        // Renders the tour into HTML; the "{{" check below shows that every template placeholder
        // was filled.
        new TourDetailLoader(context).load(tour, view);
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Rundweg zur Burgruine Landskron</h1>"));
        assertTrue(html.contains("Feste Schuhe"));
        assertTrue(!html.contains("{{"));

        // the second call is served from the cache
        goOffline();
        // The network is gone, so this object can only come from the cache filled by the first
        // call.
        assertEquals(1, api.loadOois("1001").size());
    }

    @Test
    public void stageTourPartsKnowTheirParent() {
        List<DetailedTourOrPoi> oois = new ArrayList<>(api.loadPois(new java.util.LinkedHashSet<>(Arrays.asList("1010", "1011")), true));

        // The second stage part reports the first one, 1010, as its parent.
        assertEquals("1010", oois.get(1).getParentId());
    }

    @Test
    public void basketsKeepAddedItemsAndLoadTheirObjects() throws Exception {
        DetailedTourOrPoi poi = api.getDetailedTourOrPoi("2003");
        api.addToBasket(poi, BasketType.MEMOS);
        // Adding the same POI twice still counts once, as the MEMOS count of 1 below shows.
        api.addToBasket(poi, BasketType.MEMOS);
        // A freshly created id stands for a tour planned on the device, which takes the PLANNED
        // type.
        DetailedTourOrPoi planned = api.getTour(Ooi.createNewId());
        planned.setTitle("Meine Runde");
        api.addToBasket(planned, BasketType.MYROUTES);

        List<Basket> baskets = api.getBaskets();
        assertEquals("Merkzettel", baskets.get(0).getTitle());
        assertEquals(OoiType.PLANNED, planned.getType());
        assertTrue(api.getSelections(baskets).get(baskets.get(0)).contains("2003"));
        // Counts come back in argument order: MEMOS has 1 item, OWNTOURS has 0.
        assertEquals(1, api.getBasketCounts(BasketType.MEMOS, BasketType.OWNTOURS)[0]);
        assertEquals(0, api.getBasketCounts(BasketType.MEMOS, BasketType.OWNTOURS)[1]);

        goOffline();
        List<TourOrPoi> items = api.getBasketItems(BasketType.MYROUTES.getId());
        assertEquals("Meine Runde", items.get(0).getTitle());
        // While offline, the planned route is still listed with its title and is marked as saved
        // offline.
        assertTrue(items.get(0).isSavedOffline());
    }

    @Test
    public void basketLoaderPublishesTheBasketsThenTheirObjects() {
        api.addToBasket(api.getDetailedTourOrPoi("2001"), BasketType.MEMOS);
        final List<String> seen = new ArrayList<>();
        new BasketLoader(context, new BasketLoader.Callback() {
            @Override
            public void onPoisLoaded(Basket basket, DetailedTourOrPoi[] result) {
                seen.add(basket.getId() + ":" + result.length);
            }

            @Override
            public void onBasketsLoaded(Basket[] result) {
                seen.add("baskets:" + result.length);
            }

            @Override
            public void onLoadFinished() {
                seen.add("done");
            }
        }).execute();
        waitFor(seen, "done");

        // The loader reports all three baskets first, then each basket's object count in order,
        // then finishes.
        assertEquals(Arrays.asList("baskets:3", "merkzettel:1", "myroutes:0", "mytracks:0", "done"), seen);
    }

    /**
     * Idles the main looper every 10 ms until the marker appears or 20 s pass; on timeout it
     * returns quietly, so the caller's assertion shows what was actually seen.
     */
    static void waitFor(List<String> seen, String last) {
        long end = System.currentTimeMillis() + 20000;
        while (!seen.contains(last) && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void geocodersFindPoisByNameNearbyAndRegionsLocally() {
        List<GeoAddress> found = new PoiGeocoder(context).geocode("kirch");
        // "kirch" matches both names regardless of case, including "Kirchtag" with its capital K.
        assertEquals(Arrays.asList("Stadtpfarrkirche St. Jakob", "Villacher Kirchtag"), names(found));

        GeoAddress near = new ReverseGeocoder(context).reverseGeocode(new GeoLocation(46.6140, 13.8470), 200);
        assertEquals("Stadtpfarrkirche St. Jakob", near.getName());
        // The reverse-geocoded address carries the object id as its district and the postcode
        // 9500.
        assertEquals("2001", near.getDistrict());
        assertEquals("9500", near.getPostcode());
        // A point with nothing within the 200 radius gives null.
        assertNull(new ReverseGeocoder(context).reverseGeocode(new GeoLocation(47.5, 12.0), 200));

        List<GeoAddress> regions = new LocalRegionGeocoder(context).geocode("vill");
        assertEquals(Arrays.asList("Villach, Stadt"), names(regions));
        // The region's id "300" is carried in the suburb field, and getRegions resolves it back to
        // the region.
        assertEquals("300", regions.get(0).getSuburb());
        assertEquals("Villach", api.getRegions().getRegion("300").getName());
        assertNull(api.getRegions().getRegion("999"));
    }

    private static List<String> names(List<GeoAddress> addresses) {
        List<String> names = new ArrayList<>();
        for (GeoAddress address : addresses) {
            names.add(address.getName());
        }
        return names;
    }

    @Test
    public void dynamicMenuBecomesNavigationWithoutEntriesThatLeadNowhere() {
        NavigationItem menu = api.getDynamicMenu("10").getNavigationItem();

        assertEquals("Entdecken", menu.getTitle());
        // Two top-level entries remain and the second keeps one child, because entries that lead
        // nowhere are dropped.
        assertEquals(2, menu.getChildren().size());
        assertEquals(1, menu.getChildren().get(1).getChildren().size());
        // An unknown menu id gives null rather than an empty menu.
        assertNull(api.getDynamicMenu("404"));
    }

    @Test
    public void shareLinkLeadsToThePageOfTheObject() {
        TourOrPoi tour = new TourOrPoi("1001", OoiType.TOUR);
        String url = api.getShareUrl(tour);

        // The share link is built from the object's type and id, and fetching it returns the
        // object's page.
        assertEquals("https://api.tourportal.example/share/tour/1001", url);
        String page = new HttpRequest(context).get(url).execute();
        assertTrue(page.contains("<h1>Rundweg zur Burgruine Landskron</h1>"));
        assertTrue(api.getUserAgent().length() > 0);
        assertTrue(api.getDeviceInfo().length() > 0);
    }

    @Test
    public void withoutNetworkRequestsFailAsNoNetworkAndNothingLoads() {
        goOffline();

        ApiResponse response = api.execute(ApiRequest.get("oois/1001"));
        // Offline, a request fails with NO_NETWORK, and the higher-level loaders return empty or
        // null results instead of throwing.
        assertEquals(ApiError.ErrorType.NO_NETWORK, response.getError().getType());
        assertTrue(api.loadOois("1002").isEmpty());
        assertNull(api.getDynamicMenu("10"));
        assertNull(api.getRegions().getRegion());
    }

    @Test
    public void answersAreJudgedByCodeAndBody() {
        // A string data field is returned as is, and an object data field is returned as its JSON
        // text.
        assertEquals("tok", new ApiResponse(200, "{\"data\":\"tok\"}").getData());
        assertTrue(new ApiResponse(200, "{\"data\":{\"id\":\"7\"}}").getData().contains("\"7\""));
        // A 200 response with a non-JSON body counts as NO_VALID_RESULT, and a 204 response with
        // an empty body as EMPTY_RESULT.
        assertEquals(ApiError.ErrorType.NO_VALID_RESULT, new ApiResponse(200, "<html>").getError().getType());
        assertEquals(ApiError.ErrorType.EMPTY_RESULT, new ApiResponse(204, "").getError().getType());
        // The stub server refuses this token; the HTTP error type is kept along with the server's
        // message.
        ApiResponse refused = api.execute(ApiRequest.get("community/baskets?token=nobody"));
        assertEquals(ApiError.ErrorType.INVALID_HTTP, refused.getError().getType());
        assertEquals("bad secret", refused.getErrorMessage());
        assertTrue(api.execute(ApiRequest.get("oois/9999")).isSuccess());
        // The request for 9999 succeeds, yet it yields no objects.
        assertTrue(api.loadOois("9999").isEmpty());
    }

    @Test
    public void unreadableJsonGivesNothing() {
        // Both a truncated JSON document and a null stream give null rather than an exception.
        assertNull(api.parseJson(new ByteArrayInputStream("{\"id\": [".getBytes(StandardCharsets.UTF_8)), TourOrPoi.class));
        assertNull(api.parseJson(null, TourOrPoi.class));
    }

    @Test
    public void idsAreBatchedByFiftyInTheirOrder() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            ids.add(Integer.toString(i));
        }
        List<String> batches = IdBatcher.toBatches(ids);
        // 120 ids in batches of 50 give 0–49, 50–99 and 100–119; each batch is joined with commas
        // in the original order.
        assertEquals(3, batches.size());
        assertTrue(batches.get(2).startsWith("100,101"));
        assertTrue(IdBatcher.toBatches(new ArrayList<String>()).isEmpty());
        // An empty id set loads nothing and returns an empty set.
        Set<DetailedTourOrPoi> none = api.loadPois(new java.util.HashSet<String>(), false);
        assertTrue(none.isEmpty());
    }
}
