/*
 * Holds the tour activities as categories plus a flat list of every activity added through those
 * categories, and turns them into a grouped selection menu or a flat navigation submenu. Lookups
 * by code or icon name scan the flat list. The default variants fall back to the activity
 * configured in AppSettings and then to the first activity. addCategory is what keeps the two
 * lists in step, so activities must be in a category before that category is added.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.Tour;
import de.mirorix.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourActivityTree implements Parcelable {

    private List<TourActivityCategory> categories;
    private List<TourActivity> activities;

    public TourActivityTree() {
        categories = new ArrayList<>();
        activities = new ArrayList<>();
    }

    private TourActivityTree(Parcel in) {
        categories = new ArrayList<>();
        // Both lists are read back in the order they were written; the flat list is stored on its
        // own rather than rebuilt from the categories.
        in.readList(categories, this.getClass().getClassLoader());
        activities = new ArrayList<>();
        in.readList(activities, this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(categories);
        out.writeList(activities);
    }

    public static final Parcelable.Creator<TourActivityTree> CREATOR = new Parcelable.Creator<TourActivityTree>() {
        public TourActivityTree createFromParcel(Parcel in) {
            return new TourActivityTree(in);
        }

        public TourActivityTree[] newArray(int size) {
            return new TourActivityTree[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActivityCount() {
        return activities.size();
    }

    public List<TourActivity> getActivities() {
        return activities;
    }

    public TourActivity getFirstActivity() {
        // Throws IndexOutOfBoundsException on a tree with no activities.
        return getActivities().get(0);
    }

    public MenuTree buildMenuTree(String title, Set<String> checkedCodes) {
        MenuTree tree = new MenuTree(title, "0");

        for (TourActivityCategory category : getCategories()) {
            // Every category node uses "0" as its id, so only activity nodes, keyed by activity
            // code, carry a usable identifier; the icon name rides along as payload.
            MenuTree categoryNode = new MenuTree(category.getName(), "0");

            for (TourActivity activity : category.getActivities()) {
                MenuTree activityNode = new MenuTree(activity.getName(), activity.getCode());
                activityNode.setCheckable(true);
                activityNode.setChecked(checkedCodes != null && checkedCodes.contains(activity.getCode()));
                activityNode.setPayload(activity.getIconName());

                categoryNode.addChild(activityNode);
            }

            tree.addChild(categoryNode);
        }

        return tree;
    }

    public MenuTree buildMenuTree(Set<String> checkedCodes) {
        return buildMenuTree(MyApplication.getAppString(R.string.Aktivitaet_waehlen), checkedCodes);
    }

    public MenuTree buildMenuTree(Tour tour) {
        Set<String> checkedCodes = new HashSet<>();
        // The tour's activity name is compared against activity codes, so it checks the node whose
        // code equals it; a null tour or name leaves every node unchecked.
        if (tour != null && tour.getActivityName() != null) {
            checkedCodes.add(tour.getActivityName());
        }
        return buildMenuTree(checkedCodes);
    }

    public MenuTree buildMenuTree() {
        return buildMenuTree(new HashSet<String>());
    }

    public NavigationItem toNavigationItem(String icon) {
        NavigationItem navigationItem = new NavigationItem(icon, "submenu://" + getActivityCount(), null);

        for (TourActivity activity : getActivities()) {
            NavigationItem item = new NavigationItem(activity.getName(), "menu://tourPlannerAToB/".concat(activity.getCode()), activity.getIconName());
            navigationItem.addChild(item);
        }

        return navigationItem;
    }

    public List<TourActivityCategory> getCategories() {
        return categories;
    }

    public void addCategory(TourActivityCategory category) {
        categories.add(category);
        // Copies the category's current activities into the flat list; activities added to the
        // category later stay out of it and out of every lookup here.
        activities.addAll(category.getActivities());
    }

    public TourActivity findActivityOrDefaultByIconName(String iconName) {
        TourActivity activity = findActivityByIconName(iconName);
        return (activity == null) ? getDefaultActivity() : activity;
    }

    public TourActivity findActivityOrDefault(String code) {
        TourActivity activity = findActivityByCode(code);
        return (activity == null) ? getDefaultActivity() : activity;
    }

    public TourActivity findActivityByCode(String code) {
        for (TourActivity activity : getActivities()) {
            // A null code matches nothing here, so findActivityOrDefault then returns the default
            // activity.
            if (activity.getCode().equals(code)) {
                return activity;
            }
        }
        return null;
    }

    private TourActivity findActivityByIconName(String iconName) {
        for (TourActivity activity : getActivities()) {
            // An activity with a null icon name, like a null argument, matches nothing.
            if (iconName != null && iconName.equals(activity.getIconName())) {
                return activity;
            }
        }
        return null;
    }

    private TourActivity getDefaultActivity() {
        TourActivity activity = findActivityByCode(AppSettings.getInstance().getDefaultActivityCode());
        // Falls back to the first activity when the configured default code is not in this tree;
        // on an empty tree this throws IndexOutOfBoundsException.
        return (activity != null) ? activity : getActivities().get(0);
    }
}
