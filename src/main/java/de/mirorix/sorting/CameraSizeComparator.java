/*
 * Orders camera sizes by pixel area, smallest first, so sorting the supported sizes puts the
 * largest one last.
 */
package de.mirorix.sorting;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {

	@Override
	public int compare(Camera.Size a, Camera.Size b) {
		return compareArea(a, b);
	}

	public int compareArea(Camera.Size a, Camera.Size b) {
		// Sizes with equal areas but different shapes compare equal, for example 640x480 and
		// 480x640.
		final int aArea = a.width * a.height;
		final int bArea = b.width * b.height;

		if (aArea < bArea) {
			return -1;
		} else if (aArea > bArea) {
			return 1;
		}

		return 0;
	}

}
