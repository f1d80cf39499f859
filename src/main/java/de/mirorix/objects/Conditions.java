/*
 * Wraps a list of condition entries, returned as stored without an empty-list fallback.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Conditions {

  private ArrayList<TourOrPoi> condition;

  public ArrayList<TourOrPoi> getConditions() {
    return condition;
  }
}
