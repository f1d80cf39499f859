package de.mirorix.images;

import de.mirorix.application.AppConfig;

/**
 * The image server's URL of a named icon, e.g. "hut" gives ".../icon/hut.png".
 */
public class IconUrl {

    private final String iconName;

    public IconUrl(String iconName) {
        this.iconName = iconName;
    }

    public String getUrl() {
        // ".png" is added only when missing, so "hut" and "hut.png" give the same URL.
        String file = iconName.endsWith(".png") ? iconName : iconName + ".png";
        return AppConfig.getBaseUrl() + "icon/" + file;
    }
}
