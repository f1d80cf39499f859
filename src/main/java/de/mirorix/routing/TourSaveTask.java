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
		// lookup second. If both miss, ttr is null and fillPoi fails.
		DetailedTourOrPoi ttr = api.getTour(tour.getTourId());
		if (ttr == null) {
			ttr = api.getDetailedTourOrPoi(tour.getTourId());
		}

		// update data
		fillPoi(context, tour, ttr);

		// store data
		api.addToBasket(ttr, BasketType.MYROUTES);

		// create result bundle
		Tour result = new Tour(tour.getActivityData(), ttr);
		// Track this user activity!
		Tracker.getInstance().track(
				AppSettings.getInstance().isCommunity() ? Aspect.TOUR_PLANNED_COMMUNITY
						: Aspect.TOUR_PLANNED_ANONYMOUS);

		return result;
	}

	/**
	 * Loads data of given Tour bundle into DetailedTourOrPoi.
	 */
	public static void fillPoi(Context context, Tour tour, DetailedTourOrPoi ttr) {
		ttr.setId(tour.getTourId());
		ttr.setTitle(tour.getTitle());

		// keep an existing unpublished workflow state, unless the tour is published
		String state = tour.isPublished() ? "published" : "new";
		// A published tour is always set to "published". Otherwise an existing non-published state
		// is kept, and an empty or "published" state becomes "new".
		ttr.setWorkflowState(tour.isPublished() || !StringUtils.hasText(ttr.getWorkflowState())
				|| StringUtils.isEqual(ttr.getWorkflowState(), "published") ? state : ttr.getWorkflowState());

		// ACTIVITY
		TourActivity activity = tour.getTourActivity();
		ttr.setActivityId(activity.getCode());
		ttr.setIconName(activity.getIconName());

		// ROUTE + PROFILE
		TourRoute route = tour.getRouteState();
		// Without GeoJSON the route JSON is built from the tour. The routing container is deleted
		// so the built JSON is what gets used, and the metrics are recomputed from the plan.
		if (route.hasGeoJson()) {
			ttr.setGeoJson(route.getGeoJson());
		} else {
			ttr.setGeoJson(TourJsonBuilder.buildTourJson(context, tour));
			ttr.deleteRoutingContainer();
			applyRouteData(route.getPlan(), ttr);
		}

		// DESCRIPTION
		applyDescription(tour.getActivityData(), tour.getDescription(), ttr);

		// IMAGES
		applyImages(tour.getImages(), ttr);

		// ELEVATION PROFILE
		addElevationProfile(context, ttr);
	}

	private static void addElevationProfile(Context context, DetailedTourOrPoi ttr) {
		// This must run last so the elevation check sees the geometry and GeoJSON set above.
		if (ElevationService.isElevationNeeded(context, ttr)) {
			ElevationProfile profile = new ElevationProfile(ElevationService.getProfileData(ttr));
			ttr.setElevationProfile(profile);
		}
	}

	/**
	 * Applies all description details from the given TourDescription to the detailed tour
	 */
	private static void applyDescription(ActivityData activityData, TourDescription tdc, DetailedTourOrPoi ttr) {
		ttr.setCondition(tdc.getCondition());
		ttr.setQualityOfExperience(tdc.getQualityOfExperience());
		ttr.setLandscape(tdc.getLandscape());
		ttr.setDifficulties(tdc.getDifficulties(activityData));
		ttr.setSeason(tdc.getSeason());
		ttr.setProperties(tdc.getProperties(activityData));
		ttr.setShortText(tdc.getShortText());
		ttr.setLongText(tdc.getLongText());
		ttr.setDirections(tdc.getDirections());
		ttr.setStartingPoint(tdc.getStartingPoint());
		ttr.setDestination(tdc.getDestination());
		ttr.setGettingThere(tdc.getGettingThere());
		ttr.setParking(tdc.getParking());
		ttr.setPublicTransit(tdc.getPublicTransit());
		ttr.setPublicTransportFriendly(tdc.isPublicTransportFriendly());
	}

	/**
	 * Recalculates all route related data from the actual Routeplan.
	 */
	private static void applyRouteData(RoutePlan routePlan, DetailedTourOrPoi ttr) {
		RouteSummary summary = new RouteSummary(routePlan);
		// start address, if defined
		GeoAddress start = summary.getStartAddress();
		if (start != null) {
			ttr.setLatitude(start.getLatitude());
			ttr.setLongitude(start.getLongitude());
		}
		// route metrics
		ttr.setLength(summary.getTotalDistance());
		// The duration in hours is rounded to a whole number. Example: 2.5 h becomes 3.
		ttr.setTime((int) Math.round(summary.getTotalDuration()));
		ttr.setGeometry(summary.getLabel());
		ttr.setAscent(summary.getAscent());
		ttr.setDescent(summary.getDescent());
		ttr.setMaxAltitude(summary.getMaxAltitude());
		ttr.setMinAltitude(summary.getMinAltitude());
		// always nullified
		ttr.setGroundDescription(null);
		ttr.setCrestDescription(null);
	}

	/**
	 * Applies all image details from the given ImageList to the detailed tour
	 */
	private static void applyImages(ImageList images, DetailedTourOrPoi ttr) {
		// put selected image into image id field
		Image selected = images.getSelected();
		if (selected != null) {
			// A selected image without an id is keyed by its URI, and the same value is written
			// back as its id.
			ttr.setImageid(selected.hasId() ? selected.getId() : selected.getUriString());
			selected.setId(ttr.getImageId());
		} else {
			ttr.setImageid(null);
		}

		// put all images into image field
		Images images2 = new Images();
		for (Image image : images.getImages()) {
			Images.Image image2 = new Images.Image(image);
			// The bundle image takes the id the Images.Image has, keeping the bundle and the saved
			// tour in step.
			image.setId(image2.getId());
			images2.add(image2);
		}
		ttr.setImages(images2);
	}

}
