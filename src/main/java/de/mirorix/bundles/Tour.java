/*
 * Holds a tour being edited and keeps its way options and route plan in step. A tour has a title,
 * a publish flag, the chosen activity, a description, images, way options (speed, way type, round
 * trip) and route state. Each constructor fills the fields and then calls updateRouteFromState,
 * which overrides the way options with values from the stored route info when there is one. Option
 * changes that must reach the route plan go through applyWayOptions, and setActivityData sends
 * activity switches through it before filtering the description. differsFrom reports whether two
 * tours differ in the fields that matter; the route state itself is never parceled.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.application.RoutingPreferences;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.routing.RouteInfo;
import de.mirorix.routing.SportType;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.TourRoute;

@SuppressWarnings("unused")
public class Tour implements Parcelable {

    /**
     * In the empty-tour constructor this is the timestamp from the routing preferences; the other
     * constructors take it from their source.
     */
    private String tourId;
    private String title;
    /**
     * Boxed, but every constructor assigns it, so isPublished can unbox it.
     */
    private Boolean published;

    private ActivityData activityData;
    private TourDescription description;
    private ImageList images;

	private WayOptions wayOptions;
	/**
	 * Not written to the parcel; the parcel and copy constructors create a new TourRoute from the
	 * tour id instead of copying a route.
	 */
	private TourRoute routeState;

    // Init empty tour instance
	public Tour(ActivityData activityData, RoutingPreferences preferences) {
        super();
		tourId = preferences.getTimestamp();
        title = null;
        published = false;

        this.activityData = activityData;
        description = new TourDescription();
        images = new ImageList();

        // Options start from the chosen activity and the preferences' round-trip flag; WayOptions
        // also reads the last saved speed and way type from the app settings.
        this.wayOptions = new WayOptions(activityData.getActivity(), preferences.isRoundtripPlanned());
        routeState = new TourRoute(tourId);

        // Must run last, after wayOptions and routeState are set, because it only acts when both
        // are non-null.
        updateRouteFromState();
    }

    /**
     * @param activityData The data for all available sport disciplines and activities to eventually choose from
     * @param detailTour The {@link de.mirorix.objects.DetailedTourOrPoi} to take the data from
     */
	public Tour(ActivityData activityData, DetailedTourOrPoi detailTour) {
        super();
        tourId = detailTour.getId();
        title = detailTour.getTitle();
        // Only tour and planned objects can be published; any other type yields false even if the
        // source reports itself as published.
        published = (detailTour.is(OoiType.TOUR) || detailTour.is(OoiType.PLANNED)) && detailTour.isPublished();

        this.activityData = activityData;
        description = new TourDescription(detailTour);
        images = new ImageList(detailTour);

		wayOptions = new WayOptions(activityData.getActivity(), detailTour.isRoundTour());
		routeState = new TourRoute(detailTour);

        updateRouteFromState();
    }

    /**
     * Copy constructor
     */
	public Tour(Tour template) {
        super();

        tourId = template.tourId;
        title = template.title;
        published = template.published;

        activityData = template.activityData;
        description = new TourDescription(template.description);
        images = new ImageList(template.images);

		wayOptions = new WayOptions(template.wayOptions);
		// A new TourRoute is made from the template's id rather than copying the template's route
		// state.
		routeState = new TourRoute(template.tourId);

		updateRouteFromState();
    }

    /**
     * Re-create from Parcel
     */
	private Tour(Parcel in) {
        super();

        // Reads must follow the exact order of writeToParcel.
        tourId = in.readString();
        title = in.readString();
        published = in.readByte() != 0;

        activityData = in.readParcelable(ActivityData.class.getClassLoader());
        description = in.readParcelable(TourDescription.class.getClassLoader());
        images = in.readParcelable(ImageList.class.getClassLoader());

		wayOptions = in.readParcelable(WayOptions.class.getClassLoader());
		routeState = new TourRoute(tourId);

		updateRouteFromState();
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tourId);
        dest.writeString(title);
        dest.writeByte((byte) (published ? 1 : 0));

        dest.writeParcelable(activityData, 0);
        dest.writeParcelable(description, 0);
        dest.writeParcelable(images, 0);

		dest.writeParcelable(wayOptions, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tour> CREATOR = new Creator<Tour>() {
        @Override
		public Tour createFromParcel(Parcel in) {
            return new Tour(in);
        }

        @Override
		public Tour[] newArray(int size) {
            return new Tour[size];
        }
    };

    /**
     * Compares the relevant fields of this instance to the given one.
     *
     * @param otherTour The other tour to test
     * @return <code>True</code> if there are differences, <code>false</code> if the two tours are deemed equal
     */
	public boolean differsFrom(Tour otherTour) {
        boolean differs = false;
        // A null tour counts as not different, so the method returns false.
        if (otherTour != null) {

            // Evaluation stops at the first difference; description, images and route state each
            // use their own differsFrom.
            differs = !StringUtils.isEqual(getTitle(), otherTour.getTitle())
                    || isPublished() != otherTour.isPublished()
                    || getDescription().differsFrom(otherTour.getDescription())
                    || getImages().differsFrom(otherTour.getImages())
                    || getRouteState().differsFrom(otherTour.getRouteState());

            // way options and activity are only compared for tours with a title
            if (!differs && StringUtils.isNotEmpty(getTitle())) {

                // Activity names are only compared when both tours have an activity, since
                // getActivityName dereferences it; speed, way type and round-trip flag are
                // compared in any case.
                differs = getWayOptions().differsInSpeedOrType(otherTour.getWayOptions())
                        || hasTourActivity() && otherTour.hasTourActivity()
						&& !StringUtils.isEqual(getActivityName(), otherTour.getActivityName());
            }
        }
        return differs;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public boolean hasTitle() {
        // Titles set through setTitle are trimmed, so a title of only spaces becomes empty and
        // counts as none.
        return title != null && !title.equals("");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title != null ? title.trim() : null;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

	public boolean hasTourActivity() {
		return getTourActivity() != null;
	}

	public ActivityData getActivityData() {
        return activityData;
    }

	public TourActivity getTourActivity() {
        return activityData.getActivity();
    }

    public TourActivityTree getActivityTree() {
        return activityData.getTree();
    }

	public void setActivityData(ActivityData activityData) {

		// Way options are rebuilt only when there was no activity before or the activity code
		// changes, keeping the round-trip flag. This runs before the new data is stored, so
		// applyWayOptions compares against the old options. In this branch the new data must carry
		// an activity, because the WayOptions constructor reads its code.
		if ((this.activityData.getActivity() == null) || !this.activityData.getActivityName().equals(activityData.getActivityName())) {
			applyWayOptions(new WayOptions(activityData.getActivity(), wayOptions.isRoundTour()));
		}

		this.activityData = activityData;

		// Drops property tags and difficulty ids that the new activity data does not offer.
		description.filterByActivity(activityData);

		if (this.activityData.getActivity() != null) {
			// The activity is remembered in the app settings only when one is set.
			AppSettings.getInstance().setLastActivityId(this.activityData.getActivityName());
		}
    }

	public String getActivityName() {
        // Throws a NullPointerException when no activity is set; differsFrom checks
        // hasTourActivity before calling it.
        return getTourActivity().getCode();
    }

    public SportType getSportType() {
		// Without an activity the sport type falls back to Outdoor.
		return hasTourActivity()
			? getTourActivity().getNetwork()
			: SportType.Outdoor;
    }

	public Category getCategory() {
		return hasTourActivity() ? getTourActivity().getCategory() : null;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasDescription() {
		return description != null;
	}

    public TourDescription getDescription() {
        return description;
    }

	public void setDescription(TourDescription description) {
        this.description = description;
    }

	public boolean hasImages() {
        return images != null && images.hasImagesOrSelection();
    }

    public ImageList getImages() {
        return images;
    }

    public void setImages(ImageList images) {
        this.images = images;
    }

	public WayOptions getWayOptions() {
		return wayOptions;
	}

	public void setWayOptions(WayOptions wayOptions) {
		this.wayOptions = wayOptions;
	}

	public int getRouteLength() {
		// The length here is the number of addresses in the route state.
		return getRouteState().getAddressCount();
    }

	public RoutePlan getRouteData() {
		return getRouteState().getPlan();
	}

	public TourRoute getRouteState() {
		return routeState;
	}

	public boolean hasRoute() {
		return routeState != null && routeState.hasMultipleAddresses();
	}

	public boolean isRouteStale() {
		// A missing route counts as stale; otherwise the route state decides, given the round-trip
		// flag, whether segments are missing.
		return routeState == null || routeState.hasMissingSegments(isRoundTour());
	}

	/**
	 * Applies the given options. If speed, route type or round tour setting differ, the route plan
	 * is updated and its GeoJson cleared.
	 *
	 * @return True if {@link WayOptions} differed from the new ones.
	 */
	public boolean applyWayOptions(WayOptions newOptions) {
		boolean differed = false;
		// Example: with speed and way type unchanged and round trip switched from on to off, the
		// first branch runs and only the last segment is dropped. A new speed or way type instead
		// re-applies the options to the whole plan.
		if (getWayOptions().differsInSpeedOrType(newOptions)) {
			if (getWayOptions().differsOnlyInRoundTour(newOptions)) {
				// Roundtrip setting was changed between true and false
				getRouteData().removeLastSegment();
			} else {
				getRouteData().applyOptions(newOptions);
			}
			// Either kind of change invalidates the stored route geometry, so it is cleared.
			getRouteState().clearGeoJson();
			differed = true;
		}
		// The new options are stored even when nothing differed.
		setWayOptions(newOptions);
		return differed;
	}

	public boolean isRoundTour() {
		return wayOptions != null && getWayOptions().isRoundTour();
	}

	// Takes activity and way options from the stored route, if there is one
	private void updateRouteFromState() {
		if (routeState != null && wayOptions != null) {
			RouteInfo routeInfo = routeState.getInfo();
			if (routeInfo != null) {
				// The route info's icon name selects the activity, or the tree's default when no
				// activity matches.
				TourActivity activity = activityData.getTree().findActivityOrDefaultByIconName(routeInfo.getIconName());
				// Goes through applyWayOptions so the route plan gets the activity's options. The
				// setters below change the stored options directly and neither update the plan nor
				// clear GeoJson, though they do write their values to the app settings.
				applyWayOptions(new WayOptions(activity, isRoundTour()));
				wayOptions.setWayType(routeInfo.getWayType());
				// The route info's speed is read with that activity's default speed passed along,
				// to be used when the route has none.
				wayOptions.setSpeed(routeInfo.getSpeed(activity.getSpeedDefinition().getDefaultSpeed()));
				wayOptions.setRoundTour(routeInfo.isRoundTour());
			}
		}
	}
}
