/*
 * Builds the activity tree offered by the tour planner from a comma-separated list of network
 * names held in an app string resource. Three groups are checked in a fixed order: foot, bike,
 * then winter. A category is added only when at least one of its names is listed, and each
 * category receives all its activities before it is passed to addCategory, so the tree's flat
 * activity list picks them up. Each activity carries a code, a name resource, an icon name, a
 * speed definition and, for bike and ski, a network other than the default.
 */
package de.mirorix.platform;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.RouteType;
import de.mirorix.routing.SportType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ActivityTreeFactory {

    public static TourActivityTree create() {
        TourActivityTree tree = new TourActivityTree();

        String networkSelectors = MyApplication
                .getAppString(R.string.tour_planner_network_selectors);
        // Tokens are compared exactly as split, without trimming, so a list written as "Outdoor,
        // MTB" matches Outdoor but not " MTB". If no token matches, the returned tree has no
        // categories and no activities.
        List<String> allowedNetworks = new ArrayList<>(
                Arrays.asList(networkSelectors.split(",")));

        // Example: "Outdoor,NordicWalking" gives one foot category holding hiking and then Nordic
        // walking; Jogging is skipped because its name is absent.
        boolean foot = allowedNetworks.contains("Outdoor")
                || allowedNetworks.contains("Jogging")
                || allowedNetworks.contains("NordicWalking");
        if (foot) {
            TourActivityCategory category = new TourActivityCategory(
                    R.string.Zu_Fuss);
            if (allowedNetworks.contains("Outdoor")) {
                TourActivity activity = new TourActivity("5143", R.string.Wandern,
                        "hiking", new SpeedDefinition(1f, 10f, 4f));
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("Jogging")) {
                TourActivity activity = new TourActivity("5170", R.string.Jogging,
                        "running", new SpeedDefinition(1f, 25f, 9f));
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("NordicWalking")) {
                TourActivity activity = new TourActivity("5172",
                        R.string.Nordic_Walking, "nordicwalkingTrail",
                        new SpeedDefinition(1f, 15f, 6f));
                category.addActivity(activity);
            }
            // The category must be complete before this call, since addCategory copies its current
            // activities into the tree's flat list and later additions would not appear there.
            tree.addCategory(category);
        }

        boolean bike = allowedNetworks.contains("Cycling")
                || allowedNetworks.contains("LongDistanceCycling")
                || allowedNetworks.contains("MTB")
                || allowedNetworks.contains("RacingBike")
                || allowedNetworks.contains("Transalp");
        // Each bike activity below is added only when its own name is listed, and the category
        // appears as soon as any one of the five names is present.
        if (bike) {
            TourActivityCategory category = new TourActivityCategory(
                    R.string.Mit_dem_Rad);
            if (allowedNetworks.contains("Cycling")) {
                // Bike activities pass their own SportType network instead of the Outdoor
                // default.
                TourActivity activity = new TourActivity("5103", R.string.Radfahren,
                        "cycling", new SpeedDefinition(1f, 50f, 15f),
                        SportType.Cycling);
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("LongDistanceCycling")) {
                TourActivity activity = new TourActivity("5104",
                        R.string.Fernradwege, "longDistanceCyclingTrack",
                        new SpeedDefinition(1f, 50f, 15f),
                        SportType.LongDistanceCycling);
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("MTB")) {
                TourActivity activity = new TourActivity("5101",
                        R.string.Mountainbike, "mountainbiking",
                        new SpeedDefinition(1f, 50f, 11f), SportType.MTB);
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("RacingBike")) {
                TourActivity activity = new TourActivity("5102", R.string.Rennrad,
                        "racingBike", new SpeedDefinition(1f, 50f, 20f),
                        SportType.Racingbike);
                category.addActivity(activity);
            }
            if (allowedNetworks.contains("Transalp")) {
                TourActivity activity = new TourActivity("5100",
                        R.string.Transalp, "transalpMountainbiking",
                        new SpeedDefinition(1f, 50f, 11f), SportType.Transalp);
                category.addActivity(activity);
            }
            tree.addCategory(category);
        }

        boolean winter = allowedNetworks.contains("Skiing");
        // Skiing is the only winter activity and the only one that also overrides the route type,
        // using ShortWay instead of the WayNetwork default.
        if (winter) {
            TourActivityCategory category = new TourActivityCategory(
                    R.string.Mit_den_Ski);
            TourActivity activity = new TourActivity("5121", R.string.Skifahren,
                    "skiFreeride", new SpeedDefinition(1f, 50f, 15f),
                    SportType.LiftsAndPists, RouteType.ShortWay);
            category.addActivity(activity);
            tree.addCategory(category);
        }

        return tree;
    }
}
