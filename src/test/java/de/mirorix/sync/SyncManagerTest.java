/*
 * Exercises SyncManager and its helpers against StubServer. The tests cover a full sync after
 * login, a second sync, clearing on logout and a cancelled comment sync. They also cover saving a
 * basket without a server id and the failures without login, with a refused token or with a wrong
 * password. setUp starts the server, takes the ApiManager singleton and waits for pending
 * background work, and tearDown stops SyncManager. logIn posts to the login endpoint and stores
 * what it returns as credentials, which the basket and comment tests call first. syncAndWait
 * starts a sync and polls it for at most 20 seconds while idling the main looper.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import de.mirorix.api.ApiFactory;
import de.mirorix.api.ApiManager;
import de.mirorix.application.BackgroundWork;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.Basket;
import de.mirorix.application.AppSettings;
import de.mirorix.community.ApiEndpoints;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.WebBasket;
import de.mirorix.objects.OoiType;

import java.io.SyncFailedException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SyncManagerTest {

    private Context context;
    private ApiManager api;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        api = ApiManager.getInstance(context);
        BackgroundWork.await();
    }

    @After
    public void tearDown() {
        SyncManager.stop();
    }

    private void logIn(String email, String password) {
        ApiEndpoints endpoints = new ApiEndpoints(context);
        ApiResponse response = endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(), login(email, password)));
        assertTrue(response.hasData());
        // The data the login returns is stored as the credentials for that email.
        AppSettings.getInstance().saveCredentials(email, response.getData());
    }

    private static JSONObject login(String email, String password) {
        try {
            return new JSONObject().put("username", email).put("password", password);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private void syncAndWait() {
        SyncManager.start();
        long end = System.currentTimeMillis() + 20000;
        // Stops as soon as the sync ends or 20000 ms have passed, and then fails if the sync is
        // still running.
        while (SyncManager.isSyncing() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(SyncManager.isSyncing());
    }

    @Test
    public void afterLoginBasketsCommentsAndConditionsComeFromTheServer() throws Exception {
        logIn("anna@example.org", "geheim123");
        // The id changes between runs because it is the last five digits of nanoTime; for example,
        // 1234567891 gives 67891.
        String item = Long.toString(System.nanoTime() % 100000);
        ApiFactory.getCache(context).addToBasket(new TourOrPoi(item, OoiType.POI), BasketType.MEMOS);

        syncAndWait();

        // The memo set holds 2001 together with the local item, and basket b1 loaded through
        // BasketRepository contains the item too.
        assertTrue(api.getSet(BasketType.MEMOS.getId()).containsAll(Arrays.asList("2001", item)));
        assertTrue(new BasketRepository(context).loadBasket("b1").getContentIds().contains(item));
        assertEquals(new HashSet<>(Arrays.asList("1001")), api.getSet(BasketType.OWNTOURS.getId()));
        // Index 3 is the first basket after the three that remain after clear() below.
        Basket custom = api.getBaskets().get(3);
        assertEquals("Sommer in Villach", custom.getTitle());
        assertEquals(new HashSet<>(Arrays.asList("1002", "2003")), api.getSet(custom.getId()));
        Set<Comment> comments = api.getComments(false);
        assertTrue(comments.size() >= 2);
        assertTrue(api.getSet(BasketType.MYCOMMENTS.getId()).containsAll(Arrays.asList("1001", "1002")));
        assertTrue(api.getSet(BasketType.MYCONDITIONS.getId()).containsAll(Arrays.asList("3001", "3002")));
        assertEquals("Weg zur Ruine vereist", api.getCachedOoi("3001").getTitle());
        assertTrue(AppSettings.getInstance().getLastSyncTimestamp() > 0);
        // No basket changes remain queued after the sync.
        assertTrue(api.getBasketChanges().isEmpty());

        // a second sync only asks for what changed since
        syncAndWait();
        assertEquals(comments.size(), api.getComments(false).size());

        // logging out drops what came from the server and keeps the own baskets
        api.clear();
        assertTrue(api.getSet(BasketType.OWNTOURS.getId()).isEmpty());
        assertEquals(3, api.getBaskets().size());
        assertTrue(api.getSet(BasketType.MEMOS.getId()).contains(item));
    }

    @Test
    public void commentsOfACancelledSyncComeWithTheNextOne() throws Exception {
        logIn("anna@example.org", "geheim123");
        // A first full comment sync sets the baseline count.
        new CommentSync(context).syncComments(new CommentSyncTask(context));
        int before = api.getComments(false).size();
        Thread.sleep(5);
        ApiEndpoints endpoints = new ApiEndpoints(context);
        assertTrue(endpoints.execute(ApiRequest.post(endpoints.getCommentEndpoint("1001"),
                new JSONObject().put("description", "Oben windig").put("assessment", 3))).isSuccess());

        // the sync is cancelled while the new comment comes in
        final CommentSyncTask cancelled = new CommentSyncTask(context);
        // The overridden endpoints let each request complete and only then cancel the task. The
        // new comment is therefore fetched while the task reports cancelled, and the count must
        // stay unchanged.
        new CommentSync(context) {
            @Override
            protected ApiEndpoints getEndpoints() {
                return new ApiEndpoints(context) {
                    @Override
                    public ApiResponse execute(ApiRequest request) {
                        ApiResponse response = super.execute(request);
                        cancelled.cancel(false);
                        return response;
                    }
                };
            }
        }.syncComments(cancelled);
        assertEquals(before, api.getComments(false).size());

        // A normal sync afterwards adds exactly that one comment, so the cancelled run stored
        // nothing that makes it skip the comment.
        new CommentSync(context).syncComments(new CommentSyncTask(context));
        assertEquals(before + 1, api.getComments(false).size());
    }

    @Test
    public void aBasketWithoutServerIdIsSavedUnderItsNameWithItsTitle() throws Exception {
        logIn("anna@example.org", "geheim123");
        // A basket with a null first argument and the name b9 comes back with b9 as its id and its
        // title kept.
        WebBasket saved = new BasketRepository(context).saveBasket(new LocalBasket(null, "Seen", "b9", false, null, null));
        assertEquals("b9", saved.getId());
        assertEquals("Seen", saved.getTitle());
    }

    @Test
    public void withoutLoginNothingIsSynced() throws Exception {
        SyncManager.start();
        // Without credentials, start() leaves no sync running and loadBaskets returns null.
        assertFalse(SyncManager.isSyncing());
        assertEquals(null, new BasketRepository(context).loadBaskets());
    }

    @Test(expected = SyncFailedException.class)
    public void aRefusedTokenFailsTheSync() throws Exception {
        AppSettings.getInstance().saveCredentials("anna@example.org", "stale");
        // A token the server refuses makes loadBaskets throw SyncFailedException.
        new BasketRepository(context).loadBaskets();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersReason() {
        ApiEndpoints endpoints = new ApiEndpoints(context);
        ApiResponse response = endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(),
                login("anna@example.org", "falsch")));
        assertFalse(response.hasData());
        // The error message is the server's reason, passed through unchanged.
        assertEquals("wrong password", response.getError().getMessage());
    }
}
