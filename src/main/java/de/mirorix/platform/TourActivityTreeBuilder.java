/*
 * Turns a category tree into a tour activity tree. Each top-level category becomes an activity
 * category, and each of its child categories becomes an activity only when a matching property
 * gives it an id. getActivityId finds that id, and activityFor picks the sport and way type from
 * the child's icon name. createActivity returns null when there is no id, which buildTourTree uses
 * to drop the child. All methods are static and share no state.
 */
package de.mirorix.platform;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.Property;
import de.mirorix.routing.RouteType;
import de.mirorix.routing.SportType;

public class TourActivityTreeBuilder {

    /**
     * A null category tree gives an empty tree. A top-level category is added even when none of
     * its children produced an activity, so a category can end up empty.
     */
    public static TourActivityTree buildTourTree(Property ooiProperties, CatTree poiCategories) {
        TourActivityTree activityTree = new TourActivityTree();

        if (poiCategories != null) {
            for (Category poiCategory : poiCategories.getCategory()) {
                TourActivityCategory activityCategory = new TourActivityCategory(poiCategory.getName());

                // Only the direct children of each top-level category are read; deeper levels are
                // never visited.
                for (Category poiActivity : poiCategory.getCategory()) {
                    String activityId = getActivityId(ooiProperties, poiActivity);
                    TourActivity tourActivity = activityFor(activityId, poiActivity);
                    if (tourActivity != null) {
                        activityCategory.addActivity(tourActivity);
                    }
                }

                activityTree.addCategory(activityCategory);
            }
        }

        return activityTree;
    }

    /**
     * Four winter icon names use ShortWay. Every other case gets WayNetwork through the
     * three-argument createActivity. An unknown icon name falls to the default and becomes an
     * outdoor activity rather than being dropped by this switch.
     */
    private static TourActivity activityFor(String activityId, Category poiActivity) {
        TourActivity tourActivity;

        // Dispatches on the icon name. A null icon name takes the default, which has no activity
        // id for it, so the activity is dropped.
        switch (poiActivity.getIconName() != null ? poiActivity.getIconName() : "") {
            case "cycling":
                tourActivity = createActivity(activityId, poiActivity, SportType.Cycling);
                break;
            case "mountainbiking":
                tourActivity = createActivity(activityId, poiActivity, SportType.MTB);
                break;
            case "transalpMountainbiking":
                tourActivity = createActivity(activityId, poiActivity, SportType.Transalp);
                break;
            case "racingBike":
                tourActivity = createActivity(activityId, poiActivity, SportType.Racingbike);
                break;
            case "longDistanceCyclingTrack":
                tourActivity = createActivity(activityId, poiActivity, SportType.LongDistanceCycling);
                break;
            case "skifreeride":
            case "skitrailCrosscountry":
                tourActivity = createActivity(activityId, poiActivity, SportType.LiftsAndPists, RouteType.ShortWay);
                break;
            case "sledging":
            case "skitour":
                tourActivity = createActivity(activityId, poiActivity, SportType.MTB, RouteType.ShortWay);
                break;

            default:
                tourActivity = outdoorActivity(activityId, poiActivity);
                break;
        }
        return tourActivity;
    }

    private static TourActivity outdoorActivity(String activityId, Category poiActivity) {
        return createActivity(activityId, poiActivity, SportType.Outdoor);
    }

    /**
     * Gives the way type WayNetwork when the caller names only a sport type.
     */
    private static TourActivity createActivity(String activityId, Category poiActivity, SportType routeType) {
        return createActivity(activityId, poiActivity, routeType, RouteType.WayNetwork);
    }

    private static TourActivity createActivity(String activityId, Category poiActivity, SportType routeType, RouteType wayType) {
        // A null id yields null, and this is the only way an activity is left out of its category.
        return activityId != null ? new TourActivity(activityId, poiActivity, routeType, wayType) : null;
    }

    /**
     * Returns, as a string, the lowest id among properties whose icon name equals the activity's
     * non-empty icon name; for example, matching ids 12 and 7 give "7". It returns null when there
     * are no properties, nothing matches, the activity has no name, its icon name is "skiCircuit",
     * or the lowest id is not above zero.
     */
    private static String getActivityId(Property properties, Category activity) {
        if (properties.hasProperties()) {
            // Zero marks that nothing has been chosen yet, so a property with id zero can never
            // become the result.
            int lowestSubCategoryId = 0;
            for (Property p : properties.getProperties()) {
                /* Check if current property is linked to the passed poi activity. */
                final String activityIconName = activity.getIconName();
                if (StringUtils.isEqual(p.getIconName(), activityIconName) && StringUtils.hasText(activityIconName)) {

                    final int subCatId = p.getId();

                    /* Choose the lowest property id. */
                    if ((lowestSubCategoryId == 0 || subCatId < lowestSubCategoryId) &&
                            /* Skip activities without a name and the "skiCircuit" activity. */
                            StringUtils.hasText(activity.getName()) && !activityIconName.equals("skiCircuit")) {
                        lowestSubCategoryId = subCatId;
                    }
                }
            }

            if (lowestSubCategoryId > 0) {
                return Integer.toString(lowestSubCategoryId);
            }
        }

        return null;
    }
}
