/*
 * Miscellaneous text fields and two property groups, returned as lists.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Misc {

  private String nordicText;

  private String skiText;

  private Property infogramm;
  private Property familyClassification;

  public String getNordicText() {
    return nordicText;
  }

  public String getSkiText() {
    return skiText;
  }

  public ArrayList<Property> getInfogramm() {
    // Returns a new empty list when the group is missing or has no properties, so callers never
    // get null.
    return (infogramm != null && infogramm.hasProperties()) ? infogramm.getProperties()
        : new ArrayList<Property>();
  }

  public ArrayList<Property> getFamilyClassification() {
    return (familyClassification != null && familyClassification.hasProperties()) ? familyClassification.getProperties()
        : new ArrayList<Property>();
  }
}
