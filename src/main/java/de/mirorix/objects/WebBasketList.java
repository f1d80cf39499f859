/*
 * Wraps the server's list of baskets; getBaskets never returns null, and getByTitle returns the
 * first basket whose title equals the given one, or null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class WebBasketList {

  private ArrayList<WebBasket> basket;

  public ArrayList<WebBasket> getBaskets() {
    return basket != null ? basket : new ArrayList<WebBasket>();
  }

  public WebBasket getByTitle(String title) {
    for (WebBasket b : getBaskets()) {
      // A null title matches nothing, so the result is null.
      if (title != null && title.equals(b.getTitle())) {
        return b;
      }
    }
    return null;
  }
}
