/*
 * Holds an activity's minimum, maximum and default speed and can be passed between Android
 * components as a Parcelable. writeToParcel writes the three floats in a fixed order that the
 * private Parcel constructor reads back in the same order, so both must change together.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

/**
 * Speeds of an activity in km/h.
 */
@OAModel
public class SpeedDefinition implements Parcelable {

  private float minimumSpeed;
  private float maximumSpeed;
  private float defaultSpeed;

  public SpeedDefinition(float minimumSpeed, float maximumSpeed, float defaultSpeed) {
    this.minimumSpeed = minimumSpeed;
    this.maximumSpeed = maximumSpeed;
    this.defaultSpeed = defaultSpeed;
  }

  private SpeedDefinition(Parcel in) {
    // Java evaluates arguments left to right, so the reads match the write order: minimum,
    // maximum, default.
    this(in.readFloat(), in.readFloat(), in.readFloat());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeFloat(minimumSpeed);
    out.writeFloat(maximumSpeed);
    out.writeFloat(defaultSpeed);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  public static final Parcelable.Creator<SpeedDefinition> CREATOR = new Parcelable.Creator<SpeedDefinition>() {
    public SpeedDefinition createFromParcel(Parcel in) {
      return new SpeedDefinition(in);
    }

    public SpeedDefinition[] newArray(int size) {
      return new SpeedDefinition[size];
    }
  };

  public float getMinimumSpeed() {
    return minimumSpeed;
  }

  public float getMaximumSpeed() {
    return maximumSpeed;
  }

  public float getDefaultSpeed() {
    return defaultSpeed;
  }
}
