package de.mirorix.api;

import de.mirorix.objects.BasketType;

/**
 * A named list of saved objects; its ids are kept in the id set of the same id.
 */
public class Basket {

  private String id;
  private String title;

  public Basket(String id, String title) {
    this.id = id;
    this.title = title;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public boolean containsType(BasketType type) {
    return type.getId().equals(id);
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash go by id alone, titles are ignored; a basket with a null id equals no
    // basket.
    return o instanceof Basket && id != null && id.equals(((Basket) o).id);
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }
}
