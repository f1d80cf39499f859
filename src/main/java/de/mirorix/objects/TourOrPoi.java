/*
 * Holds the list-level data of a tour or point of interest: titles, category, image, start
 * position, length, time, elevation, rating, price, dates, properties and workflow state, which
 * WebTourOrPoi.transform fills through these setters. The id and type inherited from Ooi drive
 * type checks such as isTour and hasLocalId. getLatitude and getLongitude let DistanceComparator
 * sort these objects by distance. Two transient flags, savedOffline and selected, carry UI state.
 */
package de.mirorix.objects;

import android.text.format.DateUtils;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.filter.TimeRange;
import de.mirorix.framework.OAModel;
import de.mirorix.sorting.DistanceComparator;
import de.mirorix.util.DateFormatter;

import java.util.ArrayList;

/**
 * A tour or POI as lists show it: the fields shared by all object types.
 */
@OAModel
public class TourOrPoi extends Ooi implements DistanceComparator.Coordinated {

  private String title;
  private String localizedTitle;
  private String iconName;
  private String categoryId;
  private String categoryName;
  private String imageId;
  private double latitude;
  private double longitude;
  private double length;
  private int time;
  private int ascent;
  private int descent;
  private int minAltitude;
  private int maxAltitude;
  private int ranking;
  /**
   * Raw server difficulty, read as a TourDifficulty through getTourDifficulty.
   */
  private int difficulty;
  private double price;
  private String priceText;
  private double searchRelevance;
  private String dayOfInspection;
  /**
   * May be null; hasNextDates treats null the same as empty.
   */
  private ArrayList<NextDate> nextDates;
  private String location;
  private Address locationAddress;
  private Skiresort skiresort;
  private ArrayList<Property> properties;
  private String workflowState;
  private String activityId;

  /**
   * Marked transient, so Java serialization skips them and they come back false.
   */
  private transient boolean savedOffline;
  private transient boolean selected;

  public TourOrPoi() {
  }

  public TourOrPoi(String id, OoiType type) {
    super(id, type);
  }

  /**
   * Planned and track objects count as tours as well as TOUR itself; all other types do not.
   */
  public boolean isTour() {
    return is(OoiType.TOUR) || isOwnTour();
  }

  public boolean isOwnTour() {
    return is(OoiType.PLANNED) || is(OoiType.TRACK);
  }

  /**
   * Asks isLocalId about the inherited id.
   */
  public boolean hasLocalId() {
    return isLocalId(getId());
  }

  /**
   * A coordinate of exactly 0 on either axis counts as missing, so a point on the equator or the
   * zero meridian reports no geolocation.
   */
  public boolean hasGeolocation() {
    return latitude != 0 && longitude != 0;
  }

  /**
   * Does not check hasGeolocation; an object without a position gives LatLng(0, 0).
   */
  public LatLng asLatLng() {
    return new LatLng(latitude, longitude);
  }

  /**
   * Only the exact lowercase string "published" counts; null gives false.
   */
  public boolean isPublished() {
    return "published".equals(workflowState);
  }

  /**
   * Whether the day of inspection lies within the range's days back from now.
   */
  public boolean isInTime(TimeRange range) {
    // A negative day count means no limit, so every object passes, even one without a day of
    // inspection.
    if (range.getDays() < 0) {
      return true;
    }
    // The cut-off is now minus days times 24 hours in milliseconds; e.g. 7 days keeps inspections
    // from the last 604800000 ms. DAY_IN_MILLIS is a long, so the product is computed as a long. A
    // missing day of inspection fails the check.
    return dayOfInspection != null
        && DateFormatter.parseMillis(dayOfInspection) >= System.currentTimeMillis() - range.getDays() * DateUtils.DAY_IN_MILLIS;
  }

  /**
   * A stored difficulty outside 1 to 3 maps to NONE.
   */
  public TourDifficulty getTourDifficulty() {
    return TourDifficulty.fromValue(difficulty);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLocalizedTitle() {
    return localizedTitle;
  }

  public void setLocalizedTitle(String localizedTitle) {
    this.localizedTitle = localizedTitle;
  }

  public String getIconName() {
    return iconName;
  }

  public void setIconName(String iconName) {
    this.iconName = iconName;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryid(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getImageId() {
    return imageId;
  }

  public void setImageid(String imageId) {
    this.imageId = imageId;
  }

  /**
   * Together with getLongitude, implements DistanceComparator.Coordinated.
   */
  @Override
  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  @Override
  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public double getLength() {
    return length;
  }

  public void setLength(double length) {
    this.length = length;
  }

  public int getTime() {
    return time;
  }

  public void setTime(int time) {
    this.time = time;
  }

  public int getAscent() {
    return ascent;
  }

  public void setAscent(int ascent) {
    this.ascent = ascent;
  }

  public int getDescent() {
    return descent;
  }

  public void setDescent(int descent) {
    this.descent = descent;
  }

  public int getMinAltitude() {
    return minAltitude;
  }

  public void setMinAltitude(int minAltitude) {
    this.minAltitude = minAltitude;
  }

  public int getMaxAltitude() {
    return maxAltitude;
  }

  public void setMaxAltitude(int maxAltitude) {
    this.maxAltitude = maxAltitude;
  }

  public int getRanking() {
    return ranking;
  }

  public void setRanking(int ranking) {
    this.ranking = ranking;
  }

  public int getDifficulty() {
    return difficulty;
  }

  public void setDifficulty(int difficulty) {
    this.difficulty = difficulty;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public String getPriceText() {
    return priceText;
  }

  public void setPriceText(String priceText) {
    this.priceText = priceText;
  }

  public double getSearchRelevance() {
    return searchRelevance;
  }

  public String getDayOfInspection() {
    return dayOfInspection;
  }

  public void setDayOfInspection(String dayOfInspection) {
    this.dayOfInspection = dayOfInspection;
  }

  public ArrayList<NextDate> getNextDates() {
    return nextDates;
  }

  /**
   * False for both null and an empty list, so callers need no separate null check.
   */
  public boolean hasNextDates() {
    return nextDates != null && !nextDates.isEmpty();
  }

  public void setNextDates(ArrayList<NextDate> nextDates) {
    this.nextDates = nextDates;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public Address getLocationAddress() {
    return locationAddress;
  }

  public void setLocationAddress(Address locationAddress) {
    this.locationAddress = locationAddress;
  }

  public Skiresort getSkiresort() {
    return skiresort;
  }

  public void setSkiresort(Skiresort skiresort) {
    this.skiresort = skiresort;
  }

  /**
   * Returns a fresh empty list when none is set; adding to that list stores nothing here, so use
   * setProperties instead.
   */
  public ArrayList<Property> getProperties() {
    return properties != null ? properties : new ArrayList<Property>();
  }

  public boolean hasProperties() {
    return properties != null && !properties.isEmpty();
  }

  public void setProperties(ArrayList<Property> properties) {
    this.properties = properties;
  }

  public String getWorkflowState() {
    return workflowState;
  }

  public void setWorkflowState(String workflowState) {
    this.workflowState = workflowState;
  }

  public String getActivityId() {
    return activityId;
  }

  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public boolean isSavedOffline() {
    return savedOffline;
  }

  public void setSavedOffline(boolean savedOffline) {
    this.savedOffline = savedOffline;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
