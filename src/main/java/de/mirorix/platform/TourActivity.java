/*
 * Describes one selectable tour activity: its code, a display name taken either from a string
 * resource or from a plain string, an icon name, a speed definition, the routing network, the
 * route type and an optional source Category. The constructors chain into each other, so network
 * starts as Outdoor and route type as WayNetwork, and each longer form only overrides what it
 * adds. Instances travel between components as Parcelables, with the enums written by name and
 * read back with valueOf.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.Category;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.RouteType;
import de.mirorix.routing.SportType;

public class TourActivity implements Parcelable {

    private String code;
    private int nameResId;
    private String name;
    private String iconName;
    private SpeedDefinition speedDefinition;
    private Category category;
    private SportType network;
    private RouteType routingType;

    public TourActivity(String code, int nameResId, String iconName,
                        SpeedDefinition speedDefinition) {
        this.code = code;
        this.nameResId = nameResId;
        this.iconName = iconName;
        this.speedDefinition = speedDefinition;
        this.network = SportType.Outdoor;
        this.routingType = RouteType.WayNetwork;
    }

    public TourActivity(String code, int nameResId, String iconName,
                        SpeedDefinition speedDefinition, SportType network) {
        this(code, nameResId, iconName, speedDefinition);
        this.network = network;
    }

    public TourActivity(String code, int nameResId, String iconName,
                        SpeedDefinition speedDefinition, SportType network,
                        RouteType routingType) {
        this(code, nameResId, iconName, speedDefinition, network);
        this.routingType = routingType;
    }

    /**
     * Name, icon and speed are taken from the category, and the category itself is kept so
     * getCategory can return it; the other constructors leave it null.
     */
    public TourActivity(String code, Category category, SportType network,
                        RouteType routingType) {
        this(code, category.getName(), category.getIconName(), category.getSpeedDefinition(), network,
                routingType);
        this.category = category;
    }

    private TourActivity(String code, String name, String iconName,
                         SpeedDefinition speedDefinition) {
        // Passing 0 as the resource id makes getName return the plain name field instead of a
        // resource string.
        this(code, 0, iconName, speedDefinition);
        this.name = name;
    }

    private TourActivity(String code, String name, String iconName,
                         SpeedDefinition speedDefinition, SportType network) {
        this(code, name, iconName, speedDefinition);
        this.network = network;
    }

    private TourActivity(String code, String name, String iconName,
                         SpeedDefinition speedDefinition, SportType network,
                         RouteType routingType) {
        this(code, name, iconName, speedDefinition, network);
        this.routingType = routingType;
    }

    /**
     * Field order must match writeToParcel exactly. Network and route type come back through
     * valueOf, so a name that is not a constant of the enum throws IllegalArgumentException.
     */
    private TourActivity(Parcel in) {
        code = in.readString();
        nameResId = in.readInt();
        name = in.readString();
        iconName = in.readString();
        speedDefinition = in.readParcelable(SpeedDefinition.class
                .getClassLoader());
        network = SportType.valueOf(in.readString());
        routingType = RouteType.valueOf(in.readString());
        category = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeInt(nameResId);
        out.writeString(name);
        out.writeString(iconName);
        out.writeParcelable(speedDefinition, 0);
        out.writeString(network.name());
        out.writeString(routingType.name());
        out.writeParcelable(category, 0);
    }

    public static final Parcelable.Creator<TourActivity> CREATOR = new Parcelable.Creator<TourActivity>() {
        public TourActivity createFromParcel(Parcel in) {
            return new TourActivity(in);
        }

        public TourActivity[] newArray(int size) {
            return new TourActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        // Any positive resource id wins over name; for example, an activity built with
        // R.string.Wandern returns that resource's text even if name were set.
        return (nameResId > 0) ? MyApplication.getAppString(nameResId) : name;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIcon() {
        // Both a null icon name and "hiking" map to "hikingTourTrail"; any other value, such as
        // "cycling", is returned unchanged, while getIconName returns the raw field.
        return (iconName == null || iconName.equals("hiking")) ?
                "hikingTourTrail" : iconName;
    }

    public Category getCategory() {
        return category;
    }

    public SpeedDefinition getSpeedDefinition() {
        return speedDefinition;
    }

    public SportType getNetwork() {
        return network;
    }

    public RouteType getRoutingType() {
        return routingType;
    }
}
