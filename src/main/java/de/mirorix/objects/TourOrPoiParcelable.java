/*
 * Copies the id, type, title, position and icon name of a TourOrPoi into a Parcelable so they can
 * travel in an Intent or Bundle. The type is stored by its enum name and turned back into an
 * OoiType through OoiType.getByName on read. writeToParcel and the Parcel constructor use the same
 * field order, which must stay in step.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The few fields of a tour or POI that the augmented reality view needs, as a parcel.
 */
public class TourOrPoiParcelable implements Parcelable {

  private String id;
  private String type;
  private String title;
  private double latitude;
  private double longitude;
  private String iconName;

  public TourOrPoiParcelable(TourOrPoi poi) {
    id = poi.getId();
    // A null type stays null instead of failing on name().
    type = poi.getType() != null ? poi.getType().name() : null;
    title = poi.getTitle();
    latitude = poi.getLatitude();
    longitude = poi.getLongitude();
    iconName = poi.getIconName();
  }

  /**
   * Reads in the same order that writeToParcel writes: id, type, title, latitude, longitude, icon
   * name.
   */
  private TourOrPoiParcelable(Parcel in) {
    id = in.readString();
    type = in.readString();
    title = in.readString();
    latitude = in.readDouble();
    longitude = in.readDouble();
    iconName = in.readString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeString(type);
    out.writeString(title);
    out.writeDouble(latitude);
    out.writeDouble(longitude);
    out.writeString(iconName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<TourOrPoiParcelable> CREATOR = new Parcelable.Creator<TourOrPoiParcelable>() {
    public TourOrPoiParcelable createFromParcel(Parcel in) {
      return new TourOrPoiParcelable(in);
    }

    public TourOrPoiParcelable[] newArray(int size) {
      return new TourOrPoiParcelable[size];
    }
  };

  public String getId() {
    return id;
  }

  /**
   * Resolves the stored name on each call; what a null or unknown name gives depends on
   * OoiType.getByName.
   */
  public OoiType getType() {
    return OoiType.getByName(type);
  }

  public String getTitle() {
    return title;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getIconName() {
    return iconName;
  }
}
