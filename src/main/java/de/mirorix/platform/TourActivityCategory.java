/*
 * Groups tour activities under a heading whose text comes either from a string resource or from a
 * plain name, and can be passed as a Parcelable together with its activity list.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class TourActivityCategory implements Parcelable {

    private int nameResId;
    private String name;
    private List<TourActivity> activities;

    public TourActivityCategory(int nameResId) {
        activities = new ArrayList<TourActivity>();
        this.nameResId = nameResId;
    }

    public TourActivityCategory(String name) {
        // Delegating with 0 sets the resource id to zero, so getName falls back to the name given
        // here.
        this(0);
        this.name = name;
    }

    private TourActivityCategory(Parcel in) {
        nameResId = in.readInt();
        name = in.readString();
        activities = new ArrayList<>();
        // The list must exist before readList, which fills it in the order writeList stored the
        // activities.
        in.readList(activities, this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(nameResId);
        out.writeString(name);
        out.writeList(activities);
    }

    public static final Parcelable.Creator<TourActivityCategory> CREATOR = new Parcelable.Creator<TourActivityCategory>() {
        public TourActivityCategory createFromParcel(Parcel in) {
            return new TourActivityCategory(in);
        }

        public TourActivityCategory[] newArray(int size) {
            return new TourActivityCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void addActivity(TourActivity activity) {
        activities.add(activity);
    }

    public String getName() {
        return (nameResId > 0) ? MyApplication.getAppString(nameResId) : name;
    }

    public List<TourActivity> getActivities() {
        // Returns the live list, not a copy, so changes made through it affect this category but
        // not a TourActivityTree it was already added to.
        return activities;
    }
}
