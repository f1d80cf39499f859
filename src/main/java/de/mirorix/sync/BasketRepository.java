package de.mirorix.sync;

import android.content.Context;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.AppSettings;
import de.mirorix.community.ApiEndpoints;
import de.mirorix.util.AppLog;
import de.mirorix.objects.WebBasket;
import de.mirorix.objects.WebBasketList;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server access for web baskets. Every call returns null without any request when the user is not
 * logged in, and throws SyncFailedException on an unsuccessful response.
 */
public class BasketRepository {

    private ApiEndpoints basketApi;

    public BasketRepository(Context context) {
        basketApi = new ApiEndpoints(context);
    }

    /**
     * Loads all baskets of the currently logged in user.
     *
     * @return The baskets, or null if the basket list could not be loaded. The content IDs are only set for
     * baskets with content.
     */
    public ArrayList<WebBasket> loadBaskets() throws SyncFailedException {
        // The result stays null when the list could not be loaded, which callers can tell apart
        // from an empty list.
        ArrayList<WebBasket> baskets = null;
        WebBasketList basketList = loadBasketList();
        if (basketList != null) {
            baskets = new ArrayList<>();
            for (WebBasket webBasket : basketList.getBaskets()) {
                // Entries without an id are dropped. Each remaining entry costs one extra request
                // to load its content ids.
                if (webBasket != null && StringUtils.isNotEmpty(webBasket.getId())) {
                    // load the full basket and, if not empty, merge with the basket from the list:
                    WebBasket basket = loadBasket(webBasket.getId());
                    // The list only holds basket headers. Content ids are copied from the full
                    // basket and left unset for empty baskets.
                    if (basket != null && basket.hasContent()) {
                        webBasket.setContentIds(basket.getContentIds());
                    }
                    baskets.add(webBasket);
                }
            }
            AppLog.debug(getClass(), baskets.size() + " baskets loaded");
        }
        return baskets;
    }

    /**
     * Finds a web basket with the given name and creates it if necessary.
     * <p/>
     * Creates a basket with the given items.
     *
     * @param name  The name of the basket.
     * @param items The IDs to store in the basket.
     * @return The existing or created basket.
     */
    public WebBasket findOrCreateBasket(String name, Set<String> items) throws SyncFailedException {
        WebBasket basket = null;
        WebBasketList basketList = loadBasketList();
        if (basketList != null) {
            // Matching is by title, so an existing basket is returned unchanged and the given
            // items are not added to it.
            basket = basketList.getByTitle(name);
            if (basket == null) {
                // request to create a new basket
                ApiRequest request = ApiRequest.post(basketApi.getBasketListUrl(), buildBasketJson(null, name, items));
                // create the basket
                basket = requestObject(WebBasket.class, request);
            }
        }
        return basket;
    }

    /**
     * Saves the given basket.
     *
     * @param basket The local basket to save.
     * @return The basket with its ID if the {@link LocalBasket} had {@link LocalBasket#hasRemoteId()}.
     * @throws SyncFailedException
     */
    public WebBasket saveBasket(LocalBasket basket) throws SyncFailedException {
        WebBasket savedBasket = null;
        if (basket.hasRemoteId()) {
            // creates the basket if it is new
            if (basket.isNew()) {
                String basketTitle = basket.getTitle();
                if (StringUtils.isNotEmpty(basketTitle)) {
                    savedBasket = createBasket(basket.getRemoteId(), basketTitle);
                }
            }
            // add all changes of the basket:
            String addedItemId = basket.getAddedItemId();
            if (StringUtils.isNotEmpty(addedItemId)) {
                // add added item
                WebBasket webBasket = addBasketItem(basket.getRemoteId(),
                        addedItemId);
                if (webBasket != null) {
                    savedBasket = webBasket;
                }
            }
            String removedItemId = basket.getRemovedItemId();
            if (StringUtils.isNotEmpty(removedItemId)) {
                // remove deleted item:
                WebBasket webBasket = removeBasketItem(basket.getRemoteId(),
                        removedItemId);
                if (webBasket != null) {
                    savedBasket = webBasket;
                }
            }
            if (savedBasket != null) {
                savedBasket.setId(basket.getRemoteId());
            }
        } else {
            // Name is passed as the basket id and title as the basket's title, since createBasket's
            // parameters are (basketId, name).
            savedBasket = createBasket(basket.getName(), basket.getTitle());
        }
        return savedBasket;
    }

    /**
     * Check whether the basket is synced.
     *
     * @param id The warpId for the basket.
     * @return {@code TRUE}, when the user is logged in and the request succeeded, {@code FALSE} otherwise.
     */
    public boolean isBasketSynced(String id) {
        ApiRequest request = ApiRequest.head(basketApi.getBasketUrl(id));
        boolean synced = false;
        // Logged-out users are reported as not synced without any request.
        if (AppSettings.getInstance().isLoggedIn()) {
            ApiResponse response = basketApi.execute(request);
            synced = (response != null && response.isSuccess());
        }
        return synced;
    }

    /**
     * Loads the basket with the given ID from the server.
     *
     * @param id The warp ID to load the basket for.
     * @return The loaded basket or {@code null}.
     */
    public WebBasket loadBasket(String id) throws SyncFailedException {
        return requestObject(WebBasket.class,
                ApiRequest.get(basketApi.getBasketUrl(id)));
    }

    /**
     * Creates a basket with the given ID and name.
     *
     * @param basketId The ID to give.
     * @param name     The name to give the basket.
     * @return The basket with the warpID and name set.
     * @throws SyncFailedException
     */
    public WebBasket createBasket(String basketId, String name) throws SyncFailedException {
        // create from json
        JSONObject requestBody = buildBasketJson(basketId, name, null);
        // create request with the basket json
        ApiRequest putRequest = ApiRequest.put(basketApi.getBasketUrl(basketId), requestBody);
        // send and return result after deserialization
        return requestObject(WebBasket.class, putRequest);
    }

    /**
     * Adds the given basket item to the given basket.
     *
     * @param basketWarpId  The ID of the basket to add the item to.
     * @param basketItemWarpId The warp ID to add.
     * @return The saved basket or {@code null} if something went wrong.
     * @throws SyncFailedException
     */
    public WebBasket addBasketItem(String basketWarpId, String basketItemWarpId) throws SyncFailedException {
        // create request for basket item add
        ApiRequest postRequest = ApiRequest.put(basketApi.getAddItemUrl(basketWarpId, basketItemWarpId), new JSONObject());
        // send and return result after deserialization
        return requestObject(WebBasket.class, postRequest);
    }

    /**
     * Removes the given item from the given basket.
     *
     * @param basketWarpId  The basket to remove the item from.
     * @param basketItemWarpId The warp ID to remove.
     * @return The saved basket or {@code null} if something went wrong.
     * @throws SyncFailedException
     */
    public WebBasket removeBasketItem(String basketWarpId, String basketItemWarpId) throws SyncFailedException {
        // create request for the removal URL
        ApiRequest deleteRequest = ApiRequest.get(basketApi.getRemoveItemUrl(basketWarpId, basketItemWarpId));
        // send and return result after deserialization
        return requestObject(WebBasket.class, deleteRequest);
    }

    /**
     * Loads the list of basket identifiers for the current user.
     *
     * @return The list of baskets, or {@code null} if the user is not logged in or nothing was returned.
     */
    private WebBasketList loadBasketList() throws SyncFailedException {
        return requestObject(WebBasketList.class,
                ApiRequest.get(basketApi.getBasketListUrl()));
    }

    // sends the request and deserializes the response into the given type
    private <T> T requestObject(Class<T> responseJavaType, ApiRequest request) throws SyncFailedException {
        T requestedObject = null;
        if (AppSettings.getInstance().isLoggedIn()) {
            ApiResponse response = basketApi.execute(request);
            // Unlike isBasketSynced, this does not check the response for null before use.
            if (!response.isSuccess()) {
                throw new SyncFailedException(response.getErrorMessage());
            }
            // only if there is a response body
            if (response.hasBody()) {
                // deserialize with Gson
                requestedObject = new com.google.gson.Gson().fromJson(response.getBody(),
                        responseJavaType);
            }
        }
        return requestedObject;
    }

    private static JSONObject buildBasketJson(String warpId, String name, Set<String> itemWarpIds) {
        JSONObject basket = new JSONObject();
        try {
            if (warpId != null) {
                basket.put("id", warpId);
            }
            basket.put("title", name);
            // An empty or null item set leaves out the "item" key altogether.
            if (itemWarpIds != null && itemWarpIds.size() > 0) {
                JSONArray itemArray = buildItemArray(itemWarpIds);
                basket.put("item", itemArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basket;
    }

    private static JSONArray buildItemArray(Set<String> warpEncodedIds) {
        JSONArray items = new JSONArray();
        try {
            int i = 0;
            for (String warpId : warpEncodedIds) {
                JSONObject item = new JSONObject();
                item.put("id", warpId);
                // The explicit index follows the set's iteration order, which a plain Set does not
                // define.
                items.put(i++, item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
