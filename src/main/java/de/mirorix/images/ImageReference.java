package de.mirorix.images;

import java.util.Locale;

import de.mirorix.application.AppConfig;

/**
 * One image of the platform's image server: an icon by name, or an image id in one of its sizes.
 */
public class ImageReference {

    public enum Type {
        ICON,
        SOURCE_ICON,
        SOURCE_LOGO,
        THUMB_SQUARE,
        THUMB_SQUARE_GALLERY,
        THUMB_SKI_RESORT,
        THUMB_ELEVATION,
        FULLSCREEN
    }

    private final Type type;
    private final String id;

    public ImageReference(String iconName) {
        // An icon is named by its file name on the server.
        this(Type.ICON, iconName);
    }

    public ImageReference(Type type, String id) {
        this.type = type;
        this.id = id;
    }

    /** The download URL. */
    public String getSource() {
        if (type == Type.ICON) {
            return new IconUrl(id).getUrl();
        }
        return AppConfig.getBaseUrl() + "img/" + id + "/" + type.name().toLowerCase(Locale.US);
    }

    /** A file name that stays the same for the same image. */
    public String getFileName() {
        // Needs a non-null id. Characters other than letters, digits, ".", "_" and "-" become "_",
        // e.g. SOURCE_ICON with "a/b:1" gives "source_icon_a_b_1.png".
        return type.name().toLowerCase(Locale.US) + "_" + id.replaceAll("[^A-Za-z0-9._-]", "_") + ".png";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageReference)) {
            return false;
        }
        ImageReference other = (ImageReference) o;
        // Two null ids count as equal; hashCode gives both the same value.
        return type == other.type && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (id != null ? id.hashCode() : 0);
    }
}
