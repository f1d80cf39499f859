/*
 * Bundles one selected tour activity with the activity tree it was picked from and the optional
 * property and difficulty trees loaded for it, so the whole set can be passed between Android
 * components as a single Parcelable. Instances are built directly or restored through CREATOR,
 * which reads the fields back in the exact order writeToParcel wrote them.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.Property;

public class ActivityData implements Parcelable {

    private TourActivityTree tree;
    private TourActivity activity;
    private Property properties;
    private Property difficulties;

    public ActivityData(TourActivityTree tree, TourActivity activity, Property properties, Property difficulties) {
        this.tree = tree;
        this.activity = activity;
        this.properties = properties;
        this.difficulties = difficulties;
    }

    public ActivityData(TourActivityTree tree, TourActivity activity) {
        // The two-argument form leaves both property trees null, so callers of getProperties and
        // getDifficulties must handle null.
        this(tree, activity, null, null);
    }

    /**
     * Read order must mirror writeToParcel: tree, activity, properties, difficulties; swapping any
     * two would put a parcel entry into the wrong field.
     */
    private ActivityData(Parcel in) {
        tree = in.readParcelable(TourActivityTree.class.getClassLoader());
        activity = in.readParcelable(TourActivity.class.getClassLoader());
        properties = in.readParcelable(Property.class.getClassLoader());
        difficulties = in.readParcelable(Property.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(tree, 0);
        out.writeParcelable(activity, 0);
        out.writeParcelable(properties, 0);
        out.writeParcelable(difficulties, 0);
    }

    public static final Parcelable.Creator<ActivityData> CREATOR = new Parcelable.Creator<ActivityData>() {
        public ActivityData createFromParcel(Parcel in) {
            return new ActivityData(in);
        }

        public ActivityData[] newArray(int size) {
            return new ActivityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public TourActivityTree getTree() {
        return tree;
    }

    public TourActivity getActivity() {
        return activity;
    }

    /**
     * Returns the activity code such as "5143", not the display text from getName; throws
     * NullPointerException when activity is null.
     */
    public String getActivityName() {
        return activity.getCode();
    }

    public Property getProperties() {
        return properties;
    }

    public Property getDifficulties() {
        return difficulties;
    }
}
