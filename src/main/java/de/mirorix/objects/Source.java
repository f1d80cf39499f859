/*
 * Describes a content source by id, name and url, with optional favicon and logo parts; only the
 * name can be changed through this class. The nested Logo carries an id and a flag read through
 * isLogo.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Source {

  private String id;
  private String name;
  private String url;
  private Favicon favicon;
  private Logo logo;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  public Favicon getFavicon() {
    return favicon;
  }

  public Logo getLogo() {
    return logo;
  }

  @OAModel
  public static class Logo {

    private String id;
    private boolean logo;

    public String getId() {
      return id;
    }

    public boolean isLogo() {
      return logo;
    }
  }
}
