/*
 * Covers two generic screens under Robolectric: FragmentDisplayActivity hosting the terms
 * fragment, and the title input dialog. Screens are built from explicit intents whose extras name
 * the fragment class, its arguments, the title and the options. Only the test that needs the terms
 * page starts the stub server, and it is stopped after every test, so the other terms test runs
 * with no server and sees the error state.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.GeneralTermsFragment;
import de.mirorix.views.ClearableEditText;
import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GenericScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    /**
     * Wraps GeneralTermsFragment in FragmentDisplayActivity through the fragment_class and
     * fragment_bundle extras. It then waits until either the web view has been given a URL or the
     * error text shows, so one helper serves both a reachable and an unreachable server.
     */
    private FragmentDisplayActivity showTerms(boolean hideAccept) throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("key_hide_accept", hideAccept);
        Intent intent = new Intent(context, FragmentDisplayActivity.class)
                .putExtra("actionbar_title", "AGB")
                .putExtra("fragment_class", GeneralTermsFragment.class.getName())
                .putExtra("fragment_bundle", args);
        FragmentDisplayActivity activity = Robolectric.buildActivity(FragmentDisplayActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.general_terms_webview);
        View error = activity.findViewById(R.id.general_terms_error_text);
        BackgroundWork.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null || error.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void generalTermsPageIsShownFromTheTermsServer() throws Exception {
        StubServer.start();
        FragmentDisplayActivity activity = showTerms(false);
        WebView webView = (WebView) activity.findViewById(R.id.general_terms_webview);
        assertEquals("https://www.trailguide.example/mobile/en/agb.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("AGB", activity.getSupportActionBar().getTitle());

        // The shadow WebView only records the loaded URL and never finishes a page, so the
        // client's onPageFinished is called by hand. That call is what reveals the confirm button.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.general_terms_error_text).getVisibility());
    }

    @Test
    public void generalTermsShowAnErrorWhenTheServerCannotBeReached() throws Exception {
        // No stub is started here, so the load fails; with key_hide_accept true, the confirm
        // button stays hidden along with the web view.
        FragmentDisplayActivity activity = showTerms(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.general_terms_error_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.general_terms_webview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.confirm_button).getVisibility());
    }

    @Test
    public void titleInputReturnsTheTitleAndRejectsAnEmptyOne() {
        Intent intent = new Intent(context, TitleInputActivity.class)
                .putExtra("title_id", R.string.Titel).putExtra("cancelable", false);
        TitleInputActivity activity = Robolectric.buildActivity(TitleInputActivity.class, intent).setup().get();
        // The input is shown in a dialog, which is taken as the latest one the shadow recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ClearableEditText edit = (ClearableEditText) dialog.findViewById(R.id.title_input_dialog_edittext);

        // Saving with an empty field shows the toast and keeps the activity open. Once text is
        // entered, save finishes with RESULT_OK and returns the text as the title extra.
        dialog.findViewById(R.id.title_input_dialog_btn_save).performClick();
        assertEquals("Bitte einen Titel vergeben!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        edit.setText("Gipfelblick");
        dialog.findViewById(R.id.title_input_dialog_btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Gipfelblick", shadowOf(activity).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void titleInputStaysOpenInTheBackgroundAndBackCancelsIt() {
        Intent intent = new Intent(context, TitleInputActivity.class).putExtra("title_id", R.string.Titel);
        ActivityController<TitleInputActivity> controller = Robolectric.buildActivity(TitleInputActivity.class, intent).setup();
        TitleInputActivity activity = controller.get();

        // Going to the background through pause and stop must not finish the activity. After it
        // returns, back on the dialog cancels it.
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        controller.restart().resume();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling lets the back handling that was posted to the main looper finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
