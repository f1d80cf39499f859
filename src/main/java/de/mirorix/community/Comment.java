package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

/**
 * Comment form state kept across configuration changes through Parcelable.
 */
public class Comment implements Parcelable {

	private int rating;
	private String title;
	private String text;
	private ImageList images;

	public Comment() {
		rating = 0;
		title = "";
		text = "";
		images = new ImageList();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other corrupts restored comments.
	 */
	private Comment(Parcel in) {
		rating = in.readInt();
		title = in.readString();
		text = in.readString();
		images = in.readParcelable(ImageList.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(rating);
		out.writeString(title);
		out.writeString(text);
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
	 * Text is mandatory; besides it, at least one of title, a positive rating or an image is
	 * needed.
	 */
	public boolean isComplete() {
		return hasText() && (hasTitle() || hasRating() || hasImages());
	}

	public boolean hasRating() {
		return rating > 0;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int newRating) {
		rating = newRating;
	}

	public boolean hasTitle() {
		return title != null && !title.equals("");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		// Titles are stored trimmed, so a title of only spaces counts as missing.
		title = newTitle != null ? newTitle.trim() : null;
	}

	public boolean hasText() {
		return text != null && !text.equals("");
	}

	public String getText() {
		return text;
	}

	public void setText(String commentText) {
		text = commentText;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		return images != null ? images.size() : 0;
	}

	public Image getImage(int index) {
		return images.getImage(index);
	}

	public void setImages(ImageList userImages) {
		images = userImages;
	}

}
