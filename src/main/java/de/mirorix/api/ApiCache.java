package de.mirorix.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sync.LocalBasket;
import de.mirorix.sync.SyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The baskets of the app: the own lists (memo, planned tours, tracks) and the user's baskets
 * from the server, each an id set; changes to the memo basket wait here until the sync sends them.
 */
public class ApiCache extends DataClient {

  private static final String BASKETS = "baskets.json";
  private static final String CHANGES = "basketchanges.json";

  /**
   * Kept in memory only; it is neither written nor part of getBaskets.
   */
  private final Basket currentBasket = new Basket("current", null);

  protected ApiCache(Context context) {
    super(context);
  }

  /**
   * The own baskets first, then the ones of the server sync; a copy the caller may change.
   */
  public List<Basket> getBaskets() {
    // The three own baskets are built anew on each call, with their names from resources.
    List<Basket> baskets = new ArrayList<Basket>(Arrays.asList(
        new Basket(BasketType.MEMOS.getId(), getContext().getString(R.string.Merkzettel)),
        new Basket(BasketType.MYROUTES.getId(), getContext().getString(R.string.Meine_Touren)),
        new Basket(BasketType.MYTRACKS.getId(), getContext().getString(R.string.Meine_Tracks))));
    // No file yet gives null, and then only the own baskets are returned.
    List<Basket> stored = readFile(BASKETS, new TypeToken<ArrayList<Basket>>() {}.getType());
    if (stored != null) {
      baskets.addAll(stored);
    }
    return baskets;
  }

  /**
   * Replaces the baskets the server sync found.
   */
  public void saveBaskets(List<Basket> baskets) {
    writeFile(BASKETS, gson.toJson(baskets));
  }

  public Basket getCurrentBasket() {
    return currentBasket;
  }

  public Map<Basket, Set<String>> getSelections(List<Basket> baskets) {
    Map<Basket, Set<String>> selections = new LinkedHashMap<Basket, Set<String>>();
    for (Basket basket : baskets) {
      // A LinkedHashMap keeps the order of the given baskets.
      selections.put(basket, getSet(basket.getId()));
    }
    return selections;
  }

  public List<TourOrPoi> getBasketItems(String basketId) {
    // A new list, so the caller may change it.
    return new ArrayList<TourOrPoi>(loadPois(getSet(basketId), false));
  }

  public int[] getBasketCounts(BasketType... types) {
    int[] counts = new int[types.length];
    for (int i = 0; i < types.length; i++) {
      // The counts follow the order of the types. For example, (MEMOS, MYTRACKS) gives {memo
      // count, track count}.
      counts[i] = getSet(types[i].getId()).size();
    }
    return counts;
  }

  public void addToBasket(TourOrPoi item, BasketType type) {
    if (item instanceof DetailedTourOrPoi) {
      // The full object is stored before its id goes into the basket.
      OoiStore.save(item);
    }
    Set<String> ids = getSet(type.getId());
    // An id already in the basket changes nothing: nothing is saved and no change is queued.
    if (ids.add(item.getId())) {
      saveSet(type.getId(), ids);
      // Only memo and route additions are queued for the server, and only while logged in.
      if ((type == BasketType.MEMOS || type == BasketType.MYROUTES) && AppSettings.getInstance().isLoggedIn()) {
        List<LocalBasket> changes = getBasketChanges();
        // The whole change list is read, extended by one entry and written back.
        changes.add(new LocalBasket(null, type.getId(), type.getId(), false, item.getId(), null));
        writeFile(CHANGES, gson.toJson(changes));
        if (type == BasketType.MYROUTES) {
          // a saved tour goes to the user's routes on the server at once
          SyncManager.refresh();
        }
      }
    }
  }

  /**
   * The basket changes not sent to the server yet.
   */
  public List<LocalBasket> getBasketChanges() {
    List<LocalBasket> changes = readFile(CHANGES, new TypeToken<ArrayList<LocalBasket>>() {}.getType());
    return changes != null ? changes : new ArrayList<LocalBasket>();
  }

  public void clearBasketChanges() {
    deleteFile(CHANGES);
  }

  /**
   * The stored object, else the cached one, else the server's; null if none has it.
   */
  public DetailedTourOrPoi getDetailedTourOrPoi(String id) {
    DetailedTourOrPoi ooi = getCachedOoi(id);
    // Local ids are never asked of the server.
    if (ooi == null && !Ooi.isLocalId(id)) {
      Set<DetailedTourOrPoi> loaded = loadOois(id);
      // Only the first loaded object is used.
      ooi = loaded.isEmpty() ? null : loaded.iterator().next();
    }
    return ooi;
  }

  /**
   * The tour of the id; an unknown local id gives a new planned tour, so that the planner can
   * save a tour it has just made.
   */
  public DetailedTourOrPoi getTour(String id) {
    DetailedTourOrPoi tour = getDetailedTourOrPoi(id);
    if (tour == null && Ooi.isLocalId(id)) {
      return new DetailedTourOrPoi(id, OoiType.PLANNED);
    }
    // An object that is not a tour gives null.
    return tour != null && tour.isTour() ? tour : null;
  }

  /**
   * After a logout: drops what came from the server for the user and keeps the own baskets.
   */
  public void clear() {
    // Removes the user's server lists; memo, planned tours and tracks stay.
    for (BasketType type : new BasketType[]{BasketType.MYCOMMENTS, BasketType.MYCONDITIONS, BasketType.OWNTOURS, BasketType.OWNPURCHASES}) {
      removeSet(type.getId());
    }
    // The stored baskets must be read before their file is deleted, or their id sets could no
    // longer be found.
    List<Basket> stored = readFile(BASKETS, new TypeToken<ArrayList<Basket>>() {}.getType());
    if (stored != null) {
      for (Basket basket : stored) {
        removeSet(basket.getId());
      }
    }
    deleteFile(BASKETS);
    deleteFile(ApiManager.COMMENTS);
    clearBasketChanges();
    clearKeys();
  }
}
