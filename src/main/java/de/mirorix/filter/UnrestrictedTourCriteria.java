/*
 * Tour criteria with no limits: empty difficulty and tag lists, zero for every minimum and
 * Double.MAX_VALUE for every maximum of distance, duration and ascent. Each list getter returns a
 * new list.
 */
package de.mirorix.filter;

import de.mirorix.objects.TourDifficulty;

import java.util.ArrayList;
import java.util.List;

public class UnrestrictedTourCriteria implements TourFilterCriteria {

	private UnrestrictedTourCriteria() { }

	public static UnrestrictedTourCriteria create() {
		return new UnrestrictedTourCriteria();
	}

	@Override
	public List<TourDifficulty> getDifficulties() {
		return new ArrayList<>();
	}

	@Override
	public double getMinDistance() {
		return 0;
	}

	@Override
	public double getMaxDistance() {
		return Double.MAX_VALUE;
	}

	@Override
	public double getMinDuration() {
		return 0;
	}

	@Override
	public double getMaxDuration() {
		return Double.MAX_VALUE;
	}

	@Override
	public double getMinAscent() {
		return 0;
	}

	@Override
	public double getMaxAscent() {
		return Double.MAX_VALUE;
	}

	@Override
	public List<String> getTags() {
		return new ArrayList<>();
	}
}
