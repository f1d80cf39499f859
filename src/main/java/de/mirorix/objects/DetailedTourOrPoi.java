/*
 * Extends the basic tour-or-POI record with full detail data: texts, media, ratings, difficulties,
 * geometry, contacts, booking and planning data, mostly as plain fields with getters and setters.
 * The list getters for images, gallery images and difficulties return new empty lists when their
 * wrapper objects are absent, and the has methods build on them. isPublicContent and
 * getShareableDescription combine inherited state with local fields, and isRoundTour parses the
 * stored GeoJSON on each call.
 */
package de.mirorix.objects;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.framework.OAModel;
import de.mirorix.routing.GeoJsonRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * The full record of a tour, POI or own tour as the app keeps and shows it; built from the server's
 * DetailedWebTourOrPoi or by the tour planner and the track recorder.
 */
@OAModel
public class DetailedTourOrPoi extends TourOrPoi {

  private String subtype;
  private String parentId;
  private String shortText;
  private String longText;
  private String audio;
  private String video;
  /**
   * Images wrapper; while it is null, getImages and getGalleryImages return new empty lists and
   * hasImages returns false.
   */
  private Images images;
  private Region regions;
  /**
   * Ids kept alongside the Region object; only a setter is offered here.
   */
  private ArrayList<String> regionIds;
  private String riskDescription;
  private String weatherDescription;
  private String priceInfo;
  /**
   * A primitive int, so an altitude never set reads as 0 and cannot be told apart from a real
   * altitude of 0.
   */
  private int altitude;
  private Season season;
  private boolean winterActivity;
  /**
   * Boxed Boolean unlike the other flags, so null stays distinct from true and false; it has only
   * a setter here.
   */
  private Boolean opened;
  private Comments comments;
  private String gettingThere;
  private String parking;
  private String publicTransit;
  private Links links;
  private boolean top;
  private boolean publicTransportFriendly;
  private ArrayList<TourOrPoi> relatedObjects;
  private ArrayList<TourOrPoi> subEvents;
  private ArrayList<TourOrPoi> tourRecommendations;
  /**
   * Declared as List rather than ArrayList like the other object lists, so setStageTours accepts
   * any List implementation.
   */
  private List<TourOrPoi> stageTours;
  private ArrayList<TourOrPoi> conditions;
  /**
   * Both stay 0 until set, so a rating of 0 with a count of 0 is the unset state.
   */
  private float communityRating;
  private int communityRatingCount;
  private String organizer;
  private String registration;
  /**
   * Raw GeoJSON text; isRoundTour parses it on each call and treats null as not a round tour.
   */
  private String geoJson;
  /**
   * Difficulties wrapper; getDifficulties falls back to a new empty list while it is null.
   */
  private Difficulties difficulties;
  /**
   * These four ratings are primitive ints and read 0 until their setters run.
   */
  private int condition;
  private int qualityOfExperience;
  private int technique;
  private int landscape;
  private String startingPoint;
  private String destination;
  private String directions;
  private String tip;
  private String equipment;
  private String safetyGuidelines;
  private String additionalInformation;
  private String groundDescription;
  private String crestDescription;
  private String trackSignage;
  private String literature;
  private String maps;
  /**
   * Returned unchanged by both getEncodedGeometry and getGeometry, so the two getters always
   * agree.
   */
  private String geometry;
  private Pois pois;
  private ElevationProfile elevationProfile;
  private Mountaineering mountaineering;
  private String avalancheRegions;
  private String strokeColor;
  private Offer offer;
  /**
   * Booking link and title are kept as two plain strings, separate from the offer object.
   */
  private String bookingUrl;
  private String bookingTitle;
  private MountainHut mountainHut;
  private Lodging lodging;
  private String phone;
  private String fax;
  private String email;
  private String homepage;
  private String businessHours;
  private String fees;
  private Address address;
  private Meta meta;
  private String favicon;
  private String sourceId;
  private ArrayList<Category> subCategories;
  private ArrayList<String> mapOverlays;
  private long extractionTime;
  /**
   * Has no setter in this class; only deleteRoutingContainer changes it, by setting it to null.
   */
  private RoutingContainer routingContainer;

  /**
   * Leaves every field declared here at its default value; values arrive through the setters.
   */
  public DetailedTourOrPoi() {
  }

  /**
   * Passes id and type to the parent constructor; all detail fields stay at their defaults.
   */
  public DetailedTourOrPoi(String id, OoiType type) {
    super(id, type);
  }

  /**
   * Delegates to the Images wrapper; without one a new empty list is made on each call, so items
   * added to it are not stored.
   */
  public ArrayList<Images.Image> getImages() {
    return images != null ? images.getImages() : new ArrayList<Images.Image>();
  }

  /**
   * Leaves the decision to Images.hasImages; a missing wrapper means no images.
   */
  public boolean hasImages() {
    return images != null && images.hasImages();
  }

  public ArrayList<Images.Image> getGalleryImages() {
    return images != null ? images.getGalleryImages() : new ArrayList<Images.Image>();
  }

  /**
   * Builds the gallery list through getGalleryImages, so a missing wrapper gives false.
   */
  public boolean hasGalleryImages() {
    return !getGalleryImages().isEmpty();
  }

  /**
   * Same fallback as getImages: a new empty list while no Difficulties wrapper is set.
   */
  public ArrayList<Difficulty> getDifficulties() {
    return difficulties != null ? difficulties.getDifficulties() : new ArrayList<Difficulty>();
  }

  /**
   * Built on getDifficulties, so a missing wrapper gives false.
   */
  public boolean hasDifficulties() {
    return !getDifficulties().isEmpty();
  }

  /**
   * Server content is public; own tours only once published.
   */
  public boolean isPublicContent() {
    // Only an own tour that is not published gives false: an object that is not an own tour
    // returns true without asking isPublished, and an own tour returns its published state.
    return !isOwnTour() || isPublished();
  }

  /**
   * Example: title "Hut" and short text "<p>Nice view</p> " give "Hut\nNice view", since the regex
   * removes every tag and the rest is trimmed. A null title starts from an empty string, and a
   * short text that StringUtils.isNotEmpty rejects adds no line break.
   */
  public String getShareableDescription() {
    String text = getTitle() != null ? getTitle() : "";
    if (StringUtils.isNotEmpty(shortText)) {
      text += "\n" + shortText.replaceAll("<[^>]*>", "").trim();
    }
    return text;
  }

  /**
   * Gives the same string as getGeometry; no decoding happens here.
   */
  public String getEncodedGeometry() {
    return geometry;
  }

  public boolean isRoundTour() {
    // The null check short-circuits, so parsing only runs for stored GeoJSON; each call builds a
    // new GeoJsonRoute, so frequent callers pay for a parse every time.
    return geoJson != null && new GeoJsonRoute(geoJson).getRoute().isRoundTour();
  }

  public RoutingContainer getRoutingContainer() {
    return routingContainer;
  }

  /**
   * Afterwards getRoutingContainer returns null; no setter exists to restore it.
   */
  public void deleteRoutingContainer() {
    routingContainer = null;
  }

  public void setSubtype(String subtype) {
    this.subtype = subtype;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getShortText() {
    return shortText;
  }

  public void setShortText(String shortText) {
    this.shortText = shortText;
  }

  public String getLongText() {
    return longText;
  }

  public void setLongText(String longText) {
    this.longText = longText;
  }

  public String getAudio() {
    return audio;
  }

  public void setAudio(String audio) {
    this.audio = audio;
  }

  public String getVideo() {
    return video;
  }

  public void setVideo(String video) {
    this.video = video;
  }

  /**
   * Replacing the wrapper changes what every image getter and has method returns from then on.
   */
  public void setImages(Images images) {
    this.images = images;
  }

  /**
   * Returns the Region object, not the list of region ids set through setRegionIds.
   */
  public Region getRegions() {
    return regions;
  }

  public void setRegions(Region regions) {
    this.regions = regions;
  }

  public void setRegionIds(ArrayList<String> regionIds) {
    this.regionIds = regionIds;
  }

  public String getRiskDescription() {
    return riskDescription;
  }

  public void setRiskDescription(String riskDescription) {
    this.riskDescription = riskDescription;
  }

  public String getWeatherDescription() {
    return weatherDescription;
  }

  public void setWeatherDescription(String weatherDescription) {
    this.weatherDescription = weatherDescription;
  }

  public void setPriceInfo(String priceInfo) {
    this.priceInfo = priceInfo;
  }

  public int getAltitude() {
    return altitude;
  }

  public void setAltitude(int altitude) {
    this.altitude = altitude;
  }

  public Season getSeason() {
    return season;
  }

  public void setSeason(Season season) {
    this.season = season;
  }

  public void setWinterActivity(boolean winterActivity) {
    this.winterActivity = winterActivity;
  }

  /**
   * Accepts null as well as true and false.
   */
  public void setOpened(Boolean opened) {
    this.opened = opened;
  }

  public Comments getComments() {
    return comments;
  }

  public void setComments(Comments comments) {
    this.comments = comments;
  }

  public String getGettingThere() {
    return gettingThere;
  }

  public void setGettingThere(String gettingThere) {
    this.gettingThere = gettingThere;
  }

  public String getParking() {
    return parking;
  }

  public void setParking(String parking) {
    this.parking = parking;
  }

  public String getPublicTransit() {
    return publicTransit;
  }

  public void setPublicTransit(String publicTransit) {
    this.publicTransit = publicTransit;
  }

  public void setLinks(Links links) {
    this.links = links;
  }

  public boolean isTop() {
    return top;
  }

  public void setTop(boolean top) {
    this.top = top;
  }

  public boolean isPublicTransportFriendly() {
    return publicTransportFriendly;
  }

  public void setPublicTransportFriendly(boolean publicTransportFriendly) {
    this.publicTransportFriendly = publicTransportFriendly;
  }

  public void setRelatedObjects(ArrayList<TourOrPoi> relatedObjects) {
    this.relatedObjects = relatedObjects;
  }

  public void setSubEvents(ArrayList<TourOrPoi> subEvents) {
    this.subEvents = subEvents;
  }

  public void setTourRecommendations(ArrayList<TourOrPoi> tourRecommendations) {
    this.tourRecommendations = tourRecommendations;
  }

  public void setStageTours(List<TourOrPoi> stageTours) {
    this.stageTours = stageTours;
  }

  /**
   * Returns the stored list as is, null when never set; there is no empty-list fallback as with
   * images.
   */
  public ArrayList<TourOrPoi> getConditions() {
    return conditions;
  }

  public void setConditions(ArrayList<TourOrPoi> conditions) {
    this.conditions = conditions;
  }

  public float getCommunityRating() {
    return communityRating;
  }

  public void setCommunityRating(float communityRating) {
    this.communityRating = communityRating;
  }

  public int getCommunityRatingCount() {
    return communityRatingCount;
  }

  public void setCommunityRatingCount(int communityRatingCount) {
    this.communityRatingCount = communityRatingCount;
  }

  public String getOrganizer() {
    return organizer;
  }

  public void setOrganizer(String organizer) {
    this.organizer = organizer;
  }

  public String getRegistration() {
    return registration;
  }

  public void setRegistration(String registration) {
    this.registration = registration;
  }

  public String getGeoJson() {
    return geoJson;
  }

  /**
   * The next isRoundTour call parses this new text; a null value makes it return false.
   */
  public void setGeoJson(String geoJson) {
    this.geoJson = geoJson;
  }

  /**
   * A null wrapper puts getDifficulties back on its empty-list fallback.
   */
  public void setDifficulties(Difficulties difficulties) {
    this.difficulties = difficulties;
  }

  public int getCondition() {
    return condition;
  }

  /**
   * Sets the condition rating, not the conditions list above.
   */
  public void setCondition(int condition) {
    this.condition = condition;
  }

  public int getQualityOfExperience() {
    return qualityOfExperience;
  }

  public void setQualityOfExperience(int qualityOfExperience) {
    this.qualityOfExperience = qualityOfExperience;
  }

  public int getTechnique() {
    return technique;
  }

  public void setTechnique(int technique) {
    this.technique = technique;
  }

  public int getLandscape() {
    return landscape;
  }

  public void setLandscape(int landscape) {
    this.landscape = landscape;
  }

  public String getStartingPoint() {
    return startingPoint;
  }

  public void setStartingPoint(String startingPoint) {
    this.startingPoint = startingPoint;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public String getDirections() {
    return directions;
  }

  public void setDirections(String directions) {
    this.directions = directions;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public String getEquipment() {
    return equipment;
  }

  public void setEquipment(String equipment) {
    this.equipment = equipment;
  }

  public String getSafetyGuidelines() {
    return safetyGuidelines;
  }

  public void setSafetyGuidelines(String safetyGuidelines) {
    this.safetyGuidelines = safetyGuidelines;
  }

  public void setAdditionalInformation(String additionalInformation) {
    this.additionalInformation = additionalInformation;
  }

  public void setGroundDescription(String groundDescription) {
    this.groundDescription = groundDescription;
  }

  public void setCrestDescription(String crestDescription) {
    this.crestDescription = crestDescription;
  }

  public void setTrackSignage(String trackSignage) {
    this.trackSignage = trackSignage;
  }

  public void setLiterature(String literature) {
    this.literature = literature;
  }

  public void setMaps(String maps) {
    this.maps = maps;
  }

  /**
   * Identical to getEncodedGeometry; both read the same field.
   */
  public String getGeometry() {
    return geometry;
  }

  public void setGeometry(String geometry) {
    this.geometry = geometry;
  }

  public Pois getPois() {
    return pois;
  }

  public void setPois(Pois pois) {
    this.pois = pois;
  }

  public ElevationProfile getElevationProfile() {
    return elevationProfile;
  }

  public void setElevationProfile(ElevationProfile elevationProfile) {
    this.elevationProfile = elevationProfile;
  }

  public void setMountaineering(Mountaineering mountaineering) {
    this.mountaineering = mountaineering;
  }

  public void setAvalancheRegions(String avalancheRegions) {
    this.avalancheRegions = avalancheRegions;
  }

  public String getStrokeColor() {
    return strokeColor;
  }

  public void setStrokeColor(String strokeColor) {
    this.strokeColor = strokeColor;
  }

  public Offer getOffer() {
    return offer;
  }

  public void setOffer(Offer offer) {
    this.offer = offer;
  }

  public String getBookingUrl() {
    return bookingUrl;
  }

  public void setBookingUrl(String bookingUrl) {
    this.bookingUrl = bookingUrl;
  }

  public void setBookingTitle(String bookingTitle) {
    this.bookingTitle = bookingTitle;
  }

  public MountainHut getMountainHut() {
    return mountainHut;
  }

  public void setMountainHut(MountainHut mountainHut) {
    this.mountainHut = mountainHut;
  }

  public Lodging getLodging() {
    return lodging;
  }

  public void setLodging(Lodging lodging) {
    this.lodging = lodging;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setFax(String fax) {
    this.fax = fax;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getHomepage() {
    return homepage;
  }

  public void setHomepage(String homepage) {
    this.homepage = homepage;
  }

  public String getBusinessHours() {
    return businessHours;
  }

  public void setBusinessHours(String businessHours) {
    this.businessHours = businessHours;
  }

  public String getFees() {
    return fees;
  }

  public void setFees(String fees) {
    this.fees = fees;
  }

  /**
   * Returns the stored Address, null when none was set.
   */
  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public Meta getMeta() {
    return meta;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  public String getFavicon() {
    return favicon;
  }

  public void setFavicon(String favicon) {
    this.favicon = favicon;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Returns the stored list as is; unlike Category.getCategory there is no empty-list fallback, so
   * check for null.
   */
  public ArrayList<Category> getSubCategories() {
    return subCategories;
  }

  public void setSubCategories(ArrayList<Category> subCategories) {
    this.subCategories = subCategories;
  }

  /**
   * Returned as stored, null until setMapOverlays runs.
   */
  public ArrayList<String> getMapOverlays() {
    return mapOverlays;
  }

  public void setMapOverlays(ArrayList<String> mapOverlays) {
    this.mapOverlays = mapOverlays;
  }

  /**
   * The time has no getter in this class; the value is stored as given, with no unit conversion.
   */
  public void setExtractionTime(long extractionTime) {
    this.extractionTime = extractionTime;
  }
}
