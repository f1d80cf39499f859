/*
 * A Parcelable ordered list of Image objects with one selected index, where -1 means no selection.
 * addImage, replaceImage and removeImages end with ensureSelection, which selects the last image
 * whenever the current index is invalid. A non-empty list changed through them therefore always
 * ends with a selection. Building the list from a DetailedTourOrPoi selects the image whose id
 * matches the tour's image id.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;

import java.util.ArrayList;
import java.util.List;

public class ImageList implements Parcelable {

	private final ArrayList<Image> images;	
	private int selectedIndex;

	public ImageList() {
		selectedIndex = -1;
		images = new ArrayList<Image>();
	}

	public ImageList(ImageList other) {
		selectedIndex = other.selectedIndex;
		// A new list that holds the same Image objects.
		images = new ArrayList<Image>(other.images);
	}

	public ImageList(DetailedTourOrPoi tourOrPoi) {
		this();

		if (tourOrPoi.hasImages()) {
			for (Images.Image img : tourOrPoi.getImages()) {
				if (img != null) {
					Image image = new Image(img);
					images.add(image);
					// If several images match the id, the last one wins; null entries are skipped
					// and do not take an index.
					if (StringUtils.isEqual(img.getId(), tourOrPoi.getImageId())) {
						selectedIndex = images.size() - 1;
					}
				}
			}
		}
	}

	public static final Parcelable.Creator<ImageList> CREATOR = new Parcelable.Creator<ImageList>() {
		public ImageList createFromParcel(Parcel in) {
			return new ImageList(in);
		}

		public ImageList[] newArray(int size) {
			return new ImageList[size];
		}
	};

	private ImageList(Parcel in) {
		selectedIndex = in.readInt();
		images = new ArrayList<Image>();
		// The int is read before the list, matching writeToParcel; the class loader is used to
		// rebuild the Image entries.
		in.readList(images, getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(selectedIndex);
		dest.writeList(images);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The comparison is by position, so the same images in a different order count as different.
	 */
	public boolean differsFrom(ImageList otherImages) {
		boolean differs = false;
		if (size() != otherImages.size() || getSelectedIndex() != otherImages.getSelectedIndex()) {
			differs = true;
		} else {
			for (int i = 0; i < size(); i++) {
				if (getImage(i).differsFrom(otherImages.getImage(i))) {
					differs = true;
					break;
				}
			}
		}
		return differs;
	}

	public boolean hasImagesOrSelection() {
		return hasSelection() || hasImages();
	}

	public boolean hasSelection() {
		return hasImages() && (selectedIndex > -1) && (selectedIndex < images.size());
	}

	public Image getSelected() {
		if (hasSelection()) {
			return images.get(selectedIndex);
		}
		return null;
	}

	public boolean hasImages() {
		return size() > 0;
	}

	public int size() {
		return (images != null) ? images.size() : 0;
	}

	public Image getImage(int n) {
		return images.get(n);
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void addImage(Image image) {
		images.add(image);
		// Make sure we have a valid selection.
		ensureSelection();
	}

	public void replaceImage(int index, Image newImage) {
		// Throws if index is out of range.
		images.remove(index);
		images.add(index, newImage);
		ensureSelection();
	}

	public void removeImages(List<Image> imagesToRemove) {
		// Special case if current image is deleted.
		Image selection = getSelected();
		if (selection != null) {
			for (Image image : imagesToRemove) {
				// The selection is matched by content through differsFrom, not by identity; any
				// matching image clears it.
				if (!selection.differsFrom(image)) {
					setSelectedIndex(-1);
					break;
				}
			}
		}

		// removeAll relies on Image.equals, which Image does not override, so only the same
		// instances are removed.
		images.removeAll(imagesToRemove);
		if (selection != null && selectedIndex > -1) {
			// The selection stays on its image when images before it are removed.
			selectedIndex = images.indexOf(selection);
		}
		ensureSelection();
	}

	public void setSelectedIndex(int n) {
		selectedIndex = n;
		// Values at or above size reset to -1; negative values are stored as given.
		if (selectedIndex >= size()) {
			selectedIndex = -1;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private void ensureSelection() {
		// Ensure selection is valid.
		if (!hasSelection()) {
			// On an empty list this leaves -1.
			selectedIndex = images.size() - 1;
		}
	}
}
