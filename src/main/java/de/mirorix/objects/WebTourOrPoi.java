/*
 * transform copies the fields a list needs into a new TourOrPoi built from id and frontendtype,
 * flattening the nested parts: the primary image becomes an image id, properties a list, time its
 * getMin value, elevation four numbers, rating a difficulty, meta a workflow state, and category
 * an id, icon and name. Nested parts that are absent leave the target's defaults. Fields such as
 * longText, regions or mountainHut are only read through getters. The position comes from
 * startingPoint first, otherwise from the start of the geometry string.
 */
package de.mirorix.objects;

import de.mirorix.api.TransformableObject;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * An object as the platform server lists it (the wire model); transform builds the app's
 * TourOrPoi. Field names are the JSON keys.
 */
@OAModel
public class WebTourOrPoi implements TransformableObject<TourOrPoi> {

  private String id;
  private String title;
  private String localizedTitle;
  private OoiType frontendtype;
  private String longText;
  private PrimaryImage primaryImage;
  private Region regions;
  private String dayOfInspection;
  private String riskDescription;
  private String weatherDescription;
  private String priceText;
  private double price;
  private int altitude;
  private Labels labels;
  /**
   * A single Property object on the wire; transform takes its getProperties list.
   */
  private Property properties;
  private Rating rating;
  private String locationName;
  private Address locationAddress;
  private String organizer;
  private String registration;
  private ArrayList<NextDate> nextDates;
  private Point startingPoint;
  private double length;
  private int ranking;
  private Time time;
  private Elevation elevation;
  private String geometry;
  private boolean stagesTour;
  private boolean stage;
  private Skiresort skiresort;
  private MountainHut mountainHut;
  private Lodging lodging;
  private Meta meta;
  private ArrayList<Category> subCategories;
  private Category category;

  @Override
  public TourOrPoi transform() {
    // Creates a new object on each call. nextDates, skiresort and locationAddress are handed over
    // as the same instances, so a change through either object shows in both.
    final TourOrPoi oa = new TourOrPoi(id, frontendtype);
    oa.setTitle(title);
    oa.setLocalizedTitle(localizedTitle);
    if (primaryImage != null) {
      oa.setImageid(primaryImage.getId());
    }
    oa.setDayOfInspection(dayOfInspection);
    oa.setPriceText(priceText);
    oa.setPrice(price);
    if (properties != null) {
      oa.setProperties(properties.getProperties());
    }
    oa.setLocation(locationName);
    oa.setLocationAddress(locationAddress);
    oa.setNextDates(nextDates);
    oa.setSkiresort(skiresort);
    // startingPoint wins even when geometry is present. With neither, latitude and longitude stay
    // 0, which hasGeolocation treats as no position.
    if (startingPoint != null) {
      oa.setLatitude(startingPoint.getLat());
      oa.setLongitude(startingPoint.getLon());
    } else if (geometry != null && geometry.indexOf(',') > 0) {
      // The geometry is used only if its first comma comes after the first character. After
      // trimming, the first space-separated pair is split as longitude then latitude; e.g.
      // "10.5,47.2 10.6,47.3" gives longitude 10.5 and latitude 47.2. A value that is not a number
      // throws NumberFormatException out of transform.
      String[] lonLat = geometry.trim().split("[ ]")[0].split(",");
      oa.setLongitude(Double.parseDouble(lonLat[0]));
      oa.setLatitude(Double.parseDouble(lonLat[1]));
    }
    oa.setLength(length);
    oa.setRanking(ranking);
    // Without time, elevation, rating, meta or category, the matching TourOrPoi fields keep their
    // zero or null defaults.
    if (time != null) {
      oa.setTime(time.getMin());
    }
    if (elevation != null) {
      oa.setAscent(elevation.getAscent());
      oa.setDescent(elevation.getDescent());
      oa.setMinAltitude(elevation.getMinAltitude());
      oa.setMaxAltitude(elevation.getMaxAltitude());
    }
    // Difficulty stays raw here; TourOrPoi maps it to TourDifficulty when it is read.
    if (rating != null) {
      oa.setDifficulty(rating.getDifficulty());
    }
    if (meta != null) {
      oa.setWorkflowState(meta.getWorkflowState());
    }
    if (category != null) {
      oa.setCategoryid(category.getId());
      oa.setIconName(category.getIconName());
      oa.setCategoryName(category.getName());
    }
    return oa;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getLocalizedTitle() {
    return localizedTitle;
  }

  public OoiType getFrontendtype() {
    return frontendtype;
  }

  public String getLongText() {
    return longText;
  }

  public PrimaryImage getPrimaryImage() {
    return primaryImage;
  }

  public Region getRegions() {
    return regions;
  }

  public String getDayOfInspection() {
    return dayOfInspection;
  }

  public String getRiskDescription() {
    return riskDescription;
  }

  public String getWeatherDescription() {
    return weatherDescription;
  }

  public String getPriceText() {
    return priceText;
  }

  public double getPrice() {
    return price;
  }

  public int getAltitude() {
    return altitude;
  }

  public Labels getLabels() {
    return labels;
  }

  public Property getProperties() {
    return properties;
  }

  public Rating getRating() {
    return rating;
  }

  public String getLocationName() {
    return locationName;
  }

  public Address getLocationAddress() {
    return locationAddress;
  }

  public String getOrganizer() {
    return organizer;
  }

  public String getRegistration() {
    return registration;
  }

  public ArrayList<NextDate> getNextDates() {
    return nextDates;
  }

  public Point getStartingPoint() {
    return startingPoint;
  }

  public double getLength() {
    return length;
  }

  public int getRanking() {
    return ranking;
  }

  public Time getTime() {
    return time;
  }

  public Elevation getElevation() {
    return elevation;
  }

  public String getGeometry() {
    return geometry;
  }

  public boolean isStagesTour() {
    return stagesTour;
  }

  public boolean isStageTour() {
    return stage;
  }

  public Skiresort getSkiresort() {
    return skiresort;
  }

  public MountainHut getMountainHut() {
    return mountainHut;
  }

  public Lodging getLodging() {
    return lodging;
  }

  public Meta getMeta() {
    return meta;
  }

  public ArrayList<Category> getSubCategories() {
    return subCategories;
  }

  public Category getCategory() {
    return category;
  }

  @OAModel
  public static class Labels {

    private boolean top;
    private boolean publicTransportFriendly;

    public boolean isTop() {
      return top;
    }

    public boolean isPublicTransportFriendly() {
      return publicTransportFriendly;
    }
  }

  /**
   * Starting point as the server sends it; transform prefers it over the geometry.
   */
  @OAModel
  public static class Point {

    private double lat;
    private double lon;

    public double getLat() {
      return lat;
    }

    public double getLon() {
      return lon;
    }
  }
}
