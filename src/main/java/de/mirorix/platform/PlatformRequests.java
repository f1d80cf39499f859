/*
 * Builds the relative request paths for platform data on top of the base URL from AppConfig, each
 * path carrying the requested language and a fallback flag. The flag is read from the settings
 * once in the constructor and reused by every request from this instance.
 */
package de.mirorix.platform;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppConfig;

public class PlatformRequests extends ApiClient {

    private boolean fallback;

    public PlatformRequests(Context ctx) {
        super(ctx);
        // A change to the language fallback setting after construction is not seen by this
        // instance; only a new PlatformRequests picks it up.
        this.fallback = getSettings().isLanguageFallbackEnabled();
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getPlatformBaseUrl();
    }

    public ApiRequest categoryTreeRequest(String lang) {
        // The boolean is formatted as "true" or "false"; with lang "de" and the flag on this
        // yields "category/tree/tour?categoryHandling=routing&lang=de&fallback=true".
        String url = String.format("category/tree/tour?categoryHandling=routing&lang=%s&fallback=%s", lang, fallback);
        return ApiRequest.create(url);
    }

    public ApiRequest favouredSportsRequest(String lang) {
        String url = String.format("platform/data/favouredSports?lang=%s&fallback=%s", lang, fallback);
        return ApiRequest.create(url);
    }

    public ApiRequest outdoorQualificationsRequest(String lang) {
        String url = String.format("platform/data/outdoorQualifications?lang=%s&fallback=%s", lang, fallback);
        return ApiRequest.create(url);
    }

    public ApiRequest tagsRequest(String category, String lang) {
        String url = String.format("platform/data/tags?category=%s&lang=%s&fallback=%s", category, lang, fallback);
        return ApiRequest.create(url);
    }

    public ApiRequest difficultiesRequest(String category, String lang) {
        String url = String.format("platform/data/difficulties?category=%s&lang=%s&fallback=%s", category, lang, fallback);
        return ApiRequest.create(url);
    }

    public ApiRequest imageLicensesRequest(String lang) {
        String url = String.format("platform/data/imageLicenses?lang=%s&fallback=%s", lang, fallback);
        return ApiRequest.create(url);
    }
}
