/*
 * A list of images with filters for gallery use, plus image and license types. Images can be built
 * from bundle images or GPX images, each with its own author and source metadata.
 */
package de.mirorix.objects;

import com.google.gson.annotations.SerializedName;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Images {

  public void add(Image image) {
    this.image.add(image);
  }

  /**
   * Adds in the given list's order; duplicates are kept.
   */
  public void addAll(ArrayList<Image> images) {
    this.image.addAll(images);
  }

  public boolean hasImages() {
    return image != null && !image.isEmpty();
  }

  public ArrayList<Image> getImages() {
    // Returns the live list when present, so changes to it affect this object; otherwise a fresh
    // empty list that is not stored.
    return image != null ? image : new ArrayList<Image>();
  }

  public ArrayList<Image> getGalleryImages() {
    ArrayList<Image> images = new ArrayList<Image>();
    if (hasImages()) {
      for (Image image : this.image) {
        // Images without an id are left out as well as non-gallery ones.
        if (image.getId() != null && image.isGalleryImage()) {
          images.add(image);
        }
      }
    }
    return images;
  }

  private final ArrayList<Image> image = new ArrayList<Image>();

  @OAModel
  public static class Image {

    public Image(de.mirorix.bundles.Image image) {
      // Falls back to the URI string as id when the bundle image has none.
      id = image.hasId() ? image.getId() : image.getUriString();
      title = image.getTitle();
      gallery = true;

      license = image.getLicense();

      // meta
      Meta meta = new Meta();
      meta.setAuthorName(image.getAuthorName());
      meta.setSourceName(image.getSourceName());
      this.meta = meta;
    }

    public Image(GPXImage image) {
      id = image.getId();
      title = image.getTitle();
      gallery = true;
      geometry = image.getGeometry();
      altitude = image.getAltitude();

      // meta
      Meta meta = new Meta();
      // GPX images take author and source from the app settings, not from the image itself.
      meta.setAuthorName(AppSettings.getInstance().getAuthorName());
      meta.setSourceName(AppSettings.getInstance().getSourceName());
      this.meta = meta;
    }

    private String id;
    private String title;
    private boolean gallery;
    private License license;
    private Meta meta;
    private String geometry;
    /**
     * Stays 0 for bundle images, so hasAltitude() is false for them.
     */
    private double altitude;// only used for GPXImages

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public String getAuthorName() {
      return meta != null ? meta.getAuthor() : null;
    }

    public String getSourceName() {
      return meta != null ? meta.getSourceName() : null;
    }

    public Meta getMeta() {
      return meta;
    }

    public boolean isGalleryImage() {
      return gallery;
    }

    public String getDescription() {
      Meta meta = getMeta();
      String source = meta != null ? meta.getSourceName() : null;
      String author = meta != null ? meta.getAuthor() : null;
      String license = this.license != null ? this.license.getShort() : null;
      // Any of the four parts may be null; formatCaption receives them in title, author, license,
      // source order.
      return de.mirorix.bundles.Image.formatCaption(getTitle(), author, license, source);
    }

    public boolean hasGeometry() {
      return StringUtils.hasText(geometry);
    }

    public String getGeometry() {
      return geometry;
    }

    public boolean hasAltitude() {
      // Zero and negative altitudes both count as missing.
      return altitude > 0;
    }

    public double getAltitude() {
      return altitude;
    }

    public License getLicense() {
      return license;
    }
  }

  @OAModel
  public static class License {
    private String id;

    /**
     * Gson maps the JSON key "short" onto this field, since short is a Java keyword.
     */
    @SerializedName("short")
    private String text;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getShort() {
      return text;
    }

    public void setShort(String value) {
      this.text = value;
    }
  }
}
