/*
 * Covers sharing a POI, a tour and a recorded track through ShareController, and downloading a
 * tour PDF through DownloadPdfActivity, with StubServer started before each test. Detail screens
 * are opened from menu URIs and used once their progress view is hidden. A POI share starts its
 * send intent at once. Tour and track shares first write GPX files to the external cache, so those
 * tests poll for the intent and read the files back through FileProvider URIs. The PDF tests
 * follow a download from the terms button to the DownloadManager request, and in one case on to
 * the notification shown when it completes.
 */
package de.mirorix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.objects.GPXTrack;
import de.mirorix.application.BackgroundWork;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ShareAndPdfTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // FileProvider keeps the roots of the first sandbox; each test has its own directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        StubServer.start().stop();
    }

    private DetailsTabActivity open(String uri) throws Exception {
        DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, NavigationRouter.routeIntent(app, uri, null)).setup().get();
        BackgroundWork.waitFor(() -> activity.findViewById(R.id.details_progress).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read reports no more bytes and copies only the n bytes each call filled. The
        // stream is closed here, so callers pass a fresh one.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void sharingAPoiSendsItsTextWithTheLink() throws Exception {
        DetailsTabActivity activity = open("menu://poi/2001");

        assertTrue(new ShareController(activity).share(activity.getItem()));

        // For a POI the send intent is already started when share returns, so no polling is
        // needed.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Stadtpfarrkirche St. Jakob"));
        // The share URL stands on a line of its own, followed by a blank line and the via line.
        assertTrue(text, text.contains("\n" + DataClient.getInstance(activity).getShareUrl(activity.getItem()) + "\n\nvia "));
    }

    @Test
    public void sharingATourAttachesItsGpxTrack() throws Exception {
        DetailsTabActivity activity = open("menu://tour/1001");
        // External storage is marked as mounted before sharing, because the GPX file is written to
        // the external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertTrue(new ShareController(activity).share(activity.getItem()));
        Intent send = null;
        // Polls up to 500 times with 10 ms pauses, about five seconds, idling the main looper each
        // time so the intent started after the file is written is picked up.
        for (int i = 0; i < 500 && send == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            send = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("GPX-Track für die Tour Rundweg zur Burgruine Landskron", send.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The file name is the tour title with spaces turned into hyphens, so Rundweg zur
        // Burgruine Landskron becomes Rundweg-zur-Burgruine-Landskron.gpx.
        File track = new File(app.getExternalCacheDir(), "Rundweg-zur-Burgruine-Landskron.gpx");
        // The attached URI must equal the one FileProvider gives for that file under the app's
        // authority.
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.fileprovider_authority), track), files.get(0));
        String gpx = new String(read(new FileInputStream(track)), StandardCharsets.UTF_8);
        assertTrue(gpx, gpx.contains("<name>Rundweg zur Burgruine Landskron</name>") && gpx.contains("<trkpt lat=\"46."));
    }

    @Test
    public void sharingARecordedTrackAttachesTheTrackWithItsStatistics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GPXTrack track = new GPXTrack();
        track.setTitle("Abendrunde");
        // Points are separated by spaces, each given as longitude, latitude and elevation. The
        // second point's elevation of 540 therefore appears as <ele>540.0</ele>.
        track.setGeometry("13.8500,46.6100,500 13.8520,46.6140,540");
        // A recording time of 240 is written as Aufzeichnungszeit: 240 s in the statistics file.
        track.setRecordingTime(240);

        assertTrue(new ShareController(activity).share(track));
        Intent send = null;
        for (int i = 0; i < 500 && send == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            send = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals("GPX-Track und Statistiken für die Tour Abendrunde", send.getStringExtra(Intent.EXTRA_SUBJECT));
        File statistics = new File(app.getExternalCacheDir(), "track_statistics.gpx");
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the statistics file is checked, so other attachments may come with it.
        assertTrue(files.contains(FileProvider.getUriForFile(app, app.getString(R.string.fileprovider_authority), statistics)));
        String gpx = new String(read(new FileInputStream(statistics)), StandardCharsets.UTF_8);
        assertTrue(gpx, gpx.contains("Aufzeichnungszeit: 240 s") && gpx.contains("<ele>540.0</ele>"));
    }

    @Test
    public void acceptedTermsDownloadTheTourPdfFromTheServerIntoDownloads() throws Exception {
        Intent start = new Intent(app, DownloadPdfActivity.class).putExtra("TOURID", "1001")
                .putExtra("TOURTITLE", "Rundweg zur Burgruine Landskron").putExtra("TOURLENGTH", 5200);
        DownloadPdfActivity activity = Robolectric.buildActivity(DownloadPdfActivity.class, start).setup().get();

        activity.findViewById(R.id.accept_general_terms_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accepting the terms finishes the activity and starts a service whose ENQUEUE extra holds
        // the DownloadManager id; -1 is read when the extra is missing.
        assertTrue(activity.isFinishing());
        Intent watch = shadowOf(app).getNextStartedService();
        long id = watch.getLongExtra("ENQUEUE", -1);
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(id));
        // The target is the Download folder, with the hyphenated title followed by -tour-de.pdf.
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/Download/Rundweg-zur-Burgruine-Landskron-tour-de.pdf"));
        // what the system's download manager fetches
        String pdf = new String(read(new URL(request.getUri().toString()).openStream()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Rundweg zur Burgruine Landskron) Tj"));

        // The notification service is started with the same intent. The request is then marked
        // successful and the completion broadcast sent, so the notification with id 999 can be
        // read.
        Robolectric.buildService(DownloadNotificationService.class, watch).create().startCommand(0, 1);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(999);
        assertEquals("Tour-PDF heruntergeladen", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theLayoutChosenBeforeTheTermsIsRequested() throws Exception {
        Intent start = new Intent(app, DownloadPdfActivity.class).putExtra("TOURID", "1001")
                .putExtra("TOURTITLE", "Rundweg zur Burgruine Landskron").putExtra("TOURLENGTH", 5200);
        DownloadPdfActivity activity = Robolectric.buildActivity(DownloadPdfActivity.class, start).setup().get();
        // The layout chooser is put in as the content with the tour length 5200 before the terms
        // are shown.
        PdfScaleFragment layouts = new PdfScaleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("TOURLENGTH", 5200);
        layouts.setArguments(arguments);
        activity.setContentFragment(layouts);
        // Pending transactions are run so the fragment's views exist before they are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.findViewById(R.id.pdf_layout_folded_map).performClick();
        activity.findViewById(R.id.pdf_continue_button).performClick();
        // Continuing swaps in the terms screen, and running that transaction makes its accept
        // button findable.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.accept_general_terms_button).performClick();

        long id = shadowOf(app).getNextStartedService().getLongExtra("ENQUEUE", -1);
        String url = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id)).getUri().toString();
        // The chosen folded-map layout shows up in the request URL as layout=pocketTour and
        // blocks=pocket,foldingInstruction.
        assertTrue(url, url.contains("&layout=pocketTour&") && url.contains("&blocks=pocket,foldingInstruction&"));
    }
}
