/*
 * One menu entry: a display name, a target url and an icon name, all read-only.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class MenuEntry {

  private String name;
  private String url;
  private String iconName;

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public String getIconName() {
    return iconName;
  }
}
