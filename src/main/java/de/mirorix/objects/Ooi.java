/*
 * Base record of an object of interest with an id and a type, which can be passed inside an
 * Android Parcel. The Parcel constructor and writeToParcel must keep the same order, id then type
 * name. A null type is written as null and read back as UNKNOWN through OoiType.getByName.
 * createNewId and isLocalId produce and recognise ids made on the device.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

/**
 * An object of interest: the id and type every tour, POI and own track shares. Ids made on the
 * device are millisecond timestamps (13 digits and more); server ids are shorter.
 */
@OAModel
public class Ooi implements Parcelable {

  /**
   * The last id handed out by createNewId, shared by all instances and guarded by the class lock
   * of the synchronized method.
   */
  private static long lastId;

  private String id;
  private OoiType type;

  public Ooi() {
  }

  public Ooi(String id, OoiType type) {
    this.id = id;
    this.type = type;
  }

  protected Ooi(Parcel in) {
    id = in.readString();
    type = OoiType.getByName(in.readString());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeString(type != null ? type.name() : null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Ooi> CREATOR = new Parcelable.Creator<Ooi>() {
    public Ooi createFromParcel(Parcel in) {
      return new Ooi(in);
    }

    public Ooi[] newArray(int size) {
      return new Ooi[size];
    }
  };

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public OoiType getType() {
    return type;
  }

  public void setType(OoiType type) {
    this.type = type;
  }

  public boolean is(OoiType type) {
    // Identity comparison is enough for enum constants; a null type matches only a null argument.
    return this.type == type;
  }

  public String getFilename(String lang) {
    // Builds a per-language file name; for example, lang de and id 42 give ooi-de-42.json.
    return "ooi-" + lang + "-" + id + ".json";
  }

  public static synchronized String createNewId() {
    // Takes the larger of the last id plus one and the current time, so two calls in one
    // millisecond still differ: if the last id is 1000 and the clock reads 1000, the result is
    // 1001.
    lastId = Math.max(lastId + 1, System.currentTimeMillis());
    return Long.toString(lastId);
  }

  public static boolean isLocalId(String id) {
    // A null id or one with any non-digit character fails; a six-digit number fails on length.
    return id != null && id.length() >= 13 && id.matches("\\d+");
  }
}
