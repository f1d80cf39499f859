/*
 * Chooses the activity tree used for tours. When the flavor can create tours, the tree is built
 * from the given properties and categories; otherwise it comes from ActivityTreeFactory. In both
 * paths a tree with no activities is replaced by a built-in tree holding one hiking activity in
 * one category.
 */
package de.mirorix.platform;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;
import de.mirorix.objects.SpeedDefinition;

public class TourActivityTreeProvider {

    public static TourActivityTree getTourTree(Property ooiProperties, CatTree poiCategories) {
        return FlavorConfig.canCreateTours() ? buildTourTreeOrFallback(ooiProperties, poiCategories) : getDefaultTree();
    }

    public static TourActivityTree buildTourTreeOrFallback(Property ooiProperties, CatTree poiCategories) {
        TourActivityTree activityTree = TourActivityTreeBuilder.buildTourTree(ooiProperties, poiCategories);
        return activityTree.getActivityCount() > 0 ? activityTree : createFallbackTree();
    }

    private static TourActivityTree getDefaultTree() {
        final TourActivityTree activityTree = ActivityTreeFactory.create();
        return activityTree.getActivityCount() > 0 ? activityTree : createFallbackTree();
    }

    /**
     * A new fallback tree is built on each call, so every caller gets its own instance with a
     * fixed id and fixed strings.
     */
    private static TourActivityTree createFallbackTree() {
        final TourActivity fallbackActivity = new TourActivity("5143", R.string.Wandern, "hiking", new SpeedDefinition(1, 10, 4));
        final TourActivityCategory fallbackCategory = new TourActivityCategory(R.string.Zu_Fuss);
        fallbackCategory.addActivity(fallbackActivity);
        final TourActivityTree fallbackTree = new TourActivityTree();
        fallbackTree.addCategory(fallbackCategory);
        return fallbackTree;
    }
}
