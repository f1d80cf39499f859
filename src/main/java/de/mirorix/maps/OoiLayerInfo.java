/*
 * Carries an ooi's title between Android components as a Parcelable: the public constructor copies
 * the title once, writeToParcel writes it as the one string, and CREATOR rebuilds an instance
 * through the private Parcel constructor.
 */
package de.mirorix.maps;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * The tour a screen shows over its map or recording: its title.
 */
public class OoiLayerInfo implements Parcelable {

    private final String title;

    public OoiLayerInfo(DetailedTourOrPoi ooi) {
        this.title = ooi.getTitle();
    }

    /**
     * Reads the single string writeToParcel writes; any field added later must be read here in the
     * same order it is written.
     */
    private OoiLayerInfo(Parcel in) {
        title = in.readString();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OoiLayerInfo> CREATOR = new Parcelable.Creator<OoiLayerInfo>() {
        public OoiLayerInfo createFromParcel(Parcel in) {
            return new OoiLayerInfo(in);
        }

        public OoiLayerInfo[] newArray(int size) {
            return new OoiLayerInfo[size];
        }
    };
}
