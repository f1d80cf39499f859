/*
 * A retained fragment without a view that turns a tour's id, title and length plus a
 * PdfLayoutOptions into a DownloadManager request. The request targets the server's PDF generation
 * endpoint, with query parameters taken from the layout options and app config. The file is saved
 * into the public Downloads folder under a name derived from the title. The tour values come from
 * arguments set by DownloadPdfActivity and are read once in onCreate.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.AppConfig;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.util.AppLog;

/**
 * Instantiate with {@link #setArguments(Bundle)}:
 * @param tourTitle - title of the tour, used to generate filename
 * @param tourId - id of the tour
 * @param tourLength - length of tour
 */
public class PdfDownloadFragment extends Fragment {

    private AppConfig objectSettings;

    private String tourId;
    private String tourTitle;
    private int tourLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its fields across configuration changes, so the host
        // can still call createDownloadRequest after a rotation.
        setRetainInstance(true);

        // Arguments must be set before the fragment is added, using the TOURID, TOURTITLE and
        // TOURLENGTH keys.
        tourId = getArguments().getString("TOURID");
        tourTitle = getArguments().getString("TOURTITLE");
        tourLength = getArguments().getInt("TOURLENGTH");
        objectSettings = FlavorConfig.getObjectSettings();
    }

    public DownloadManager.Request createDownloadRequest(PdfLayoutOptions layoutOptions) {
        String pdfUrl = buildPdfUrl(layoutOptions);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
        request.addRequestHeader("Content-Type", "application/pdf");
        request.addRequestHeader("Accept", "application/pdf");

        // User agent
        request.addRequestHeader("User-Agent", DataClient.getInstance(MyApplication.getAppContext()).getUserAgent());

        // Authentication
        if (FlavorConfig.getTestingServerUrl() != null) {
            // Authorization is added only when a testing server URL is configured and a basic auth
            // header exists.
            String authHeader = MyApplication.getBasicAuthHeader();
            if (authHeader != null) {
                request.addRequestHeader("Authorization", authHeader);
            }
        }

        request.setDescription(MyApplication.getAppString(R.string.app_name));
        // DownloadManager writes the file under the public Downloads directory, using the name
        // from buildFileName.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                buildFileName(layoutOptions)
        );

        return request;
    }

    /**
     * Strips punctuation, turns spaces into dashes and collapses dash runs, then appends the
     * layout name and content language; e.g. "Villach - Ossiach" becomes "Villach---Ossiach", then
     * "Villach-Ossiach", giving "Villach-Ossiach-tour-de.pdf" for the tour layout and language
     * "de".
     */
    private String buildFileName(PdfLayoutOptions layoutOptions) {
        String title = tourTitle;
        title = title.replace(":", "");
        title = title.replace(",", "");
        title = title.replace(".", "");
        title = title.replace("\"", "");
        title = title.replace("'", "");
        title = title.replace(" ", "-");
        title = title.replace("---", "-");
        title = title.replace("--", "-");

        return title + "-" + layoutOptions.getLayoutName() + "-" + objectSettings.getContentLanguage() + ".pdf";
    }

    /**
     * Builds the URL of the PDF generation request
     */
    private String buildPdfUrl(PdfLayoutOptions layoutOptions) {

        String url = AppConfig.getBaseUrl() + "generatePdf?requestType=result";
        // The scale depends on the tour length unless the layout is FULLSCREEN_MAP; e.g. a
        // complete tour of length 60000 yields scale=s50k.
        url = appendQuery(url, "scale", layoutOptions.getScaleCode(tourLength));
        url = appendQuery(url, "ids", tourId);
        url = appendQuery(url, "layout", layoutOptions.getLayoutName());
        url = appendQuery(url, "maptype", "summer");
        url = appendQuery(url, "workplace", objectSettings.getProjectId());
        url = appendQuery(url, "blocks", layoutOptions.getBlocks());
        url = appendQuery(url, "language", objectSettings.getContentLanguage());
        url = appendQuery(url, "fallback", objectSettings.isLanguageFallbackEnabled() ? "true" : "false");

        AppLog.debug(getClass(), "Loading PDF: " + url);
        return url;
    }

    private String appendQuery(String url, String param, String value) {
        // Parameter name and value are joined exactly as given.
        return url + "&" + param + "=" + value;
    }
}
