/*
 * Holds an elevation profile as a data string with an id; the one-argument constructor sets only
 * the data and leaves the id null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class ElevationProfile {

  private String id;
  private String data;

  public ElevationProfile() {
  }

  public ElevationProfile(String data) {
    this.data = data;
  }

  public String getId() {
    return id;
  }

  public String getData() {
    return data;
  }
}
