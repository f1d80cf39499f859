package de.mirorix.routing;

import android.content.Context;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiFactory;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.TourDescription;
import de.mirorix.framework.BackgroundTask;
import de.mirorix.elevation.ElevationService;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.Images;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivity;
import de.mirorix.sync.TourJsonBuilder;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;

/**
 * Combines data from a Tour bundle with the DetailedTour(OrPoi) then saves the result.
 */
public class TourSaveTask extends BackgroundTask {

	private Context context;

	public TourSaveTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return saveTour(((Tour[]) params));
	}

	/**
	 * @see #fillPoi(Context, Tour, DetailedTourOrPoi)
	 */
	protected Tour saveTour(Tour... tours) {
		Tour tour = tours[0];

		// try to fetch existing tour
		ApiCache api = ApiFactory.create(context);
		// The id may name either a tour or a POI, so the tour lookup is tried first and the POI
		// lookup second. If both miss, detailedTour is null and fillPoi fails.
		DetailedTourOrPoi detailedTour = api.getTour(tour.getTourId());
		if (detailedTour == null) {
			detailedTour = api.getDetailedTourOrPoi(tour.getTourId());
		}

		// update data
		fillPoi(context, tour, detailedTour);

		// store data
		api.addToBasket(detailedTour, BasketType.MYROUTES);

		// create result bundle
		Tour result = new Tour(tour.getActivityData(), detailedTour);
		// Track this user activity!
		Tracker.getInstance().track(
				AppSettings.getInstance().isCommunity() ? Aspect.TOUR_PLANNED_COMMUNITY
						: Aspect.TOUR_PLANNED_ANONYMOUS);

		return result;
	}

	/**
	 * Loads data of given Tour bundle into DetailedTourOrPoi.
	 */
	public static void fillPoi(Context context, Tour tour, DetailedTourOrPoi detailedTour) {
		detailedTour.setId(tour.getTourId());
		detailedTour.setTitle(tour.getTitle());

		// keep an existing unpublished workflow state, unless the tour is published
		String state = tour.isPublished() ? "published" : "new";
		// A published tour is always set to "published". Otherwise an existing non-published state
		// is kept, and an empty or "published" state becomes "new".
		detailedTour.setWorkflowState(tour.isPublished() || !StringUtils.hasText(detailedTour.getWorkflowState())
				|| StringUtils.isEqual(detailedTour.getWorkflowState(), "published") ? state : detailedTour.getWorkflowState());

		// ACTIVITY
		TourActivity activity = tour.getTourActivity();
		detailedTour.setActivityId(activity.getCode());
		detailedTour.setIconName(activity.getIconName());

		// ROUTE + PROFILE
		TourRoute route = tour.getRouteState();
		// Without GeoJSON the route JSON is built from the tour. The routing container is deleted
		// so the built JSON is what gets used, and the metrics are recomputed from the plan.
		if (route.hasGeoJson()) {
			detailedTour.setGeoJson(route.getGeoJson());
		} else {
			detailedTour.setGeoJson(TourJsonBuilder.buildTourJson(context, tour));
			detailedTour.deleteRoutingContainer();
			applyRouteData(route.getPlan(), detailedTour);
		}

		// DESCRIPTION
		applyDescription(tour.getActivityData(), tour.getDescription(), detailedTour);

		// IMAGES
		applyImages(tour.getImages(), detailedTour);

		// ELEVATION PROFILE
		addElevationProfile(context, detailedTour);
	}

	private static void addElevationProfile(Context context, DetailedTourOrPoi detailedTour) {
		// This must run last so the elevation check sees the geometry and GeoJSON set above.
		if (ElevationService.isElevationNeeded(context, detailedTour)) {
			ElevationProfile profile = new ElevationProfile(ElevationService.getProfileData(detailedTour));
			detailedTour.setElevationProfile(profile);
		}
	}

	/**
	 * Applies all description details from the given TourDescription to the detailed tour
	 */
	private static void applyDescription(ActivityData activityData, TourDescription description, DetailedTourOrPoi detailedTour) {
		detailedTour.setCondition(description.getCondition());
		detailedTour.setQualityOfExperience(description.getQualityOfExperience());
		detailedTour.setLandscape(description.getLandscape());
		detailedTour.setDifficulties(description.getDifficulties(activityData));
		detailedTour.setSeason(description.getSeason());
		detailedTour.setProperties(description.getProperties(activityData));
		detailedTour.setShortText(description.getShortText());
		detailedTour.setLongText(description.getLongText());
		detailedTour.setDirections(description.getDirections());
		detailedTour.setStartingPoint(description.getStartingPoint());
		detailedTour.setDestination(description.getDestination());
		detailedTour.setGettingThere(description.getGettingThere());
		detailedTour.setParking(description.getParking());
		detailedTour.setPublicTransit(description.getPublicTransit());
		detailedTour.setPublicTransportFriendly(description.isPublicTransportFriendly());
	}

	/**
	 * Recalculates all route related data from the actual Routeplan.
	 */
	private static void applyRouteData(RoutePlan routePlan, DetailedTourOrPoi detailedTour) {
		RouteSummary summary = new RouteSummary(routePlan);
		// start address, if defined
		GeoAddress start = summary.getStartAddress();
		if (start != null) {
			detailedTour.setLatitude(start.getLatitude());
			detailedTour.setLongitude(start.getLongitude());
		}
		// route metrics
		detailedTour.setLength(summary.getTotalDistance());
		// The duration in hours is rounded to a whole number. Example: 2.5 h becomes 3.
		detailedTour.setTime((int) Math.round(summary.getTotalDuration()));
		detailedTour.setGeometry(summary.getLabel());
		detailedTour.setAscent(summary.getAscent());
		detailedTour.setDescent(summary.getDescent());
		detailedTour.setMaxAltitude(summary.getMaxAltitude());
		detailedTour.setMinAltitude(summary.getMinAltitude());
		// always nullified
		detailedTour.setGroundDescription(null);
		detailedTour.setCrestDescription(null);
	}

	/**
	 * Applies all image details from the given ImageList to the detailed tour
	 */
	private static void applyImages(ImageList images, DetailedTourOrPoi detailedTour) {
		// put selected image into image id field
		Image selected = images.getSelected();
		if (selected != null) {
			// A selected image without an id is keyed by its URI, and the same value is written
			// back as its id.
			detailedTour.setImageid(selected.hasId() ? selected.getId() : selected.getUriString());
			selected.setId(detailedTour.getImageId());
		} else {
			detailedTour.setImageid(null);
		}

		// put all images into image field
		Images savedImages = new Images();
		for (Image image : images.getImages()) {
			Images.Image savedImage = new Images.Image(image);
			// The bundle image takes the id the Images.Image has, keeping the bundle and the saved
			// tour in step.
			image.setId(savedImage.getId());
			savedImages.add(savedImage);
		}
		detailedTour.setImages(savedImages);
	}

}
