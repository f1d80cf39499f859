package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.DataClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.IdList;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the user's conditions. It first stores the list of condition ids, then loads details only
 * for the ids belonging to the stored basket key.
 */
public class ConditionSync extends BasketSync {

    private DataClient basketStore;

    public ConditionSync(Context context) {
        super(context);
        this.basketStore = DataClient.getInstance(context);
    }

    /**
     * Loads the condition IDs from the server, stores them and then loads and stores the details for the
     * conditions of the stored basket key.
     *
     * @param task The sync state to use for syncing. Nothing more is done once it is cancelled.
     */
    public void syncConditions(ConditionSyncTask task) throws SyncFailedException {
        IdList conditionIdList = null;
        if (!task.isCancelled()) {
            conditionIdList = fetchConditionIds();
        }
        // Gives up when the user is logged out or no id list came back, so the stored ids are not
        // overwritten.
        if (!AppSettings.getInstance().isLoggedIn() || conditionIdList == null) {
            return;
        }
        if (task.isCancelled()) {
            return;
        }
        // store the condition IDs:
        storeIds(conditionIdList.getStringSet());
        // load the details for the stored key:
        List<DetailedTourOrPoi> warpConditionList = null;
        if (!task.isCancelled()) {
            // If cancelled here the list stays null, and storeDetailedTours then stores nothing.
            warpConditionList = fetchDetailedTours();
        }
        // store the loaded details
        storeDetailedTours(warpConditionList);
    }

    @Override
    protected BasketType getBasketType() {
        return BasketType.MYCONDITIONS;
    }

    /**
     * Returns the condition ID list for the current user.
     *
     * @return The IdList object.
     * @throws SyncFailedException
     */
    private IdList fetchConditionIds() throws SyncFailedException {
        return fetch(IdList.class, ApiRequest.get(getEndpoints().getConditionIdsUrl()));
    }

    /**
     * Loads the ID list for the stored basket key.
     *
     * @return The IdList object.
     */
    private IdList fetchIdListByKey() throws SyncFailedException {
        String basketKey = basketStore.getKey(getBasketType());

        return fetch(IdList.class, ApiRequest.get(getEndpoints().getConditionsUrl(basketKey)));
    }

    /**
     * Return the detailed conditions for the IDs of the stored basket key.
     *
     * @return The list of detailed conditions, empty if nothing was loaded.
     */
    private List<DetailedTourOrPoi> fetchDetailedTours() throws SyncFailedException {
        List<DetailedTourOrPoi> warpConditionList = new ArrayList<>();
        IdList idList = fetchIdListByKey();
        if (idList != null) {
            // update the stored key for this basket type:
            basketStore.updateKey(getBasketType());
            if (idList.hasIds()) {
                warpConditionList.addAll(basketStore.loadDetails(idList.getIdList()));
            }
        }
        return warpConditionList;
    }

    private void storeDetailedTours(List<DetailedTourOrPoi> warpConditionList) {
        if (warpConditionList != null) {
            String warpId = getSyncKey();
            // update the stored conditions with the loaded ones:
            for (DetailedTourOrPoi warp : warpConditionList) {
                // Null entries from loadDetails are skipped. Each detail is stored under the sync
                // key.
                if (warp == null) {
                    continue;
                }
                basketStore.store(warp, warpId);
            }
        }
    }

}
