/*
 * Holds a watch app's id, name and version and parcels them in that order.
 */
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Garmin Connect IQ SDK's watch app reference (device SDK, not served).
 */
public class IQApp implements Parcelable {

    private final String applicationId;
    private final String displayName;
    private final int version;

    public IQApp(String applicationId, String displayName, int version) {
        this.applicationId = applicationId;
        this.displayName = displayName;
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(applicationId);
        out.writeString(displayName);
        out.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IQApp> CREATOR = new Creator<IQApp>() {
        public IQApp createFromParcel(Parcel in) {
            return new IQApp(in.readString(), in.readString(), in.readInt());
        }

        public IQApp[] newArray(int size) {
            return new IQApp[size];
        }
    };
}
