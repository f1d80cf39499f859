/*
 * A category node that nests child categories and travels between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and children go through the same CREATOR. getCategory and getSpeedDefinition substitute defaults
 * for missing values. getLeaves walks the tree depth-first to collect the nodes without children.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a category tree; activities of the tour tree carry their speeds.
 */
@OAModel
public class Category implements Parcelable {

  private String id;
  private String name;
  private String iconName;
  private ArrayList<Category> category;
  private ArrayList<String> mapOverlays;
  private SpeedDefinition speedDefinition;

  private Category(Parcel in) {
    id = in.readString();
    name = in.readString();
    iconName = in.readString();
    // Children are read recursively with this class's CREATOR, matching writeTypedList below.
    category = in.createTypedArrayList(CREATOR);
    mapOverlays = in.createStringArrayList();
    speedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeString(name);
    out.writeString(iconName);
    out.writeTypedList(category);
    out.writeStringList(mapOverlays);
    // Written with flags 0 and read back with SpeedDefinition's class loader; a null definition
    // stays null after the round trip.
    out.writeParcelable(speedDefinition, 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
    public Category createFromParcel(Parcel in) {
      return new Category(in);
    }

    public Category[] newArray(int size) {
      return new Category[size];
    }
  };

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getIconName() {
    return iconName;
  }

  public ArrayList<Category> getCategory() {
    return category != null ? category : new ArrayList<Category>();
  }

  public ArrayList<String> getMapOverlays() {
    return mapOverlays;
  }

  /**
   * Categories without speeds get the walking speeds of the fallback activity.
   */
  public SpeedDefinition getSpeedDefinition() {
    // A new default instance is built on each call, so changes to it are not stored in this
    // category.
    return speedDefinition != null ? speedDefinition : new SpeedDefinition(1, 10, 4);
  }

  /**
   * For a root A with child B (a leaf) and child C (with child D), the result is B, D in tree
   * order; a category with an empty or null child list counts as a leaf.
   */
  public static List<Category> getLeaves(List<Category> categories) {
    List<Category> leaves = new ArrayList<Category>();
    for (Category c : categories) {
      if (c.getCategory().isEmpty()) {
        leaves.add(c);
      } else {
        leaves.addAll(getLeaves(c.getCategory()));
      }
    }
    return leaves;
  }
}
