/*
 * A Parcelable snapshot of a tour's id, sport type and way options, created only through fromTour
 * or from a parcel. The travel mode is written as its enum name and read back with valueOf, while
 * the way options are nested as a Parcelable. The reads in the parcel constructor follow the same
 * order as the writes.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.routing.SportType;

/**
 * Small bundle holding the routing information of a tour: its id, the travel mode and the way
 * options.
 */
public class RoutingBundle implements Parcelable {
  private String     tourId;
  private SportType travelMode;
  private WayOptions wayOptions;

  private RoutingBundle() {
  }

  private RoutingBundle(Parcel parcel) {
    this.tourId = parcel.readString();
    this.travelMode = SportType.valueOf(parcel.readString());
    this.wayOptions = parcel.readParcelable(WayOptions.class.getClassLoader());
  }

  public static RoutingBundle fromTour(Tour tour) {
    RoutingBundle routingBundle = new RoutingBundle();
    routingBundle.tourId = tour.getTourId();
    routingBundle.travelMode = tour.getSportType();
    routingBundle.wayOptions = tour.getWayOptions();
    return routingBundle;
  }

  // ////// Parcelable //////

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.tourId);
    // travelMode must be non-null here, since name() is called on it.
    dest.writeString(this.travelMode.name());
    dest.writeParcelable(this.wayOptions, 0);
  }

  public static final Parcelable.Creator<RoutingBundle> CREATOR = new Parcelable.Creator<RoutingBundle>() {

    public RoutingBundle createFromParcel(Parcel in) {
      return new RoutingBundle(in);
    }

    public RoutingBundle[] newArray(int size) {
      return new RoutingBundle[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  // ////// Getters //////

  public String getTourId() {
    return this.tourId;
  }

  public SportType getTravelMode() {
    return this.travelMode;
  }

  public WayOptions getWayOptions() {
    return this.wayOptions;
  }

  /**
   * True only when way options exist and describe a round tour.
   */
  public boolean hasWayOptionsEnabled() {
    return (this.wayOptions != null && getWayOptions().isRoundTour());
  }
}
