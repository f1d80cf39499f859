/*
 * Drives the community screens end to end under Robolectric against the local stub server. Each
 * test builds CommunityActivity, types into its fields or clicks its buttons, and then waits on
 * toasts or started activities before checking the login state. setUp clears stored credentials,
 * so every test starts logged out, and tearDown stops the sync manager. Account activation and
 * password reset run through deep links given as ACTION_VIEW intents. The server steps they depend
 * on are made directly through ApiEndpoints. The German resource qualifier makes every asserted
 * text the German string.
 */
package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.LoginData;
import de.mirorix.sync.SyncManager;
import de.mirorix.views.PasswordView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class CommunityActivityTest {

    /**
     * The application context builds the intents, supplies the connectivity service and backs
     * ApiEndpoints.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        // With the credentials cleared here, isLoggedIn starts false in each test, so the login
        // assertions only see what that test did.
        AppSettings.getInstance().clearCredentials();
    }

    @After
    public void tearDown() {
        SyncManager.stop();
    }


    /**
     * Sets the text directly on the view with the given id in the activity's current layout. It
     * throws ClassCastException if that view is not an EditText, and NullPointerException if the
     * id is not in the fragment on screen.
     */
    private static void type(CommunityActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginFromTheIntroOpensTheOwnProfile() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(context, CommunityActivity.class)).setup().get();
        // The intro button switches to the login form. Idling the main looper lets that switch
        // complete before the login fields are looked up.
        activity.findViewById(R.id.community_intro_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        type(activity, R.id.community_login_email_edit, "anna@example.org");
        type(activity, R.id.community_login_password_edit, "falsch");
        activity.findViewById(R.id.community_login_login_button).performClick();
        // A wrong password must end in the error toast and leave the user logged out.
        BackgroundWork.waitFor(() -> "Das Passwort ist falsch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSettings.getInstance().isLoggedIn());

        type(activity, R.id.community_login_password_edit, "geheim123");
        activity.findViewById(R.id.community_login_login_button).performClick();
        // A successful login is detected by the next activity being started, not by a toast.
        BackgroundWork.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(AppSettings.getInstance().isLoggedIn());
        // After login the community activity closes itself and hands over to the profile screen.
        assertTrue(activity.isFinishing());
        Intent profileIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityProfileActivity.class.getName(), profileIntent.getComponent().getClassName());

        // The profile is built from the very intent the login started, so its extras are tested as
        // they were passed. Idling lets the loaded profile be bound to the views.
        CommunityProfileActivity profile = Robolectric.buildActivity(CommunityProfileActivity.class, profileIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna Berger", profile.getSupportActionBar().getTitle());
        assertEquals("Am liebsten auf den Bergen rund um Villach unterwegs.",
                ((TextView) profile.findViewById(R.id.aboutme)).getText().toString());
        assertEquals("Villach", ((TextView) profile.findViewById(R.id.town)).getText().toString());
        assertEquals("Heimatregion: Österreich", ((TextView) profile.findViewById(R.id.homebase)).getText().toString());
        // These values come from the stub server's account data. The tour count text shows the
        // number of tours in parentheses.
        assertEquals("Meine Touren (1)", ((TextView) profile.findViewById(R.id.tourcount)).getText().toString());
    }

    @Test
    public void loginWithoutNetworkSaysThatItCouldNotBeDone() throws Exception {
        // The FIRST_FRAGMENT extra opens the login form directly and skips the intro.
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(context, CommunityActivity.class).putExtra("FIRST_FRAGMENT", CommunityActivity.StartScreen.LOGIN))
                .setup().get();
        // Clearing the active network after setup makes the login attempt run without a
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(activity, R.id.community_login_email_edit, "anna@example.org");
        type(activity, R.id.community_login_password_edit, "geheim123");
        activity.findViewById(R.id.community_login_login_button).performClick();
        BackgroundWork.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Without a network the user sees the generic failure text.
        assertEquals("Der Vorgang konnte nicht durchgeführt werden.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationLeadsToTheLoginAndTheActivationLinkLogsIn() throws Exception {
        // The nanoTime suffix gives each run a fresh address, so earlier runs cannot make the
        // registration fail as a duplicate.
        String email = "neu" + System.nanoTime() + "@example.org";
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(context, CommunityActivity.class)).setup().get();
        activity.findViewById(R.id.community_intro_register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        type(activity, R.id.community_register_firstname_edit, "Max");
        type(activity, R.id.community_register_lastname_edit, "Muster");
        // The first attempt uses an address the stub server already knows, which triggers the
        // duplicate-email toast.
        type(activity, R.id.community_register_email_edit, "anna@example.org");
        PasswordView passwordView = (PasswordView) activity.findViewById(R.id.community_register_password_view);
        passwordView.setPassword("berg2024");
        passwordView.setPasswordRepeated("berg2024");
        activity.findViewById(R.id.community_register_button).performClick();
        BackgroundWork.waitFor(() -> "Diese E-Mail ist bereits in der zendelix Community registriert."
                .equals(ShadowToast.getTextOfLatestToast()));

        // Only the email changes; the names and password stay from the first attempt.
        type(activity, R.id.community_register_email_edit, email);
        activity.findViewById(R.id.community_register_button).performClick();
        // The registration-done screen is recognised by its login button appearing.
        BackgroundWork.waitFor(() -> activity.findViewById(R.id.community_registerdone_login_button) != null);

        activity.findViewById(R.id.community_registerdone_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText emailEdit = (EditText) activity.findViewById(R.id.community_login_email_edit);
        assertNotNull(emailEdit);
        // The login form takes over the address that was just registered.
        assertEquals(email, emailEdit.getText().toString());

        ApiEndpoints endpoints = new ApiEndpoints(context);
        // Activating the account through the API first is what lets the following activation link
        // log in.
        assertTrue(endpoints.execute(ApiRequest.get("community/activate?username=" + email)).isSuccess());
        // setClass routes the deep link straight to CommunityActivity, so no intent resolution
        // takes part.
        final CommunityActivity link = Robolectric.buildActivity(CommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("villach://community/activate")).setClass(context, CommunityActivity.class)).setup().get();
        BackgroundWork.waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals(CommunityProfileActivity.class.getName(),
                shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsSetAgainThroughTheMailLink() throws Exception {
        String email = "vergessen" + System.nanoTime() + "@example.org";
        ApiEndpoints endpoints = new ApiEndpoints(context);
        // Registration and activation go straight through ApiEndpoints, so the test starts from an
        // active account.
        endpoints.execute(ApiRequest.post("community/register",
                CommunityRequestJson.buildRegistrationJson("Eva", "Berg", email, "alt12345", false, "villach", "test")));
        endpoints.execute(ApiRequest.get("community/activate?username=" + email));
        LoginData loginData = new LoginData();
        loginData.setEmail(email);
        // Storing login data that holds only the email lets the forgot-password form fill in that
        // address.
        AppSettings.getLoginStore().setLoginData(loginData);

        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(context, CommunityActivity.class).putExtra("FIRST_FRAGMENT", CommunityActivity.StartScreen.LOGIN))
                .setup().get();
        // The options-menu entry on the login screen opens the forgot-password form.
        shadowOf(activity).clickMenuItem(R.id.community_login_menu_password);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email, ((EditText) activity.findViewById(R.id.community_forgotpassword_email_edit)).getText().toString());
        activity.findViewById(R.id.community_forgotpassword_send_button).performClick();
        BackgroundWork.waitFor(() -> "Die Daten wurden erfolgreich gesendet.".equals(ShadowToast.getTextOfLatestToast()));

        // The stub server exposes the reset hash that a real mail would carry. It is read from the
        // JSON field hash and put into the reset link.
        JSONObject hash = new JSONObject(endpoints.execute(ApiRequest.get("community/resetpasswordhash?username=" + email)).getBody());
        final CommunityActivity reset = Robolectric.buildActivity(CommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("villach://community/resetpassword?hash=" + hash.getString("hash"))).setClass(context, CommunityActivity.class))
                .setup().get();
        PasswordView passwordView = (PasswordView) reset.findViewById(R.id.community_newpassword_password_view);
        passwordView.setPassword("neu98765");
        passwordView.setPasswordRepeated("neu98765");
        reset.findViewById(R.id.community_newpassword_save_button).performClick();
        // Saving the new password returns to the login form, which is detected by its email field.
        BackgroundWork.waitFor(() -> reset.findViewById(R.id.community_login_email_edit) != null);

        // An API login with the new password that returns data shows the reset reached the server.
        assertTrue(endpoints.execute(ApiRequest.post(endpoints.getLoginEndpoint(),
                CommunityRequestJson.buildLoginJson(email, "neu98765"))).hasData());
    }
}
