/*
 * Holds a screen type plus fullscreen and landscape flags, parcelable so that subclasses can
 * append their own fields. A static helper picks a splash image from the assets, preferring the
 * device-language folder over the shared one.
 */
package de.mirorix.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Layout settings of a screen.
 *
 */
public class ScreenLayout implements Parcelable {

	public static final Creator<ScreenLayout> CREATOR = new Creator<ScreenLayout>() {
		@Override
		public ScreenLayout createFromParcel(Parcel in) {
			return new ScreenLayout(in);
		}

		@Override
		public ScreenLayout[] newArray(int size) {
			return new ScreenLayout[size];
		}
	};

	private int screenType;
	private boolean fullscreen;
	private boolean landscape;

	public ScreenLayout(int screenType, boolean fullscreen, boolean landscape) {
		this.screenType = screenType;
		this.fullscreen = fullscreen;
		this.landscape = landscape;
	}

	protected ScreenLayout(Parcel in) {
		this.screenType = in.readInt();
		// Each boolean is one byte, 1 for true, read back in the order written.
		this.fullscreen = in.readByte() != 0;
		this.landscape = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(screenType);
		dest.writeByte((byte) (fullscreen ? 1 : 0));
		dest.writeByte((byte) (landscape ? 1 : 0));
	}

	/**
	 * Get a drawable with a random splash image from the assets.
	 * The index of the image is chosen by the app preferences.
	 */
	public static Drawable getRandomSplashImage(Context context) {
		Drawable splashBackground = null;

		// search first for splash images with language suffix
		String dirName = String.format("AdditionalImages/%s.lproj", Locale.getDefault().getLanguage());
		List<String> splashImages = listSplashImages(context, dirName);

		// if nothing found, search in root directory
		if (splashImages == null || splashImages.size() == 0) {
			dirName = "AdditionalImages";
			splashImages = listSplashImages(context, dirName);
		}

		if (splashImages != null && splashImages.size() > 0) {
			// The index comes from the app preferences, which are given the image count; get needs
			// a value from 0 to size minus one.
			int randomIndex = AppSettings.getAppPreferences().nextSplashIndex(splashImages.size());
			// Example: for language "de" with images there, the path is
			// "AdditionalImages/de.lproj/" plus the image name.
			String imagePath = String.format(Locale.US, "%s/%s", dirName, splashImages.get(randomIndex));

			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the asset cannot be opened, the result is null, the same as when no image is
			// found.
			if (inputStream != null) {
				splashBackground = Drawable.createFromStream(inputStream, null);
			}
		}

		return splashBackground;
	}

	/**
	 * @return list of splash images in given directory.
	 */
	private static List<String> listSplashImages(Context context, String directory) {
		String[] imageList = new String[0];
		try {
			imageList = context.getAssets().list(directory);
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<String> splashImages = new ArrayList<>();
		if (imageList != null && imageList.length > 0) {
			for (String imageName : imageList) {
				// Only names starting with "AndroidRandomSplash" count. A failed listing leaves
				// the empty array, which gives an empty list.
				if (imageName.startsWith("AndroidRandomSplash")) {
					splashImages.add(imageName);
				}
			}
		}

		return splashImages;
	}

	public int getScreenType() {
		return screenType;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public boolean isLandscape() {
		return landscape;
	}
}
