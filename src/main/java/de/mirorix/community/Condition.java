package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

/**
 * Parcelable form of a condition report, so it can travel in fragment arguments, intents and saved
 * instance state.
 */
public class Condition implements Parcelable {

	/**
	 * Used as the bundle key when a condition is handed to the new-condition fragment.
	 */
	public static String KEY_CONDITION = "condition";

	private String title;
	private GeoAddress address;
	private String description;
	private String contact;
	private String info;
	private String remarks;
	private long    timestamp;
	private String  relatedObject;
	private ImageList images;


	/**
	 * Creates a new condition.
	 */
	public Condition() {
		this.title = "";
		this.description = "";
		this.contact = "";
		this.info = "";
		this.remarks = "";
		this.timestamp = 0L;
		this.relatedObject = "";
		this.images = new ImageList();
	}

	/**
	 * Creates a new condition
	 * initiated with details from the passed parcel.
	 *
	 * @param in parcel with community condition details.
	 */
	private Condition(Parcel in) {
		title = in.readString();
		address = in.readParcelable(GeoAddress.class.getClassLoader());
		description = in.readString();
		contact = in.readString();
		info = in.readString();
		remarks = in.readString();
		// A timestamp of 0 counts as "no timestamp" in hasTimestamp.
		timestamp = in.readLong();
		relatedObject = in.readString();
		images = in.readParcelable(ImageList.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeParcelable(address, 0);
		dest.writeString(description);
		dest.writeString(contact);
		dest.writeString(info);
		dest.writeString(remarks);
		dest.writeLong(timestamp);
		dest.writeString(relatedObject);
		dest.writeParcelable(images, 0);
	}

	/**
	 * A Parcelable Creator implementation.
	 */
	public static final Parcelable.Creator<Condition> CREATOR
			= new Parcelable.Creator<Condition>() {

		@Override
		public Condition createFromParcel(Parcel in) {
			return new Condition(in);
		}

		@Override
		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};

	public boolean hasTitle() {
		return this.title != null && StringUtils.isNotEmpty(this.title);
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		// Only the title is trimmed, so a blank title becomes empty and hasTitle returns false;
		// null is kept as null.
		this.title = title != null ? title.trim() : null;
	}

	public boolean hasAddress() {
		// Non-null alone is not enough: an address counts only when GeoAddress reports itself
		// valid.
		return this.address != null && this.address.isValid();
	}

	public GeoAddress getAddress() {
		return this.address;
	}

	public void setAddress(GeoAddress address) {
		this.address = address;
	}

	public boolean hasDescription() {
		return this.description != null && StringUtils.isNotEmpty(this.description);
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean hasContact() {
		return this.contact != null && StringUtils.isNotEmpty(this.contact);
	}

	public String getContact() {
		return this.contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public boolean hasInfo() {
		return this.info != null && StringUtils.isNotEmpty(this.info);
	}

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean hasRemarks() {
		return this.remarks != null && StringUtils.isNotEmpty(this.remarks);
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public boolean hasTimestamp() {
		return this.timestamp > 0;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getRelatedObject() {
		return this.relatedObject;
	}

	/**
	 * Label and timestamp are set together, so the text shown and the time sent always come from
	 * the same choice.
	 */
	public void setRelatedObject(String relatedObject, long timestamp) {
		this.relatedObject = relatedObject;
		this.timestamp = timestamp;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		// A null image list counts as zero images rather than throwing.
		return images != null ? images.size() : 0;
	}

	/**
	 * Unlike getImageCount, this does not guard against a null image list.
	 */
	public Image getImage(int index) {
		return images.getImage(index);
	}

	public ImageList getImages() {
		return images;
	}

	public void setImages(ImageList images) {
		this.images = images;
	}
}
