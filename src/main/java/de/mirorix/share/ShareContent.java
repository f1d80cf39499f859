package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.api.DataClient;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tools.CollectorTexts;

/**
 * Wraps the parameters handed to the Facebook share activity plus the shared object for tracking.
 */
public class ShareContent {

    /**
     * Params to be sent directly to Facebook
     */
    private Bundle params = new Bundle();

    /**
     * Tour or POI content being shared (used for tracking)
     */
    private TourOrPoi content;

    /**
     * Creates a ShareContent instance for a tour or POI
     */
    public ShareContent(Context context, DetailedTourOrPoi tourOrPoi) {

        // A link is only added for public content, so private items produce an empty parameter
        // bundle.
        if (tourOrPoi.isPublicContent()) {
            params.putString("link", DataClient.getInstance(context).getShareUrl(tourOrPoi));
        }

        content = tourOrPoi;
    }

    public ShareContent(CollectorTexts.Facebook shareableContent) {

        if (shareableContent.getText() != null) {
            params.putString("message", shareableContent.getText());
        }

        if (shareableContent.getUrl() != null) {
            params.putString("link", shareableContent.getUrl());
        }

        // Collector texts have no tour or POI, so tracking receives null content.
        content = null;
    }

    public Bundle getParams() {
        return params;
    }

    public TourOrPoi getContent() {
        return content;
    }
}
