/*
 * Loads the cached baskets in the background and reports them through a Callback in two stages:
 * the filtered basket list first, then one item array per basket. Baskets holding an excluded type
 * are dropped, and items already loaded for an earlier basket are reused rather than fetched
 * again. setIncludeCurrent and addExcludedTypes must be called before the task runs, since
 * doInBackground reads both fields.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.framework.BackgroundTask;

import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasketLoader extends BackgroundTask<Void, Object, Void> {

  private Context context;
  private Callback callback;
  private boolean includeCurrent;
  private Set<BasketType> excludedTypes;


  public BasketLoader(Context context, Callback callback) {
    this.context = context;
    this.callback = callback;
    includeCurrent = false;
    excludedTypes = new HashSet<>();
  }

  public void setIncludeCurrent(boolean includeCurrent) {
    this.includeCurrent = includeCurrent;
  }

  public void addExcludedTypes(BasketType... types) {
    if (types != null && types.length > 0) {
      Collections.addAll(excludedTypes, types);
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    ApiCache cache = ApiFactory.getCache(context);
    DataClient client = DataClient.getInstance(context);

    List<Basket> baskets = cache.getBaskets();

    if (baskets != null && !excludedTypes.isEmpty()) {
      Iterator<Basket> iterator = baskets.iterator();
      while (iterator.hasNext()) {
        Basket b = iterator.next();
        // Breaking after the first match keeps iterator.remove from being called twice for one
        // basket, which would throw.
        for (BasketType type : excludedTypes) {
          if (b.containsType(type)) {
            iterator.remove();
            break;
          }
        }
      }
    }

    Basket currentBasket;
    Map<Basket, Set<String>> selections;

    if (isCancelled() || baskets == null || baskets.size() == 0) {
      return null;
    }

    // publish the baskets before loading their items
    publishProgress(1, baskets.toArray(new Basket[baskets.size()]));

    currentBasket = cache.getCurrentBasket();
    if (includeCurrent) {
      baskets.add(currentBasket);
    }

    selections = cache.getSelections(baskets);

    Basket basket;
    Set<DetailedTourOrPoi> pois, loaded, old;
    Set<String> ids;
    old = new HashSet<>();
    pois = new HashSet<>();
    // Removes the first occurrence of the current basket whether or not includeCurrent appended
    // it, so its selection is used only to mark items.
    baskets.remove(currentBasket);

    for (int i = 0; !isCancelled() && i < baskets.size(); i++) {
      basket = baskets.get(i);

      // reuse items already loaded for a previous basket instead of loading them again
      ids = selections.get(basket);
      // Example: for baskets A {a,b} then B {b,c}, B finds b in pois, drops it from its id set and
      // keeps it in old, so only c is loaded and B is published with c and b.
      for (DetailedTourOrPoi oldpoi : pois) {
        if (ids.contains(oldpoi.getId())) {
          ids.remove(oldpoi.getId());
          old.add(oldpoi);
        }
      }

      loaded = client.loadPois(ids, false);
      if (includeCurrent) {
        ids = selections.get(currentBasket);
        if (ids != null && !ids.isEmpty()) {
          for (DetailedTourOrPoi poi : loaded) {
            poi.setSelected(ids.contains(poi.getId()));
          }
        }
      }

      pois.addAll(loaded);
      // old is merged only after pois is extended, then cleared, so reused items appear only in
      // this basket's result.
      loaded.addAll(old);
      old.clear();
      publishProgress(2, basket, loaded.toArray(new DetailedTourOrPoi[loaded.size()]));
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(Object... progress) {
    if (progress != null && progress.length >= 2) {
      // Tag 1 carries the basket array; tag 2 carries a basket and its item array.
      int run = (Integer) progress[0];

      switch (run) {
        case 1:
          Basket[] baskets = (Basket[]) progress[1];
          callback.onBasketsLoaded(baskets);
          break;

        case 2:
          Basket basket = (Basket) progress[1];
          DetailedTourOrPoi[] items = (DetailedTourOrPoi[]) progress[2];
          callback.onPoisLoaded(basket, items);
          break;
      }
    }
  }

  @Override
  protected void onPostExecute(Void result) {
    if (callback != null) {
      callback.onLoadFinished();
    }
  }


  /**
   * When baskets exist, onBasketsLoaded comes once before any onPoisLoaded, which then follows
   * once per remaining basket in list order.
   */
  public interface Callback {
    public void onPoisLoaded(Basket basket, DetailedTourOrPoi[] result);

    public void onBasketsLoaded(Basket[] result);

    public void onLoadFinished();
  }

}
