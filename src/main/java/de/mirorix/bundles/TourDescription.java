/*
 * Holds the editable text and rating data of a tour: three integer scores, selected difficulty
 * ids, twelve season flags, property tags, several text fields and a public-transport flag. An
 * instance can be built empty, copied, filled from a DetailedTourOrPoi or read from a parcel, and
 * differsFrom compares every field to detect edits. Difficulties and properties are stored only as
 * ids and tags. The methods taking ActivityData resolve them through PropertyMenuBuilder into
 * objects or menus, and filterByActivity prunes them when the activity changes. updateDifficulty
 * replaces the selection within one property group.
 */
package de.mirorix.bundles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;
import de.mirorix.objects.Season;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PropertyMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TourDescription implements Parcelable {

	/**
	 * The three scores are compared together in differsInNumbers and start at zero in an empty
	 * description.
	 */
	private int condition;
	private int qualityOfExperience;
	private int landscape;

	/**
	 * Ids of selected difficulties; their order matters to differsFrom.
	 */
	private ArrayList<Integer> difficultyIds;
	/**
	 * One flag per month, indexed 0 to 11 as setSeasonMonths writes them.
	 */
	private boolean[] seasonValues;
	/**
	 * Tags of selected properties, resolved against activity data only when needed.
	 */
	private ArrayList<String> propertyTags;

	private String shortText;
	private String longText;
	private String directions;
	private String startingPoint;
	private String destination;
	private String gettingThere;
	private String parking;
	private String publicTransit;
	private boolean publicTransportFriendly;

	/**
	 * Creates an empty instance
	 */
	public TourDescription() {

		condition = 0;
		qualityOfExperience = 0;
		landscape = 0;

		difficultyIds = new ArrayList<>();
		// Twelve entries, one per month, all unset.
		seasonValues = new boolean[12];
		propertyTags = new ArrayList<>();

		shortText = null;
		longText = null;
		directions = null;
        startingPoint = null;
        destination = null;
		gettingThere = null;
		parking = null;
		publicTransit = null;
		publicTransportFriendly = false;
	}

	/**
	 * Copy constructor
	 */
	public TourDescription(TourDescription template) {

		condition = template.condition;
		qualityOfExperience = template.qualityOfExperience;
		landscape = template.landscape;

		// The lists and the array are copied, so changing them in place leaves the template as it
		// is.
		difficultyIds = new ArrayList<>(template.difficultyIds);
		seasonValues = template.seasonValues.clone();
		propertyTags = new ArrayList<>(template.propertyTags);

		shortText = template.shortText;
		longText = template.longText;
		directions = template.directions;
		startingPoint = template.startingPoint;
		destination = template.destination;
		gettingThere = template.gettingThere;
		parking = template.parking;
		publicTransit = template.publicTransit;
		publicTransportFriendly = template.publicTransportFriendly;
	}

	/**
	 * Creates a description from the content of the given tour or POI
	 */
	public TourDescription(DetailedTourOrPoi template) {

		condition = template.getCondition();
		qualityOfExperience = template.getQualityOfExperience();
		landscape = template.getLandscape();

		difficultyIds = new ArrayList<>();
		if (template.hasDifficulties()) {
			for (Difficulty difficulty : template.getDifficulties()) {
				// Null entries and ids of zero or below are skipped.
				if (difficulty != null && difficulty.getId() > 0) {
					difficultyIds.add(difficulty.getId());
				}
			}
		}

		// Without a season, all twelve months start unset; otherwise the season's value array is
		// used as returned.
		seasonValues = template.getSeason() != null
			? template.getSeason().getValues()
			: new boolean[12];

		propertyTags = new ArrayList<>();
		if (template.hasProperties()) {
			for (Property property : template.getProperties()) {
				// Null properties and properties with an empty tag are skipped.
				if (property != null && StringUtils.isNotEmpty(property.getTag())) {
					propertyTags.add(property.getTag());
				}
			}
		}

		shortText = template.getShortText();
		longText = template.getLongText();
		directions = template.getDirections();
		startingPoint = template.getStartingPoint();
		destination = template.getDestination();
		gettingThere = template.getGettingThere();
		parking = template.getParking();
		publicTransit = template.getPublicTransit();
		publicTransportFriendly = template.isPublicTransportFriendly();
	}

	private TourDescription(Parcel in) {

		// Read order mirrors writeToParcel exactly.
		condition = in.readInt();
		qualityOfExperience = in.readInt();
		landscape = in.readInt();

		difficultyIds = new ArrayList<>();
		//noinspection unchecked
		in.readList(difficultyIds, List.class.getClassLoader());
		// readBooleanArray needs the destination length to equal the written length, so the
		// written season array must also have twelve entries.
		seasonValues = new boolean[12];
		in.readBooleanArray(seasonValues);
		propertyTags = new ArrayList<>();
		in.readStringList(propertyTags);

		shortText = in.readString();
		longText = in.readString();
		directions = in.readString();
		startingPoint = in.readString();
		destination = in.readString();
		gettingThere = in.readString();
		parking = in.readString();
		publicTransit = in.readString();
		publicTransportFriendly = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(condition);
		dest.writeInt(qualityOfExperience);
		dest.writeInt(landscape);

		dest.writeList(difficultyIds);
		dest.writeBooleanArray(seasonValues);
		dest.writeStringList(propertyTags);

		dest.writeString(shortText);
		dest.writeString(longText);
		dest.writeString(directions);
		dest.writeString(startingPoint);
		dest.writeString(destination);
		dest.writeString(gettingThere);
		dest.writeString(parking);
		dest.writeString(publicTransit);
		dest.writeByte((byte) (publicTransportFriendly ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TourDescription> CREATOR = new Creator<TourDescription>() {

		@Override
		public TourDescription createFromParcel(Parcel in) {
			return new TourDescription(in);
		}

		@Override
		public TourDescription[] newArray(int size) {
			return new TourDescription[size];
		}
	};

	/**
	 * Compares strings, scores, difficulties, season and property tags of this instance to the given ones.
	 *
	 * @param other The other object to test
	 * @return <code>True</code> if there are differences, <code>false</code> if the two objects are deemed equal
	 */
	public boolean differsFrom(TourDescription other) {
		// The other description must not be null. Lists are compared element by element in order,
		// so difficulties [1, 2] and [2, 1] count as different.
		return !StringUtils.isEqual(getGettingThere(), other.getGettingThere())
				|| !StringUtils.isEqual(getParking(), other.getParking())
				|| !StringUtils.isEqual(getPublicTransit(), other.getPublicTransit())
				|| !StringUtils.isEqual(getShortText(), other.getShortText())
				|| !StringUtils.isEqual(getLongText(), other.getLongText())
				|| !StringUtils.isEqual(getDirections(), other.getDirections())
				|| !StringUtils.isEqual(getStartingPoint(), other.getStartingPoint())
				|| !StringUtils.isEqual(getDestination(), other.getDestination())
				|| differsInNumbers(other)
				|| !Arrays.equals(difficultyIds.toArray(), other.difficultyIds.toArray())
				|| !Arrays.equals(getSeasonValues(), other.getSeasonValues())
				|| !Arrays.equals(getPropertyTags().toArray(), other.getPropertyTags().toArray())
				|| isPublicTransportFriendly() != other.isPublicTransportFriendly();
	}

	public Difficulties getDifficulties(ActivityData activityData) {
		// Resolves the stored ids against the activity data's properties.
		return PropertyMenuBuilder.toDifficulties(activityData.getProperties(), difficultyIds);
	}

	public MenuTree getDifficultiesMenu(Context context, ActivityData activityData) {
		return PropertyMenuBuilder.buildDifficultyMenu(context, activityData.getProperties(), difficultyIds);
	}

	/**
	 * @return The selected properties of this instance according to the given data
	 */
	public ArrayList<Property> getProperties(ActivityData activityData) {
		// Tags are looked up in the activity data's difficulties, the same source
		// getPropertiesMenu uses.
		return PropertyMenuBuilder.findPropertiesByTags(activityData.getDifficulties(), getPropertyTags());
	}

	public boolean hasPropertiesMenu(Context context, ActivityData activityData) {
		// Builds the whole menu just to test whether it has any children.
		return getPropertiesMenu(context, activityData).hasChildren();
	}

	public MenuTree getPropertiesMenu(Context context, ActivityData activityData) {
		return PropertyMenuBuilder.buildTagMenu(context, activityData.getDifficulties(), getPropertyTags());
	}

	/**
	 * Keeps only the property tags and difficulty IDs that are available in the given activity data.
	 */
	public void filterByActivity(ActivityData activityData) {

		// Only tags that resolve to a property of this activity data are kept, in their original
		// order; for example, tags [a, b] where only b resolves become [b].
		Property possibleProperties = new Property(getProperties(activityData));
		ArrayList<String> selectableTags = new ArrayList<>();

		for (String possibleTag : propertyTags) {
			if (possibleProperties.findByTag(possibleTag) != null) {
				selectableTags.add(possibleTag);
			}
		}

		propertyTags = selectableTags;

		// A null id list stays null.
		if (difficultyIds != null) {

			ArrayList<Integer> selectableDifficulties = new ArrayList<>();
			// Without a property tree in the activity data, every difficulty id is dropped.
			if (activityData.getProperties() != null) {
				for (Integer difficultyId : difficultyIds) {
					if (activityData.getProperties().findById(difficultyId) != null) {
						selectableDifficulties.add(difficultyId);
					}
				}
			}

			difficultyIds = selectableDifficulties;
		}
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public int getQualityOfExperience() {
		return qualityOfExperience;
	}

	public void setQualityOfExperience(int qualityOfExperience) {
		this.qualityOfExperience = qualityOfExperience;
	}

	public int getLandscape() {
		return landscape;
	}

	public void setLandscape(int landscape) {
		this.landscape = landscape;
	}

	/**
	 * Removes every id belonging to the children of the given property group, then adds
	 * difficultyId if it belongs to that group. Example: group 7 with children 71 and 72, list
	 * [71, 30], called with 72, gives [30, 72]. An id outside the group just clears the group. The
	 * list is left as is if the activity data has no properties or the group id is unknown.
	 */
	public void updateDifficulty(ActivityData activityData, int propertyId, int difficultyId) {

		if (difficultyIds == null) {
			difficultyIds = new ArrayList<>();
		}

		if (activityData.getProperties() != null) {

			Property property = activityData.getProperties().findById(propertyId);
			if (property != null) {

				for (Property difficulty : property.getProperties()) {
					int index = difficultyIds.indexOf(difficulty.getId());
					if (index > -1 && index < difficultyIds.size()) {
						// remove(int) removes by position here, not by value, because index is an
						// int.
						difficultyIds.remove(index);
					}
				}

				if (property.findById(difficultyId) != null) {
					difficultyIds.add(difficultyId);
				}
			}
		}
	}

	public boolean[] getSeasonValues() {
		return seasonValues;
	}

	public Season getSeason() {
		// A new Season is built from the current flags on every call.
		return new Season(seasonValues);
	}

	/**
	 * Month indices are zero-based: months [0, 5] set entries 0 and 5 and clear the other ten, and
	 * values outside 0 to 11 have no effect.
	 */
	public void setSeasonMonths(ArrayList<Integer> months) {

		for (int i = 0; i < 12; i++) {
			seasonValues[i] = months.contains(i);
		}
	}

	public ArrayList<String> getPropertyTags() {
		return propertyTags;
	}

	public void setPropertyTags(ArrayList<String> propertyTags) {
		this.propertyTags = propertyTags;
	}

	public boolean hasShortText() {
		return StringUtils.isNotEmpty(shortText);
	}

	public String getShortText() {
		return shortText;
	}

	public void setShortText(String shortText) {
		// Every text setter trims its value and passes null through unchanged.
		this.shortText = shortText != null ? shortText.trim() : null;
	}

	public String getLongText() {
		return longText;
	}

	public void setLongText(String longText) {
		this.longText = longText != null ? longText.trim() : null;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions != null ? directions.trim() : null;
	}

	/**
	 * @return The textual description of the starting point for this tour
	 */
	public String getStartingPoint() {
		return startingPoint;
	}

	public void setStartingPoint(String startingPoint) {
		this.startingPoint = startingPoint != null ? startingPoint.trim() : null;
	}

	/**
	 * @return The textual description of the destination for this tour
	 */
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination != null ? destination.trim() : null;
	}

	public String getGettingThere() {
		return gettingThere;
	}

	public void setGettingThere(String gettingThere) {
		this.gettingThere = gettingThere != null ? gettingThere.trim() : null;
	}

	public String getParking() {
		return parking;
	}

	public void setParking(String parking) {
		this.parking = parking != null ? parking.trim() : null;
	}

	public String getPublicTransit() {
		return publicTransit;
	}

	public void setPublicTransit(String publicTransit) {
		this.publicTransit = publicTransit != null ? publicTransit.trim() : null;
	}

	public boolean isPublicTransportFriendly() {
		return publicTransportFriendly;
	}

	public void setPublicTransportFriendly(boolean value) {
		publicTransportFriendly = value;
	}

	/**
	 * Helper to compare condition, quality of experience and landscape scores of this instance to the given ones.
	 */
	private boolean differsInNumbers(TourDescription other) {
		return getCondition() != other.getCondition()
				|| getQualityOfExperience() != other.getQualityOfExperience()
				|| getLandscape() != other.getLandscape();
	}
}
