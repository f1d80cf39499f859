/*
 * Wraps the top-level categories of a tree; getCategory never returns null, and hasContent is true
 * only for a non-empty list.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class CatTree {

  private ArrayList<Category> category;

  public ArrayList<Category> getCategory() {
    return category != null ? category : new ArrayList<Category>();
  }

  public boolean hasContent() {
    return category != null && !category.isEmpty();
  }
}
