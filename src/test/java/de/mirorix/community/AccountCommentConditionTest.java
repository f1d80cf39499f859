/*
 * Drives the community screens end to end against the stub server: profile editing, the account
 * screen with newsletter, password change and logout, a comment on a point, current conditions
 * with place, title and photo, and the licence choice in the image editor. Most tests first
 * register, activate and log in a fresh user through ApiEndpoints and store the credentials as the
 * login screen does, then click through activities built by Robolectric. Background requests are
 * awaited by polling the main looper with BackgroundWork.waitFor, and results are checked in
 * toasts, result intents or by reading the stored data back from the server.
 */
package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.EditImageActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiFactory;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.Image;
import de.mirorix.navigation.CommunityLinkHandler;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sync.SyncManager;
import de.mirorix.views.PasswordView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class AccountCommentConditionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Talks to the stub server directly, both to set up users and to read back what the screens
     * sent.
     */
    private final ApiEndpoints endpoints = new ApiEndpoints(context);
    private String email;

    @Before
    public void setUp() {
        StubServer.start();
        // Every test starts logged out; the comment test depends on this to see the login request.
        AppSettings.getInstance().clearCredentials();
        // A new address per test, from nanoTime, so registrations in different tests never share
        // an address.
        email = "konto" + System.nanoTime() + "@example.org";
    }

    @After
    public void tearDown() {
        // Stops the sync manager so its work does not run on into the next test.
        SyncManager.stop();
    }


    /**
     * Polls for up to 10 s until the latest toast shows exactly this text.
     */
    private static void waitForToast(String text) throws Exception {
        BackgroundWork.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new active user of the stub server, logged in as the login screen does it. */
    private void logInNewUser(String password) {
        // Registration, then activation by user name, then login: the data of the login response
        // is what saveCredentials stores.
        endpoints.execute(ApiRequest.post("community/register",
                CommunityRequestJson.buildRegistrationJson("Eva", "Berg", email, password, false, "villach", "test")));
        endpoints.execute(ApiRequest.get("community/activate?username=" + email));
        ApiResponse login = endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(),
                CommunityRequestJson.buildLoginJson(email, password)));
        AppSettings.getInstance().saveCredentials(email, login.getData());
    }

    /** A logged-in user's new condition at a place, its photo list open on the gallery. */
    private ConditionActivity conditionWithGalleryOpened() {
        logInNewUser("alt12345");
        // The location request is the first activity a new condition starts; it is answered with a
        // manual place before the photo steps.
        ConditionActivity condition = start(ConditionActivity.class, new Intent(context, ConditionActivity.class));
        ShadowActivity.IntentForResult location = shadowOf(condition).getNextStartedActivityForResult();
        shadowOf(condition).receiveResult(location.intent, Activity.RESULT_OK,
                new Intent().putExtra("geoAddress", GeoAddress.createManual(46.62, 13.84)));
        shadowOf(Looper.getMainLooper()).idle();
        condition.findViewById(R.id.condition_addphoto_button).performClick();
        // Idling after each click lets the screen update before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        condition.findViewById(R.id.photo_selection_open_gallery_button).performClick();
        return condition;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() throws Exception {
        logInNewUser("alt12345");
        final CommunityProfileActivity profile = start(CommunityProfileActivity.class, CommunityLinkHandler.profileIntent(context));

        // Opens edit mode from the menu; the idle lets the edit fields appear before typing.
        shadowOf(profile).clickMenuItem(R.id.community_profile_menu_edit);
        shadowOf(Looper.getMainLooper()).idle();
        type(profile, R.id.aboutme_edit, "Gern am Dobratsch");
        type(profile, R.id.instagram_edit, "instagram.com/eva");
        shadowOf(profile).clickMenuItem(R.id.save_menu_item);
        // Saving is sent in the background, so the test waits until the profile screen starts its
        // successor.
        BackgroundWork.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);

        assertTrue(profile.isFinishing());
        EditProfile shown = shadowOf(profile).getNextStartedActivity().getParcelableExtra("userprofile");
        assertEquals("Gern am Dobratsch", shown.getAboutMe());
        assertEquals("https://instagram.com/eva", shown.getInstagram());
    }

    @Test
    public void ownProfileClosedWhileItsCountsLoad() throws Exception {
        logInNewUser("alt12345");
        AppSettings.getInstance().setLastSyncTimestamp(System.currentTimeMillis());
        Intent intent = CommunityLinkHandler.profileIntent(context);
        // the count request waits for the API instance until the screen is gone
        synchronized (ApiFactory.class) {
            Robolectric.buildActivity(CommunityProfileActivity.class, intent).setup().pause().stop().destroy();
        }
        // After the lock is released, waiting until the pool has finished every task it was given
        // lets the blocked request complete; the final idle delivers its result to the destroyed
        // screen, and the test passes if none of this throws.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        BackgroundWork.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountLeftAfterANewsletterChangeAsksToSaveIt() throws Exception {
        logInNewUser("alt12345");
        CommunityProfileActivity profile = start(CommunityProfileActivity.class, CommunityLinkHandler.profileIntent(context));
        shadowOf(profile).clickMenuItem(R.id.community_profile_menu_settings);
        CommunityAccountActivity account = start(CommunityAccountActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent);
        // After the newsletter switch is toggled, closing through the action-mode button shows a
        // dialog instead of finishing.
        account.findViewById(R.id.community_account_subscribe_switch).performClick();
        account.findViewById(R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(account.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountIsSavedChangesThePasswordAndLogsOut() throws Exception {
        logInNewUser("alt12345");
        final CommunityProfileActivity profile = start(CommunityProfileActivity.class, CommunityLinkHandler.profileIntent(context));
        shadowOf(profile).clickMenuItem(R.id.community_profile_menu_settings);
        Intent settings = shadowOf(profile).getNextStartedActivityForResult().intent;
        CommunityAccountActivity account = start(CommunityAccountActivity.class, settings);
        type(account, R.id.city_edit, "Warmbad");
        // Saving finishes the account screen at once; the profile learns of it from the result
        // delivered next.
        account.findViewById(R.id.save_menu_item).performClick();
        assertTrue(account.isFinishing());
        // Even a cancelled result makes the profile reload and reopen itself with the new town.
        shadowOf(profile).receiveResult(settings, Activity.RESULT_CANCELED, null);
        BackgroundWork.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent reopened = shadowOf(profile).getNextStartedActivity();
        assertEquals("Warmbad", ((EditProfile) reopened.getParcelableExtra("userprofile")).getTown());

        // A fresh profile from the reopened intent and a new account screen from the same settings
        // intent carry the flow on.
        CommunityProfileActivity shown = start(CommunityProfileActivity.class, reopened);
        account = start(CommunityAccountActivity.class, settings);

        account.findViewById(R.id.community_account_change_password_button).performClick();
        final ChangePasswordActivity change = start(ChangePasswordActivity.class, shadowOf(account).getNextStartedActivity());
        PasswordView passwordView = (PasswordView) change.findViewById(R.id.community_changepassword_password_view);
        passwordView.setPassword("neu12345");
        passwordView.setPasswordRepeated("neu12345");
        // A wrong old password is rejected with a toast and leaves the screen open.
        type(change, R.id.community_changepassword_old_edit, "falsch");
        change.findViewById(R.id.community_changepassword_save_button).performClick();
        waitForToast("Das Passwort ist falsch");
        assertFalse(change.isFinishing());

        type(change, R.id.community_changepassword_old_edit, "alt12345");
        change.findViewById(R.id.community_changepassword_save_button).performClick();
        BackgroundWork.waitFor(change::isFinishing);

        // Logout sets RESULT_OK at once; logging out itself finishes in the background.
        account.findViewById(R.id.community_account_logout_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        BackgroundWork.waitFor(() -> !AppSettings.getInstance().isLoggedIn());
        // Given RESULT_OK from the settings, the profile closes.
        shadowOf(shown).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(shown.isFinishing());
        // A login with the new password that returns data shows the change reached the server.
        assertTrue(endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(),
                CommunityRequestJson.buildLoginJson(email, "neu12345"))).hasData());
    }

    @Test
    public void commentAsksForTheLoginThenIsSentWithStarsAndText() throws Exception {
        Intent intent = new Intent(context, CommentActivity.class).putExtra("RELATED_OBJECT", "2001");
        // Without saved credentials the comment screen asks for a login first, and a cancelled
        // login closes it.
        CommentActivity withoutLogin = start(CommentActivity.class, intent);
        ShadowActivity.IntentForResult login = shadowOf(withoutLogin).getNextStartedActivityForResult();
        assertEquals(CommunityActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(withoutLogin).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(withoutLogin.isFinishing());

        logInNewUser("alt12345");
        CommentActivity comment = start(CommentActivity.class, intent);
        ((RatingBar) comment.findViewById(R.id.comment_rating_bar)).setRating(2);
        type(comment, R.id.comment_description_edit, "Gute Einkehr");
        shadowOf(comment).clickMenuItem(R.id.send_menu_item);
        waitForToast("Die Daten wurden erfolgreich gesendet.");

        assertTrue(comment.isFinishing());
        // The point's details read from the server must hold the text and the two-star rating; the
        // body is the failure message.
        String details = endpoints.execute(ApiRequest.get("oois/2001")).getBody();
        assertTrue(details, details.contains("\"description\":\"Gute Einkehr\"") && details.contains("\"assessment\":2"));
    }

    @Test
    public void conditionNeedsPlaceAndTitleAndIsThenListed() throws Exception {
        logInNewUser("alt12345");
        ConditionActivity condition = start(ConditionActivity.class, new Intent(context, ConditionActivity.class));
        ShadowActivity.IntentForResult location = shadowOf(condition).getNextStartedActivityForResult();
        // The place is asked for through a fragment host, named by its fragment_class extra.
        assertEquals(ConditionLocationFragment.class.getName(), location.intent.getStringExtra("fragment_class"));

        // Sending is refused in order: first for the missing place, then, once a place is set, for
        // the missing title.
        shadowOf(condition).clickMenuItem(R.id.send_menu_item);
        assertEquals("Es wurde kein Ort für die aktuelle Bedingung festgelegt.", ShadowToast.getTextOfLatestToast());

        GeoAddress place = GeoAddress.createManual(46.62, 13.84);
        place.setName("Warmbad");
        shadowOf(condition).receiveResult(location.intent, Activity.RESULT_OK, new Intent().putExtra("geoAddress", place));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(condition).clickMenuItem(R.id.send_menu_item);
        assertEquals("Bitte gib einen Titel für die aktuelle Bedingung an.", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix keeps the title unique among conditions sent by earlier tests.
        String title = "Steinschlag " + System.nanoTime();
        type(condition, R.id.condition_title_edit, title);
        type(condition, R.id.condition_description_edit, "Steine auf dem Weg.");
        shadowOf(condition).clickMenuItem(R.id.send_menu_item);
        waitForToast("Die aktuelle Bedingung wurde erfolgreich gesendet.");
        assertTrue(condition.isFinishing());

        final DetailListTabActivity list = start(DetailListTabActivity.class,
                NavigationRouter.routeIntent(context, "menu://conditions", null));
        BackgroundWork.waitFor(() -> list.getItems() != null);
        StringBuilder titles = new StringBuilder();
        for (TourOrPoi item : list.getItems()) {
            titles.append(item.getTitle()).append('|');
        }
        // Titles are joined with a trailing '|', so a match on title + '|' cannot be a longer
        // title that only starts with this one.
        assertTrue(titles.toString(), titles.toString().contains(title + "|"));
    }

    @Test
    public void conditionIsSentWithThePhotoPickedForIt() throws Exception {
        ConditionActivity condition = conditionWithGalleryOpened();
        ShadowActivity.IntentForResult gallery = shadowOf(condition).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The picked image is a content URI whose stream yields the three bytes 1, 2, 3.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(condition).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is loaded in the background; the title request follows when it is done.
        BackgroundWork.waitFor(() -> shadowOf(condition).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult title = shadowOf(condition).getNextStartedActivityForResult();
        shadowOf(condition).receiveResult(title.intent, Activity.RESULT_OK, new Intent().putExtra("title", "Sturmschaden"));
        shadowOf(condition).clickMenuItem(R.id.finish_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        // The button counts the attached photos: one.
        assertEquals("Fotos (1)", ((TextView) condition.findViewById(R.id.condition_addphoto_button)).getText().toString());

        type(condition, R.id.condition_title_edit, "Bäume quer");
        shadowOf(condition).clickMenuItem(R.id.send_menu_item);
        waitForToast("Die aktuelle Bedingung wurde erfolgreich gesendet.");
        // The last id in the condition id list is the one just sent; its body must show the
        // photo's title and the three bytes, Base64-encoded, as data.
        JSONArray ids = new JSONObject(endpoints.execute(ApiRequest.get(endpoints.getConditionIdsUrl())).getBody()).getJSONArray("ids");
        String sent = endpoints.execute(ApiRequest.get("oois/" + ids.getString(ids.length() - 1))).getBody();
        assertTrue(sent, sent.contains("\"title\":\"Sturmschaden\"") && sent.contains("\"data\":\"AQID\""));
    }

    @Test
    public void galleryPhotoFileIsKeptWhenItsTitleIsCancelled() throws Exception {
        ConditionActivity condition = conditionWithGalleryOpened();
        ShadowActivity.IntentForResult gallery = shadowOf(condition).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        // The photo is copied from start/photo.png, relative to the working directory, into a temp
        // file.
        Files.copy(new File("start/photo.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(condition).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        BackgroundWork.waitFor(() -> shadowOf(condition).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult title = shadowOf(condition).getNextStartedActivityForResult();
        shadowOf(condition).receiveResult(title.intent, Activity.RESULT_CANCELED, null);
        // Waiting for the serial executor lets any background work after the cancel finish before
        // the file is checked.
        BackgroundWork.await();

        assertTrue(photo.exists());
    }

    @Test
    public void licenseChosenForAPhotoIsSavedAfterARotation() throws Exception {
        Intent intent = new Intent(context, EditImageActivity.class).putExtra("image", new Image("1"))
                .putExtra("imageIndex", 0).putExtra("showSourceInfo", true);
        ActivityController<EditImageActivity> editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        // Waits until the licence field can be found before clicking it.
        BackgroundWork.waitFor(() -> editor.get().findViewById(R.id.edit_image_license_textview) != null);
        editor.get().findViewById(R.id.edit_image_license_textview).performClick();
        ShadowActivity.IntentForResult licenses = shadowOf(editor.get()).getNextStartedActivityForResult();
        // The first licence of the offered menu tree is chosen and returned.
        MenuTree chosen = ((MenuTree) licenses.intent.getParcelableExtra("menu_tree")).getChild(0);
        shadowOf(editor.get()).receiveResult(licenses.intent, Activity.RESULT_OK, new Intent().putExtra("menu_tree", chosen));
        // recreate() destroys and rebuilds the activity as a rotation does; the chosen licence
        // must survive it.
        EditImageActivity restored = editor.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        restored.findViewById(R.id.edit_image_save_button).performClick();
        Image saved = shadowOf(restored).getResultIntent().getParcelableExtra("image");
        // The saved image carries the chosen item's id, as a string, as its licence id.
        assertEquals(Integer.toString(chosen.getItemId()), saved.getLicenseId());
    }
}
