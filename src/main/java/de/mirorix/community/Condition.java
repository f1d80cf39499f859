/*
 * Holds one condition report (title, address, several description texts, a related object id, a
 * date label with its timestamp and images) and lets it travel through Android Parcels. The
 * no-argument constructor sets every string field to "" and the images to an empty ImageList, but
 * leaves the address null. CREATOR rebuilds an instance through the private parcel constructor,
 * which must read fields in exactly the order writeToParcel writes them. Each has* method pairs a
 * null check with a content test, so it is the guard to call before using the matching getter.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

public class Condition implements Parcelable {

	/**
	 * Key under which ConditionActivity puts a Condition into fragment argument bundles.
	 */
	public static String KEY_CONDITION = "condition";

	private String title;
	private GeoAddress address;
	private String description;
	private String riskDescription;
	private String weatherDescription;
	private String relatedObjectId;
	/**
	 * A value of 0 marks an unset date, because hasTimestamp only accepts positive values.
	 */
	private long    timestamp;
	private String  dateLabel;
	/**
	 * May become null through setImages(null); getImageCount tolerates that, but getImage needs a
	 * non-null list.
	 */
	private ImageList images;


	/**
	 * Creates a new condition.
	 */
	public Condition() {
		this.title = "";
		this.description = "";
		this.riskDescription = "";
		this.weatherDescription = "";
		this.relatedObjectId = "";
		this.timestamp = 0L;
		this.dateLabel = "";
		this.images = new ImageList();
	}

	/**
	 * Creates a new condition
	 * initiated with details from the passed parcel.
	 *
	 * @param in parcel with community condition details.
	 */
	private Condition(Parcel in) {
		// The read order mirrors writeToParcel field by field, so reordering one side without the
		// other shifts every later value into the wrong field.
		title = in.readString();
		// The address may be null here, since the default constructor never assigns it.
		address = in.readParcelable(GeoAddress.class.getClassLoader());
		description = in.readString();
		riskDescription = in.readString();
		weatherDescription = in.readString();
		relatedObjectId = in.readString();
		timestamp = in.readLong();
		dateLabel = in.readString();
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
		dest.writeString(riskDescription);
		dest.writeString(weatherDescription);
		dest.writeString(relatedObjectId);
		dest.writeLong(timestamp);
		dest.writeString(dateLabel);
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
		// Only the title is trimmed, so "  Hut " is stored as "Hut", while null stays null; the
		// other setters store their input unchanged.
		this.title = title != null ? title.trim() : null;
	}

	public boolean hasAddress() {
		// A non-null address still counts as absent unless its own isValid check passes.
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

	public boolean hasRiskDescription() {
		return this.riskDescription != null && StringUtils.isNotEmpty(this.riskDescription);
	}

	public String getRiskDescription() {
		return this.riskDescription;
	}

	public void setRiskDescription(String riskDescription) {
		this.riskDescription = riskDescription;
	}

	public boolean hasWeatherDescription() {
		return this.weatherDescription != null && StringUtils.isNotEmpty(this.weatherDescription);
	}

	public String getWeatherDescription() {
		return this.weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public boolean hasRelatedObjectId() {
		return this.relatedObjectId != null && StringUtils.isNotEmpty(this.relatedObjectId);
	}

	public String getRelatedObjectId() {
		return this.relatedObjectId;
	}

	public void setRelatedObjectId(String relatedObjectId) {
		this.relatedObjectId = relatedObjectId;
	}

	public boolean hasTimestamp() {
		// A fresh Condition starts at 0, so this stays false until setDate receives a positive
		// timestamp.
		return this.timestamp > 0;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getDateLabel() {
		return this.dateLabel;
	}

	/**
	 * The label and the timestamp are set together, so the text shown and the stored time come
	 * from the same call.
	 */
	public void setDate(String dateLabel, long timestamp) {
		this.dateLabel = dateLabel;
		this.timestamp = timestamp;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		// Null-safe count, which also makes hasImages false for a null list.
		return images != null ? images.size() : 0;
	}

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
