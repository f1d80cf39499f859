package de.mirorix.objects;

/**
 * The app's own id sets; any other basket id belongs to a basket the user made.
 */
public enum BasketType {
  MEMOS("merkzettel"),
  MYTOURS("mytours"),
  MYTRACKS("mytracks"),
  MYROUTES("myroutes"),
  MYCOMMENTS("mycomments"),
  MYCONDITIONS("myconditions"),
  OWNTOURS("owntours"),
  OWNPURCHASES("ownpurchases");

  private final String id;

  BasketType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * The match is exact and case-sensitive against the ids, not the enum names ("merkzettel", not
   * "MEMOS"). A null id is reported as custom.
   */
  public static boolean isCustom(String id) {
    for (BasketType type : values()) {
      if (type.id.equals(id)) {
        return false;
      }
    }
    return true;
  }
}
