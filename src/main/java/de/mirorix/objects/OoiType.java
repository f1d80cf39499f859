/*
 * Lists the object kinds with the lower-case names Gson reads and writes for them in JSON;
 * getByName maps a name back to a constant.
 */
package de.mirorix.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Frontend type of an object as the server names it in lower case.
 */
public enum OoiType {
  @SerializedName("tour") TOUR,
  @SerializedName("poi") POI,
  @SerializedName("skiresort") SKIRESORT,
  @SerializedName("hut") HUT,
  @SerializedName("offer") OFFER,
  @SerializedName("event") EVENT,
  @SerializedName("planned") PLANNED,
  @SerializedName("track") TRACK,
  @SerializedName("condition") CONDITION,
  @SerializedName("comment") COMMENT,
  @SerializedName("geogame") GEOGAME,
  @SerializedName("unknown") UNKNOWN;

  public static OoiType getByName(String name) {
    for (OoiType type : values()) {
      // Compares with the constant name, ignoring case, so Poi gives POI; null or an unmatched
      // name falls through to UNKNOWN, never null.
      if (type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
