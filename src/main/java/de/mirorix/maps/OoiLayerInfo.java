package de.mirorix.maps;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * The tour a screen shows as a layer over its map or recording: its id, title and geometry.
 */
public class OoiLayerInfo implements Parcelable {

    private final String id;
    private final String title;
    private final String geometry;

    public OoiLayerInfo(DetailedTourOrPoi ooi) {
        this.id = ooi.getId();
        this.title = ooi.getTitle();
        this.geometry = ooi.getGeometry();
    }

    private OoiLayerInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        geometry = in.readString();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(geometry);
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
