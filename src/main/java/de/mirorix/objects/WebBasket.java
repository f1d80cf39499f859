/*
 * Holds a server basket's id, title and items, where each item carries only an object id.
 * getContentIds and setContentIds convert between the item list and a plain list of ids, so
 * callers never touch Item directly.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A basket (favourites list) as the community server keeps it.
 */
@OAModel
public class WebBasket {

  private String id;
  private String title;
  private ArrayList<Item> item;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Returns a new list on each call, in item order, and empty when no items are set; an item with
   * a null id gives a null entry.
   */
  public List<String> getContentIds() {
    List<String> ids = new ArrayList<String>();
    if (item != null) {
      for (Item i : item) {
        ids.add(i.id);
      }
    }
    return ids;
  }

  public void setContentIds(List<String> ids) {
    // Replaces all items. A null list throws NullPointerException; an empty one leaves a basket
    // that hasContent reports as empty.
    item = new ArrayList<Item>();
    for (String id : ids) {
      Item i = new Item();
      i.id = id;
      item.add(i);
    }
  }

  public boolean hasContent() {
    return item != null && !item.isEmpty();
  }

  @OAModel
  public static class Item {
    private String id;
  }
}
