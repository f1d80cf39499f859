package de.mirorix.objects;

/**
 * The category trees of the platform; the key names the tree's cache file.
 */
public enum TreeType {
  POI("poitree"),
  HUT("hutstree"),
  OFFER("offerstree"),
  TOUR("tourtree"),
  SKIRESORT("skiresortstree"),
  EVENT("eventtree"),
  CONDITION("conditiontree"),
  TOPTIP("toptiptree");

  private final String treeKey;

  TreeType(String treeKey) {
    this.treeKey = treeKey;
  }

  public String getTreeKey() {
    return treeKey;
  }

  /**
   * Matches the constant name ignoring case, not the tree key. An unknown or null name gives null.
   */
  public static TreeType getByName(String name) {
    for (TreeType type : values()) {
      if (type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return null;
  }
}
