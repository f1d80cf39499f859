/*
 * A Parcelable pair of an element name and an ElementType, where the type's value is the HTML
 * attribute the element carries: "checked" for BOOL and "value" for STRING. The type is parcelled
 * by its constant name and rebuilt with valueOf.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class HtmlElement implements Parcelable {

	private String name;
	private ElementType type;
	
	/**
	 * 
	 * Elements that can have the html attributes:
	 *  - checked
	 *  - value
	 */
	public HtmlElement( String name, ElementType type ) {
		this.name = name;
		this.type = type;
	}
	
	public static final Parcelable.Creator<HtmlElement> CREATOR = new Parcelable.Creator<HtmlElement>() {
        public HtmlElement createFromParcel(Parcel in) {
            return new HtmlElement(in);
        }

        public HtmlElement[] newArray(int size) {
            return new HtmlElement[size];
        }
	};
	
	private HtmlElement(Parcel in) {
		this.name = in.readString();
		// valueOf throws IllegalArgumentException for a name that is not a constant of
		// ElementType.
		this.type = ElementType.valueOf(in.readString());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		// type must be non-null here, since name() is called on it.
		dest.writeString(this.type.name());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}
	
	public ElementType getType() {
		return type;
	}
	
	public enum ElementType
	{
		BOOL("checked"),
		STRING("value");
		
		private String value;
		
		private ElementType( String value ) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}	
	}

}
