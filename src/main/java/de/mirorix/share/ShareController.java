/*
 * Shares a tour or POI through Android send intents. Content that is not a tour goes out at once
 * as plain text with its description, an optional public link and a footer. For tours, export work
 * runs first: GPX export, an elevation fetch when needed, and a track file written into the
 * external cache directory, whose location is kept in exportDir. Once that work completes,
 * createStreamIntent builds a multi-file send. Its attachments depend on whether the tour is a
 * recorded GPX track, a planned or tracked route, or a regular tour, and files are shared as
 * FileProvider content URIs.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.text.PlaceholderString;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.AppDirectories;
import de.mirorix.elevation.ElevationService;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.OoiType;
import de.mirorix.tracking.ExportRecorder;
import de.mirorix.tracking.TrackFileWriter;

import java.io.File;
import java.util.ArrayList;

public class ShareController {

    /**
     * Assigned only inside the background export task and read by createStreamIntent, so the
     * stream intent must be built after that task has run.
     */
    private File exportDir;
    private Activity activity;

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares the given tour or POI. For tours the export files are created in the background
     * before the send intent is started.
     *
     * @param poi
     *         DetailedTourOrPoi that should be shared
     *
     * @return false if the poi is a tour and the external storage is not available, true otherwise
     */
    public boolean share(final DetailedTourOrPoi poi) {

        if (poi.isTour()) {
            // Checked up front because the export writes to external storage; the caller gets
            // false and nothing else happens.
            if (!AppDirectories.ExternalDirectories.isExternalStorageMounted()) {
                return false;
            }

            ToastUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    GpxExporter.export(activity, poi);

                    // Elevation is fetched only when needed; its file is attached later only if it
                    // exists.
                    if (ElevationService.needsElevation(activity, poi)) {
                        ElevationService.fetchElevation(activity, poi);
                    }

                    exportDir = AppDirectories.ExternalDirectories.getCacheDirectory(activity);
                    File export = TrackFileWriter.write(exportDir, poi);
                    ExportRecorder.record(poi, export);
                }
            }, new ToastUtils.CompletionCallback() {
                @Override
                public void onComplete() {
                    // Runs after the export, when exportDir is set and the exported files are on
                    // disk.
                    activity.startActivity(createStreamIntent(poi));
                }
            });
            return true;
        } else {
            activity.startActivity(createTextIntent(poi));
            return true;
        }
    }

    private Intent createTextIntent(DetailedTourOrPoi poi) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String subject = getTitledString(R.string.app_name, poi);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String text = poi.getShareableDescription()
                .concat(getContentLink(poi))
                .concat(getFooterText());
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        return sendIntent;
    }

    private Intent createStreamIntent(DetailedTourOrPoi poi) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type covers mixed attachments: track files, GPX, elevation data and images.
        sendIntent.setType("*/*");
        // Lets the receiving app read the content URIs placed in EXTRA_STREAM.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> uris = new ArrayList<>();

        if (poi instanceof GPXTrack) {
            String subject = getTitledString(R.string.GPX_Track_und_Statistiken_fuer_die_Tour, poi);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subject.concat(getFooterText()));

            // The track file is written again into exportDir, and its URI is always the first
            // attachment.
            File sendable = TrackFileWriter.write(exportDir, poi);
            uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), sendable));

            File gpxFile = GpxExporter.getExportFile(activity);
            // The GPX export and elevation files are optional; each is attached only if present on
            // disk.
            if (gpxFile.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), gpxFile));
            }

            File elevationFile = ElevationService.getElevationFile(activity);
            if (elevationFile.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), elevationFile));
            }

            GPXTrack track = (GPXTrack) poi;
            if (track.getGpxImages() != null) {
                for (GPXImage gpxImage : track.getGpxImages()) {
                    if (gpxImage.getId() != null) {
                        if (gpxImage.getId().startsWith("file://")) {
                            uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), new File(Uri.parse(gpxImage.getId()).getPath())));
                        } else {
                            uris.add(Uri.parse(gpxImage.getId()));
                        }
                    }
                }
            }
        } else if (poi.is(OoiType.PLANNED) || poi.is(OoiType.TRACK)) {
            String subject = getTitledString(R.string.GPX_Track_fuer_die_Tour, poi);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subject.concat(getFooterText()));

            File sendable = TrackFileWriter.write(exportDir, poi);
            uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), sendable));

            File elevationFile = ElevationService.getElevationFile(activity);
            if (elevationFile.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), elevationFile));
            }
        } else if (poi.is(OoiType.TOUR)) {
            String subject = getTitledString(R.string.GPX_Track_fuer_die_Tour, poi);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String text = poi.getShareableDescription()
                    .concat(getContentLink(poi))
                    .concat(getFooterText());
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            File sendable = TrackFileWriter.write(exportDir, poi);
            uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), sendable));
        }

        // A tour matching none of the branches is sent with an empty attachment list and no
        // subject or text.
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return sendIntent;
    }

    private String getTitledString(@StringRes int resourceId, DetailedTourOrPoi poi) {
        // Fills the resource's placeholder with the tour or POI title to make the subject line.
        return PlaceholderString.from(activity, resourceId)
                .fill(poi.getTitle())
                .build();
    }

    private String getContentLink(DetailedTourOrPoi poi) {
        // The leading newline puts the link on its own line after the description; non-public
        // content gets an empty string.
        return poi.isPublicContent() ? "\n" + DataClient.getInstance(activity).getShareUrl(poi) : "";
    }

    private String getFooterText() {
        // Produces a blank line, then "<via> <app name> App", then the store URL with this app's
        // package name on the next line.
        return "\n\n" + activity.getString(R.string.via) + " " +
                activity.getString(R.string.app_name) + " App\n"
                + String.format("http://play.google.com/store/apps/details?id=%s",
                activity.getPackageName());
    }
}
