/*
 * Wraps a list of string ids; getStringSet copies it into an insertion-ordered set without
 * duplicates, so a, b, a gives a, b.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@OAModel
public class IdList {

  private ArrayList<String> ids;

  public List<String> getIdList() {
    return ids != null ? ids : new ArrayList<String>();
  }

  public Set<String> getStringSet() {
    return new LinkedHashSet<String>(getIdList());
  }

  public boolean hasIds() {
    // False for both a missing list and an empty one.
    return ids != null && !ids.isEmpty();
  }
}
