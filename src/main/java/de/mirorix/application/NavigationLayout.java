/*
 * Adds navigation settings to a screen layout: mode, zoom level, tilt, step count and an animation
 * flag. These are written to a Parcel after the base fields.
 */
package de.mirorix.application;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout settings of a navigation screen.
 *
 */
public class NavigationLayout extends ScreenLayout implements Parcelable {

	public static final Creator<NavigationLayout> CREATOR = new Creator<NavigationLayout>() {
		@Override
		public NavigationLayout createFromParcel(Parcel in) {
			return new NavigationLayout(in);
		}

		@Override
		public NavigationLayout[] newArray(int size) {
			return new NavigationLayout[size];
		}
	};

	private NavigationMode navigationMode;
	private float zoomLevel;
	private float tilt;
	private int stepCount;
	private boolean animated;

	public NavigationLayout(int screenType, boolean fullscreen, boolean landscape,
							NavigationMode navigationMode, float zoomLevel, float tilt, int stepCount) {
		// Layouts built without the flag are not animated.
		this(screenType, fullscreen, landscape, navigationMode, zoomLevel, tilt, stepCount, false);
	}

	public NavigationLayout(int screenType, boolean fullscreen, boolean landscape,
							NavigationMode navigationMode, float zoomLevel, float tilt, int stepCount, boolean animated) {
		super(screenType, fullscreen, landscape);
		this.navigationMode = navigationMode;
		this.zoomLevel = zoomLevel;
		this.tilt = tilt;
		this.stepCount = stepCount;
		this.animated = animated;
	}

	protected NavigationLayout(Parcel in) {
		super(in);
		// Reads must match writeToParcel field for field, in order. The mode travels as its enum
		// name and the flag as one byte, 1 for true.
		navigationMode = NavigationMode.valueOf(in.readString());
		zoomLevel = in.readFloat();
		tilt = in.readFloat();
		stepCount = in.readInt();
		animated = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(navigationMode.name());
		dest.writeFloat(zoomLevel);
		dest.writeFloat(tilt);
		dest.writeInt(stepCount);
		dest.writeByte((byte) (animated ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public NavigationMode getNavigationMode() {
		return navigationMode;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public float getTilt() {
		return tilt;
	}

	public int getStepCount()
	{
		return stepCount;
	}

	public boolean isAnimated()
	{
		// Animation needs both the stored flag and a mode that supports it. A layout built with
		// animated true still reports false for a mode without that support.
		return animated && navigationMode.supportsAnimation();
	}
}
