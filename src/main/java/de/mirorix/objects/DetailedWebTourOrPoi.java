/*
 * Holds a detailed tour, POI or offer record in its source shape and turns it into a
 * DetailedTourOrPoi through transform(). Fields used by every type are copied first. The method
 * then branches on the frontend type. Tours get route, elevation, rating, mountaineering and stage
 * data. All other types get offer, booking, contact data and coordinates parsed from the geometry
 * string. Meta, category and extraction time are set last, so the returned object is fully built
 * by one call, and the source object is not changed.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class DetailedWebTourOrPoi extends WebTourOrPoi {

  private Images images;
  private Season season;
  private Exposition exposition;
  private Difficulties difficulties;

  private RiskPotential riskPotential;

  private Links links;
  private Media media;

  private Conditions currentConditions;
  private Comments comments;

  /**
   * Holds bare IDs only; transform wraps each one in a TourOrPoi that has nothing but its id set.
   */
  private ArrayList<String> relatedOOI;
  private ArrayList<String> subEvent;

  // ////////////////////////////////////////////////////////////////////////////
  // TOUR

  // General
  private ArrayList<TourOrPoi> tourRecommendations;
  /**
   * Passed on only when isStagesTour() is true.
   */
  private List<TourOrPoi> stageTours;
  private Pois pois;
  private LineOptions lineOptions;

  // Alpine
  private String geoJson;
  private String startingPointDescr;
  private String destination;
  private String directions;
  private String stageTour; // Parend-ID, wenn ein Teil einer Etappentour
  private String tip;
  private String equipment;
  private String safetyGuidelines;
  private String additionalInformation;

  private String groundDescription;
  private String crestDescription;
  private String trackSignage;
  private String literature;
  private String maps;
  private ElevationProfile elevationProfile;

  // Mountaineering
  private int wallHeight;
  /**
   * Primitive mountaineering values stay 0 or false when the source leaves them out. They are
   * copied into a Mountaineering object only for tours.
   */
  private int joinPointMeter;
  private int joinPointDuration;
  private int climbingLengthMeter;
  private int climbingLengthDuration;
  private int descentMeter;
  private int descentDuration;
  private String firstAscent;
  private String creatorMaintainer;
  private String ropelength;
  private String longExtender;
  private boolean belayStationDrillingBolt;
  private boolean belayStationMobileSaftyAgent;
  private boolean belayStationNormalBolt;
  private boolean belayStationRedirectionRoping;
  private boolean intermediateBelayDrillingBolt;
  private boolean intermediateBelayMobileSaftyAgent;
  private boolean intermediateBelayNormalBolt;
  private boolean intermediateBelaySporadicBolt;

  /**
   * Ends up as the activity id, not as the output type; the output type comes from
   * getFrontendtype().
   */
  private String type;

  // Avalanche
  private String avalancheRegions;

  // ////////////////////////////////////////////////////////////////////////////
  // POI

  private boolean winterActivity;
  /**
   * Boxed, so a missing value stays null and reaches the output as null, unlike the primitive
   * winterActivity, which becomes false.
   */
  private Boolean opened; // Ist die Location aktuell geöffnet?

  private String gettingThere; // Anreise beschreibung
  private String parking; // Parkplatz Text
  private String publicTransit; // Anreise öffi Text

  private String homepage;
  private String email;
  private String phone;
  private String fax;
  private String pricing;
  private String businessHours;

  /**
   * Goes to setFees, separate from pricing, which goes to setPriceInfo.
   */
  private String fee; // Preis textfeld

  // Offer
  private String offerBegin;
  private String offerEnd;
  private String onlineBegin;
  private String onlineEnd;
  private String bookingUrl;
  private String services;
  private String terms;
  /**
   * Read only when the frontend type is OFFER, like the other offer fields around it.
   */
  private int duration;
  private String durationText;
  private int offererId;
  private String offererName;

  // Bookings
  private Booking[] booking;

  private String shortText;

  private Address address;

  /**
   * Builds a new DetailedTourOrPoi on each call; nested objects such as images, season, links and
   * pois are handed over by reference, not rebuilt.
   */
  @Override
  public DetailedTourOrPoi transform() {
    final DetailedTourOrPoi oa = new DetailedTourOrPoi();

    // The output type drives the later branches, and getFrontendtype() must not be null because
    // equals is called on it below.
    oa.setType(getFrontendtype());

    oa.setId(getId());
    oa.setTitle(getTitle());
    oa.setLocalizedTitle(getLocalizedTitle());
    oa.setActivityId(type);

    // Shorttext
    oa.setShortText(shortText);
    oa.setLongText(getLongText());

    // Images
    final PrimaryImage primaryImage = getPrimaryImage();
    // The image id stays unset when there is no primary image; the full images collection is still
    // passed on below.
    if (primaryImage != null) {
      oa.setImageid(primaryImage.getId());
    }

    oa.setImages(images);

    // Media
    if (media != null) {

      // Audio
      final ArrayList<Media.MediaElement> audio = media.getAudio();
      // Both null and empty lists are skipped, so get(0) is reached only with at least one entry.
      if (audio != null && !audio.isEmpty()) {
        // Only the first audio entry is used.
        final Media.MediaElement mediaelement = audio.get(0);
        if (mediaelement != null) {
          oa.setAudio(mediaelement.getUrl());
        }
      }

      // Video
      if (media.getVideo() != null && !media.getVideo().isEmpty()) {
        // As with audio, only the first video entry is used.
        final Media.MediaElement iframe = media.getVideo().get(0);
        if (iframe != null) {
          oa.setVideo(iframe.getUrl());
        }
      }
    }

    // Regions
    oa.setRegions(getRegions());

    // RegionsIDs
    if (getRegions() != null) {
      // Region ids are set only when regions exist; null ids are skipped. For regions with ids
      // "a", null, "b" the list is ["a","b"], and a null inner region list gives an empty list,
      // not null.
      final ArrayList<Region> regions = getRegions().getRegion();
      final ArrayList<String> regionidlist = new ArrayList<String>();
      if (regions != null) {
        for (final Region region : regions) {
          final String id = region.getId();
          if (id != null) {
            regionidlist.add(id);
          }
        }
      }
      oa.setRegionIds(regionidlist);
    }

    // Risk
    oa.setDayOfInspection(getDayOfInspection());
    oa.setRiskDescription(getRiskDescription());
    oa.setWeatherDescription(getWeatherDescription());

    // Price
    oa.setPriceText(getPriceText());
    // pricing fills the price info, while the price text and price come from the base class.
    oa.setPriceInfo(pricing);
    oa.setPrice(getPrice());

    // Extra
    oa.setAltitude(getAltitude());
    oa.setSeason(season);
    oa.setWinterActivity(winterActivity);
    oa.setOpened(opened);

    // Comments
    oa.setComments(comments);

    // Directions
    oa.setGettingThere(gettingThere);
    oa.setParking(parking);
    oa.setPublicTransit(publicTransit);

    // Links
    oa.setLinks(links);

    // Labels
    if (getLabels() != null) {
      // Both label flags are left at their output defaults when there are no labels.
      oa.setTop(getLabels().isTop());
      oa.setPublicTransportFriendly(getLabels().isPublicTransportFriendly());
    }

    // Properties
    if (getProperties() != null) {
      oa.setProperties(getProperties().getProperties());
    }

    // Related objects
    if (relatedOOI != null) {
      // Keeps the order of relatedOOI; duplicate ids give duplicate entries.
      final ArrayList<TourOrPoi> list = new ArrayList<TourOrPoi>();
      for (int i = 0; i < relatedOOI.size(); i++) {
        final TourOrPoi relatedObject = new TourOrPoi();
        relatedObject.setId(relatedOOI.get(i));
        list.add(relatedObject);
      }
      oa.setRelatedObjects(list);
    }

    // Same id wrapping as for related objects, kept as a separate list.
    if (subEvent != null) {
      final ArrayList<TourOrPoi> subEvents = new ArrayList<TourOrPoi>();
      for (int i = 0; i < subEvent.size(); i++) {
        final TourOrPoi subEventObject = new TourOrPoi();
        subEventObject.setId(subEvent.get(i));
        subEvents.add(subEventObject);
      }
      oa.setSubEvents(subEvents);
    }

    // Conditions
    if (currentConditions != null) {
      oa.setConditions(currentConditions.getConditions());
    }

    // Rating
    final Rating rating = getRating();
    // Community rating is set for all types here; the same rating object is read again in the tour
    // branch for difficulty and the other scores.
    if (rating != null) {

      // Ratings
      oa.setCommunityRating(rating.getCommunityRating());
      oa.setCommunityRatingCount(rating.getCommunityRatingCount());
    }

    // Location
    oa.setLocation(getLocationName());
    oa.setLocationAddress(getLocationAddress());

    // Organizer
    oa.setOrganizer(getOrganizer());

    // Registration
    oa.setRegistration(getRegistration());

    // Dates
    oa.setNextDates(getNextDates());

    // Tour
    if (getFrontendtype().equals(OoiType.TOUR)) {

      // From here to the else, only tours are handled.
      oa.setGeoJson(geoJson);

      // Location
      if (getStartingPoint() == null) {
        // 0/0 marks a missing starting point; the same convention is used for time and elevation
        // below.
        oa.setLatitude(0);
        oa.setLongitude(0);
      } else {
        oa.setLatitude(getStartingPoint().getLat());
        oa.setLongitude(getStartingPoint().getLon());
      }

      // Length
      oa.setLength(getLength());

      // Level
      oa.setRanking(getRanking());

      // Time
      final Time time = getTime();
      // Missing time data becomes 0 rather than null.
      if (time == null) {
        oa.setTime(0);
      } else {
        oa.setTime(time.getMin());
      }

      // Elevation
      final Elevation elevation = getElevation();
      // All four elevation values fall back to 0 together when there is no elevation block.
      if (elevation == null) {
        oa.setAscent(0);
        oa.setDescent(0);
        oa.setMinAltitude(0);
        oa.setMaxAltitude(0);
      } else {
        oa.setAscent(elevation.getAscent());
        oa.setDescent(elevation.getDescent());
        oa.setMinAltitude(elevation.getMinAltitude());
        oa.setMaxAltitude(elevation.getMaxAltitude());
      }

      oa.setDifficulties(difficulties);

      // Without a rating these fields keep their output defaults.
      if (rating != null) {
        oa.setDifficulty(rating.getDifficulty());

        oa.setCondition(rating.getCondition());
        oa.setQualityOfExperience(rating.getQualityOfExperience());
        oa.setTechnique(rating.getTechnique());
        oa.setLandscape(rating.getLandscape());
      }

      // The text description goes here; the coordinates set above come from getStartingPoint().
      oa.setStartingPoint(startingPointDescr);
      oa.setDestination(destination);
      oa.setDirections(directions);
      oa.setTip(tip);
      oa.setEquipment(equipment);
      oa.setSafetyGuidelines(safetyGuidelines);
      oa.setAdditionalInformation(additionalInformation);

      oa.setGroundDescription(groundDescription);
      oa.setCrestDescription(crestDescription);
      oa.setTrackSignage(trackSignage);
      oa.setLiterature(literature);
      oa.setMaps(maps);

      oa.setGeometry(getGeometry());
      oa.setPois(pois);
      oa.setElevationProfile(elevationProfile);

      // Mountaineering
      final Mountaineering mountaineering = new Mountaineering();
      // A Mountaineering object is attached to every tour, even when all its values are 0 or
      // false. The day of inspection is set both here and on the top-level object.
      mountaineering.setWallHeight(wallHeight);
      mountaineering.setJoinPointMeter(joinPointMeter);
      mountaineering.setJoinPointDuration(joinPointDuration);
      mountaineering.setClimbingLengthMeter(climbingLengthMeter);
      mountaineering.setClimbingLengthDuration(climbingLengthDuration);
      mountaineering.setDescentMeter(descentMeter);
      mountaineering.setDescentDuration(descentDuration);
      mountaineering.setDayOfInspection(getDayOfInspection());
      mountaineering.setFirstAscent(firstAscent);
      mountaineering.setCreatorMaintainer(creatorMaintainer);
      mountaineering.setRopelength(ropelength);
      mountaineering.setLongExtender(longExtender);
      mountaineering.setBelayStationDrillingBolt(belayStationDrillingBolt);
      mountaineering.setBelayStationMobileSafetyAgent(belayStationMobileSaftyAgent);
      mountaineering.setBelayStationNormalBolt(belayStationNormalBolt);
      mountaineering.setBelayStationRedirectionRoping(belayStationRedirectionRoping);
      mountaineering.setIntermediateBelayDrillingBolt(intermediateBelayDrillingBolt);
      mountaineering.setIntermediateBelayMobileSafetyAgent(intermediateBelayMobileSaftyAgent);
      mountaineering.setIntermediateBelayNormalBolt(intermediateBelayNormalBolt);
      mountaineering.setIntermediateBelaySporadicBolt(intermediateBelaySporadicBolt);
      mountaineering.setExposition(exposition);
      mountaineering.setRiskPotential(riskPotential);

      oa.setMountaineering(mountaineering);

      // Avalanche
      oa.setAvalancheRegions(avalancheRegions);

      // Only the stroke color is taken from the line options.
      if (lineOptions != null) {
        oa.setStrokeColor(lineOptions.getStrokeColor());
      }

      // isStagesTour is tested first, so a record for which both checks are true is marked
      // "stageTour" and gets no parent id. A stage part takes its parent id from the stageTour
      // field.
      if (isStagesTour()) {
        oa.setSubtype("stageTour");
        oa.setStageTours(stageTours);
      } else if (isStageTour()) {
        oa.setSubtype("stageTourPart");
        oa.setParentId(stageTour);
      }
    } else {
      // Offer
      if (getFrontendtype().equals(OoiType.OFFER)) {
        // Only OFFER gets an Offer object; other non-tour types skip it but still get the booking,
        // contact and location data below.
        final Offer offer = new Offer();
        offer.setOfferBegin(offerBegin);
        offer.setOfferEnd(offerEnd);
        offer.setOnlineBegin(onlineBegin);
        offer.setOnlineEnd(onlineEnd);
        offer.setBookingUrl(bookingUrl);
        offer.setServices(services);
        offer.setTerms(terms);
        offer.setPriceText(getPriceText());
        offer.setDuration(duration);
        offer.setDurationText(durationText);
        offer.setOffererId(offererId);
        offer.setOffererName(offererName);

        oa.setOffer(offer);
      }

      // Booking
      if (booking != null && booking.length > 0) {
        // Only the first booking's URL and title are used; the others are ignored.
        oa.setBookingUrl(booking[0].getBookingUrl());
        oa.setBookingTitle(booking[0].getTitle());
      }

      // Skiresort
      oa.setSkiresort(getSkiresort());

      // Mountainhut
      oa.setMountainHut(getMountainHut());

      // Lodging
      oa.setLodging(getLodging());

      // Recommendations
      oa.setTourRecommendations(tourRecommendations);

      // Location
      final String geometrie = getGeometry();
      // The geometry is read as "lon,lat" split at the first comma. For "13.85,46.61" p stops at
      // 5, giving lon 13.85 and lat 46.61, which are stored swapped into latitude/longitude order.
      // A null geometry gives 0/0.
      if (geometrie == null) {
        oa.setLatitude(0);
        oa.setLongitude(0);
      } else {
        int p = 0;
        while (geometrie.charAt(p) != ',') {
          p++;
        }

        final double lon = Double.valueOf(geometrie.substring(0, p));
        p++;
        final double lat = Double.valueOf(geometrie.substring(p, geometrie.length()));
        oa.setLatitude(lat);
        oa.setLongitude(lon);
      }

      oa.setPhone(phone);
      oa.setFax(fax);
      oa.setEmail(email);
      oa.setHomepage(homepage);
      oa.setBusinessHours(businessHours);
      oa.setFees(fee);
      oa.setAddress(address);
    }

    // Meta
    if (getMeta() != null) {
      // The workflow state is copied out of meta, next to the meta object itself.
      oa.setMeta(getMeta());
      oa.setWorkflowState(getMeta().getWorkflowState());

      // SourceId
      final Source source = getMeta().getSource();
      if (source != null) {
        final Favicon favicon = source.getFavicon();
        // The favicon id and source id are set only when present, so the output fields keep their
        // defaults otherwise.
        if (favicon != null && favicon.getId() != null) {
          oa.setFavicon(favicon.getId());
        }

        if (source.getId() != null) {
          oa.setSourceId(source.getId());
        }
      }
    }

    // Subcategory
    oa.setSubCategories(getSubCategories());

    // Category
    final Category category = getCategory();
    // Category id, icon, name and map overlays are all left unset when there is no category.
    if (category != null) {
      oa.setCategoryid(category.getId());
      oa.setIconName(category.getIconName());
      oa.setCategoryName(category.getName());
      oa.setMapOverlays(category.getMapOverlays());
    }

    // Wall-clock time of this call, so two transforms of the same record carry different
    // extraction times.
    oa.setExtractionTime(System.currentTimeMillis());

    return oa;
  }
}
