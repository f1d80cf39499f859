/*
 * Holds a user's comment on one object (a rating, a text and images) and can pass itself through a
 * Parcel between screens. A new instance starts with rating 0, empty strings and an empty image
 * list, so isComplete stays false until a related object id and some content are set.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

public class Comment implements Parcelable {

	private int rating;
	private String description;
	private String relatedObjectId;
	private ImageList images;

	public Comment() {
		rating = 0;
		description = "";
		relatedObjectId = "";
		images = new ImageList();
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one order without the
	 * other mixes up the fields.
	 */
	private Comment(Parcel in) {
		rating = in.readInt();
		description = in.readString();
		relatedObjectId = in.readString();
		images = in.readParcelable(ImageList.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(rating);
		out.writeString(description);
		out.writeString(relatedObjectId);
		out.writeParcelable(images, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Creator<Comment>() {

		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

	};

	/**
	 * The related object is mandatory; besides it, at least one of description, a positive rating or
	 * an image is needed.
	 */
	public boolean isComplete() {
		// Example: related id "42" with description "   " and rating 0 is incomplete, because the
		// description was trimmed to empty. Setting rating 3 makes it complete.
		return hasRelatedObjectId() && (hasDescription() || hasRating() || hasImages());
	}

	/**
	 * Zero and negative ratings both count as no rating.
	 */
	public boolean hasRating() {
		return rating > 0;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int newRating) {
		rating = newRating;
	}

	public boolean hasDescription() {
		return description != null && !description.equals("");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		// Descriptions are stored trimmed, so a description of only spaces counts as missing.
		description = newDescription != null ? newDescription.trim() : null;
	}

	public boolean hasRelatedObjectId() {
		return relatedObjectId != null && !relatedObjectId.equals("");
	}

	public String getRelatedObjectId() {
		return relatedObjectId;
	}

	public void setRelatedObjectId(String relatedObjectId) {
		this.relatedObjectId = relatedObjectId;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		return images != null ? images.size() : 0;
	}

	/**
	 * Assumes an image list is set and index is below getImageCount().
	 */
	public Image getImage(int index) {
		return images.getImage(index);
	}

	public void setImages(ImageList userImages) {
		images = userImages;
	}

}
