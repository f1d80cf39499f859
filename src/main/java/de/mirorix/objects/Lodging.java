/*
 * Read-only lodging data with optional property groups and classifications.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Lodging {

  private String location;

  private int starCategory;

  private String priceText;

  private Property properties;

  private ArrayList<Classification> classification;

  public String getLocation() {
    return location;
  }

  public int getStarCategory() {
    return starCategory;
  }

  public String getPriceText() {
    return priceText;
  }

  public ArrayList<Property> getProperties() {
    // Returns null when absent, unlike getClassifications, which falls back to an empty list.
    return properties != null ? properties.getProperties() : null;
  }

  public ArrayList<Classification> getClassifications() {
    return classification != null ? classification : new ArrayList<Classification>();
  }

  @OAModel
  public class Classification {

    private String title;

    private Property properties;

    public String getTitle() {
      // A missing title becomes an empty string, so callers get no null.
      return title != null ? title : "";
    }

    public ArrayList<Property> getProperties() {
      return properties != null ? properties.getProperties() : null;
    }
  }
}
