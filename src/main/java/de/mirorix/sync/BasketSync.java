package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.api.ApiManager;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.AppSettings;
import de.mirorix.community.ApiEndpoints;
import de.mirorix.objects.BasketType;

import java.io.SyncFailedException;
import java.util.Set;

/**
 * Base of the syncs of one basket type: requests to the community server for the logged-in user.
 */
public abstract class BasketSync {

    private final Context context;

    public BasketSync(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected ApiEndpoints getEndpoints() {
        // A new endpoints object on each call, built on the stored context.
        return new ApiEndpoints(context);
    }

    protected abstract BasketType getBasketType();

    /**
     * The basket type's id names the id set in ApiManager.
     */
    protected String getSyncKey() {
        return getBasketType().getId();
    }

    /**
     * The answer as the type; null when logged out or the answer has no body.
     */
    protected <T> T fetch(Class<T> type, ApiRequest request) throws SyncFailedException {
        // Being logged out is not an error here: the caller gets null, not an exception.
        if (!AppSettings.getInstance().isLoggedIn()) {
            return null;
        }
        ApiResponse response = getEndpoints().execute(request);
        // A failed request fails the whole sync step.
        if (!response.isSuccess()) {
            throw new SyncFailedException(response.getErrorMessage());
        }
        try {
            return response.hasBody() ? new Gson().fromJson(response.getBody(), type) : null;
        } catch (RuntimeException e) {
            throw new SyncFailedException(e.getMessage());
        }
    }

    protected void storeIds(Set<String> ids) {
        ApiManager.getInstance(context).saveSet(getSyncKey(), ids);
    }
}
