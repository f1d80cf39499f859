/*
 * Lists the route types offered in the way options. Each has a numeric id used as a menu index,
 * label and icon resources, and a key sent to the routing service. ShortWay and FastWay carry a
 * separate alias, while the others reuse their key. fromId maps an id back to its constant.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.Villach.R;

/**
 * Models the available route types that determine on which ways to compute
 * routes.
 */
public enum RouteType {

    /**
     * Ids run 0–3 in declaration order, and the options screens use them as selection indices.
     */
    WayNetwork(0, R.string.Wegenetz, R.drawable.iconnav_btn_wegenetz, "network"), ShortWay(1,
            R.string.Kurze_Wege, R.drawable.iconnav_btn_kurze_wege, "shortest", "short"), FastWay(2,
            R.string.Schnelle_Wege, R.drawable.iconnav_btn_schnelle_wege, "fastest", "fast"), FlatWay(
            3, R.string.Flache_Wege, R.drawable.iconnav_btn_flache_wege, "flat");

    private int id;
    private int nameRes;
    private int iconRes;
    private String key;
    private String alias;

    RouteType(int id, int nameRes, int iconRes, String key) {
        // Without an explicit alias, the key doubles as the alias.
        this(id, nameRes, iconRes, key, key);
    }

    RouteType(int id, int nameRes, int iconRes, String key, String alias) {
        this.id = id;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.key = key;
        this.alias = alias;
    }

    /**
     * An unknown id, such as 7, falls back to WayNetwork instead of null.
     */
    public static RouteType fromId(int id) {
        for (RouteType t : RouteType.values()) {
            if (t.getId() == id) {
                return t;
            }
        }
        return RouteType.WayNetwork;
    }

    public int getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getKey() {
        return key;
    }

    public String getAlias() {
        return alias;
    }

}
