/*
 * Unlike the SDK's IQDevice, this stub keeps no connection status and offers no getter for the
 * friendly name.
 */
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Garmin Connect IQ SDK's paired watch (device SDK, not served): its identifier
 * and name.
 */
public class IQDevice implements Parcelable {

    public enum Status {
        NOT_PAIRED, NOT_CONNECTED, CONNECTED, UNKNOWN
    }

    private final long deviceIdentifier;
    private final String friendlyName;

    public IQDevice(long deviceIdentifier, String friendlyName) {
        this.deviceIdentifier = deviceIdentifier;
        this.friendlyName = friendlyName;
    }

    public long getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IQDevice && ((IQDevice) o).deviceIdentifier == deviceIdentifier;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(deviceIdentifier);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(deviceIdentifier);
        out.writeString(friendlyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IQDevice> CREATOR = new Creator<IQDevice>() {
        public IQDevice createFromParcel(Parcel in) {
            return new IQDevice(in.readLong(), in.readString());
        }

        public IQDevice[] newArray(int size) {
            return new IQDevice[size];
        }
    };
}
