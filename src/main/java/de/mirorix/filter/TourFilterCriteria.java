package de.mirorix.filter;

import de.mirorix.objects.TourDifficulty;

import java.util.List;

/**
 * The criteria of a tour list: difficulties, ranges of distance (m), duration (min) and ascent
 * (m), and tags.
 */
public interface TourFilterCriteria {

	List<TourDifficulty> getDifficulties();

	double getMinDistance();

	double getMaxDistance();

	double getMinDuration();

	double getMaxDuration();

	double getMinAscent();

	double getMaxAscent();

	List<String> getTags();
}
