/*
 * A tree node with an id, text, tag and icon name and a child list of the same type, which can be
 * sent through an Android Parcel and searched. writeToParcel and the Parcel constructor keep one
 * field order, and the children are written and read recursively through CREATOR. findById and
 * findByTag walk the tree depth first and return the first match in child order, never the node
 * they are called on.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * A platform property (activity, tag, difficulty, qualification, licence) with its children.
 */
@OAModel
public class Property implements Parcelable {

  private int id;
  private String text;
  private String tag;
  private String iconName;
  private ArrayList<Property> property;

  public Property() {
  }

  public Property(ArrayList<Property> children) {
    this.property = children;
  }

  private Property(Parcel in) {
    id = in.readInt();
    text = in.readString();
    tag = in.readString();
    iconName = in.readString();
    // Reads the children with the same CREATOR, recursing down the tree; this must stay last to
    // match writeTypedList in writeToParcel.
    property = in.createTypedArrayList(CREATOR);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(id);
    out.writeString(text);
    out.writeString(tag);
    out.writeString(iconName);
    // Written last; a null child list is written so that reading it back gives null.
    out.writeTypedList(property);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
    public Property createFromParcel(Parcel in) {
      return new Property(in);
    }

    public Property[] newArray(int size) {
      return new Property[size];
    }
  };

  public int getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public String getTag() {
    return tag;
  }

  public String getIconName() {
    return iconName;
  }

  public ArrayList<Property> getProperties() {
    // With no children set, each call returns a new empty list, so children added to it are not
    // kept.
    return property != null ? property : new ArrayList<Property>();
  }

  public boolean hasProperties() {
    return property != null && !property.isEmpty();
  }

  /**
   * Depth-first search of the children; null when no descendant has the id.
   */
  public Property findById(int id) {
    for (Property child : getProperties()) {
      // A child is checked before its subtree: if child A holds a descendant with id 5 and a later
      // child B has id 5, A's descendant is returned and B is never reached.
      if (child.id == id) {
        return child;
      }
      Property found = child.findById(id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public Property findByTag(String tag) {
    for (Property child : getProperties()) {
      // A null tag matches nothing, but the search still visits every node before returning null.
      if (tag != null && tag.equals(child.tag)) {
        return child;
      }
      Property found = child.findByTag(tag);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
