/*
 * Runs the PDF download flow for one tour. It adds a PdfDownloadFragment holding the tour's id,
 * title and length, then shows either a scale picker or the terms screen, depending on the flavor.
 * The picker hands back a PdfLayoutOptions that replaces the defaults and moves on to the terms
 * screen. Accepting the terms asks for external storage permission, enqueues the request built by
 * PdfDownloadFragment, starts DownloadNotificationService with the download id and finishes.
 * layoutOptions is the state carried between these steps, and it is saved and restored across
 * recreation.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.application.PermissionManager;

public class DownloadPdfActivity extends BaseActivity
        implements PdfGeneralTermsFragment.GeneralTermsListener, PdfScaleFragment.ScaleSelectionListener {

    private PdfLayoutOptions layoutOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.PDF_herunterladen);

        // Fragments are only added on first creation; after recreation they come back from the
        // fragment manager, and layoutOptions comes back from onRestoreInstanceState.
        if (savedInstanceState == null) {
            // Defaults are a complete tour with the media flag and scale from AppSettings; they
            // are used unchanged when the picker is skipped.
            layoutOptions = new PdfLayoutOptions(PdfLayoutOptions.LayoutType.COMPLETE_TOUR);

            layoutOptions.setIncludeMedia(AppSettings.getInstance().isIncludeMedia());
            layoutOptions.setScale(AppSettings.getInstance().getDefaultScale());

            Bundle pdfDownloadBundle = new Bundle();
            // The keys must match those read in PdfDownloadFragment.onCreate.
            pdfDownloadBundle.putString("TOURID", getIntent() != null ? getIntent().getStringExtra("TOURID") : "");
            pdfDownloadBundle.putString("TOURTITLE", getIntent() != null ? getIntent().getStringExtra("TOURTITLE") : "");
            pdfDownloadBundle.putInt("TOURLENGTH", getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0);

            PdfDownloadFragment pdf = new PdfDownloadFragment();
            pdf.setArguments(pdfDownloadBundle);
            addFragment(pdf);

            // With the extended layout the picker comes first, and it needs the tour length to
            // decide which scales to offer.
            if (FlavorConfig.hasPdfExtendedLayout()) {
                int tourLength = getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0;
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putInt("TOURLENGTH", tourLength);
                PdfScaleFragment scaleFragment = new PdfScaleFragment();
                scaleFragment.setArguments(fragmentArgs);
                setContentFragment(scaleFragment);
            } else {
                setContentFragment(new PdfGeneralTermsFragment());
            }
        }
    }

    @Override
    public void onLayoutOptionsSelected(PdfLayoutOptions options) {
        layoutOptions = options;
        // The chosen options replace the defaults before the terms screen is shown.
        replaceFragment(new PdfGeneralTermsFragment());
    }

    @Override
    public void onReadTermsClicked() {
        // Without storage permission the click does nothing.
        if (hasStoragePermission()) {
            replaceFragment(new de.mirorix.fragments.GeneralTermsFragment());
        }
    }

    @Override
    public void onTermsAccepted() {
        PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Checked again inside the callback so the download starts only when access is
                // actually held.
                if (hasStoragePermission()) {
                    // Show message that file is downloading
                    Toast.makeText(MyApplication.getAppContext(), R.string.Datei_wird_heruntergeladen___, Toast.LENGTH_LONG).show();

                    // Start DownloadNotification service for showing "done" notification
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // The returned id lets DownloadNotificationService find this download among
                    // completion broadcasts.
                    long enqueue = downloadManager.enqueue(getDownloadFragment().createDownloadRequest(layoutOptions));
                    Intent startService = new Intent(DownloadPdfActivity.this, DownloadNotificationService.class);
                    startService.putExtra("ENQUEUE", enqueue);
                    // Passed as a resource id, which the service turns into the notification
                    // title.
                    startService.putExtra("MESSAGE_ID", R.string.Tour_PDF_heruntergeladen);
                    // A non-null MIME type makes the notification open the PDF itself instead of
                    // the downloads list.
                    startService.putExtra("MIMETYPE", "application/pdf");
                    startService(startService);

                    // The service outlives the activity and reports the download's outcome.
                    finish();
                }
            }
        };

        requestPermission(PermissionManager.PermissionType.EXTERNAL_STORAGE, callback);
    }

    @Override
    public void onCancelClicked() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps options chosen in the picker across recreation, since onCreate does not rebuild
        // them then.
        outState.putParcelable("pdf_layout_options", layoutOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        layoutOptions = savedInstanceState.getParcelable("pdf_layout_options");
    }

    private PdfDownloadFragment getDownloadFragment() {
        return findFragment(PdfDownloadFragment.class);
    }

}
