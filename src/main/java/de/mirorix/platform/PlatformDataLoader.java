/*
 * Loads the platform data behind tour planning: the routing category tree, the favoured-sports
 * activity tree, qualification and image license trees, and per-activity tag and difficulty trees.
 * Each loader builds a request from PlatformRequests for the current language and calls load with
 * a key made of data type, language and, where present, the activity code. If the result comes
 * back non-null but empty, it calls reload once with the same request and key. loadActivityData
 * chains these steps: it builds the pruned activity tree, picks an activity and then fetches that
 * activity's tags and difficulties.
 */
package de.mirorix.platform;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiLoader;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;

public class PlatformDataLoader extends ApiLoader {

    private PlatformRequests requests;

    public PlatformDataLoader(Context context) {
        super(context);
        requests = new PlatformRequests(context);
    }

    public ActivityData loadActivityData(String activity) {

        // The chosen activity is looked up in the pruned tree, so an unknown or null code falls
        // back to the tree's default activity, and both later requests use that activity's code.
        TourActivityTree activityTree = loadPrunedActivityTree();
        TourActivity selectedActivity = activityTree.findActivityOrDefault(activity);
        Property ossDifficulties = loadCommunityDifficulties(selectedActivity.getCode());
        Property properties = loadCommunityProperties(selectedActivity.getCode());

        return new ActivityData(activityTree, selectedActivity, ossDifficulties, properties);
    }

    public TourActivityTree loadPrunedActivityTree() {
        CatTree routingTree = loadCatTree();
        Property activitiesTree = loadActivityTreeProperties();
        return TourActivityTreeProvider.getTourTree(activitiesTree, routingTree);
    }

    public TourActivityTree loadFullActivityTree() {
        CatTree routingTree = loadCatTree();
        Property activitiesTree = loadActivityTreeProperties();
        return TourActivityTreeProvider.buildTourTreeOrFallback(activitiesTree, routingTree);
    }

    public Property loadActivityTreeProperties() {
        String lang = getLanguage();
        Property tree = load(requests.favouredSportsRequest(lang), activitiesTreeKey(lang), Property.class);
        // A null result is returned as is; only an empty one triggers the single reload, and the
        // reloaded value is returned even if it is still empty.
        if (tree != null && !tree.hasProperties()) {
            tree = reload(requests.favouredSportsRequest(lang), activitiesTreeKey(lang), Property.class);
        }
        return tree;
    }

    public Property loadQualificationTreeProperties() {
        String lang = getLanguage();
        Property tree = load(requests.outdoorQualificationsRequest(lang), qualificationsTreeKey(lang), Property.class);
        if (tree != null && !tree.hasProperties()) {
            tree = reload(requests.outdoorQualificationsRequest(lang), qualificationsTreeKey(lang), Property.class);
        }
        return tree;
    }

    @Override
    protected ApiClient getRequests() {
        return requests;
    }

    @Override
    protected boolean isFallback() {
        return true;
    }

    private CatTree loadCatTree() {
        String lang = getLanguage();
        CatTree tree = load(requests.categoryTreeRequest(lang), routingTreeKey(lang), CatTree.class);
        if (tree != null && !tree.hasContent()) {
            tree = reload(requests.categoryTreeRequest(lang), routingTreeKey(lang), CatTree.class);
        }
        // Unlike the activity tree loader, this turns a category tree that is still empty after
        // reload into null, so callers see either content or null.
        return (tree != null && !tree.hasContent()) ? null : tree;
    }

    private Property loadCommunityProperties(String category) {
        String lang = getLanguage();
        Property properties = load(requests.tagsRequest(category, lang), communityPropertiesKey(category, lang), Property.class);
        if (properties != null && !properties.hasProperties()) {
            properties = reload(requests.tagsRequest(category, lang), communityPropertiesKey(category, lang), Property.class);
        }
        return (properties != null && !properties.hasProperties()) ? null : properties;
    }

    private Property loadCommunityDifficulties(String category) {
        String lang = getLanguage();
        Property difficulties = load(requests.difficultiesRequest(category, lang), communityDifficultiesKey(category, lang), Property.class);
        if (difficulties != null && !difficulties.hasProperties()) {
            difficulties = reload(requests.difficultiesRequest(category, lang), communityDifficultiesKey(category, lang), Property.class);
        }
        // Difficulties are returned as loaded, so an empty tree may reach the caller, whereas
        // loadCommunityProperties maps an empty result to null.
        return difficulties;
    }

    public Property loadImageLicenses() {
        String lang = getLanguage();
        Property licenses = load(requests.imageLicensesRequest(lang), imageLicensesKey(lang), Property.class);
        if (licenses != null && !licenses.hasProperties()) {
        	licenses = reload(requests.imageLicensesRequest(lang), imageLicensesKey(lang), Property.class);
        }
        return licenses;
    }

    private String routingTreeKey(String lang) {
        return "routingtree-nonpruned-" + lang;
    }

    private String activitiesTreeKey(String lang) {
        return "activitiestree-nonpruned-" + lang;
    }

    private String qualificationsTreeKey(String lang) {
        return "qualificationstree-nonpruned-" + lang;
    }

    private String communityPropertiesKey(String category, String lang) {
        // Example: category "5103" with lang "de" gives the key "community-properties-de-5103",
        // keeping each language and activity apart.
        return "community-properties-" + lang + "-" + category;
    }

    private String communityDifficultiesKey(String category, String lang) {
        return "community-difficulties-" + lang + "-" + category;
    }

    private String imageLicensesKey(String lang) {
    	return "imageLicenses-" + lang;
    }
}
