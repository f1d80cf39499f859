/*
 * Turns property trees from the platform into MenuTree hierarchies for selection screens, and maps
 * chosen ids or tags back onto known properties. Qualification menus use running numeric ids, tag
 * menus use each property's tag string, and difficulty menus use each property's id, so the
 * identifier a caller gets back depends on which builder made the menu. Pre-selection lists mark
 * matching leaves as checked while the menu is built.
 */
package de.mirorix.platform;

import android.content.Context;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;

import java.util.ArrayList;
import java.util.List;

public final class PropertyMenuBuilder {

    private static String stripQualificationPrefix(Context context, String qualificationItemText) {
        // Removes every occurrence of the Qualifikationen string resource followed by " - ", so
        // "<label> - X" becomes "X"; that stripped form is also what gets compared against the
        // selected item's title.
        return qualificationItemText.replace(context.getString(R.string.Qualifikationen) + " - ", "");
    }

    public static MenuTree buildQualificationMenu(Context context, Property qualifications) {
        MenuTree menuTree = new MenuTree(context.getString(R.string.Besondere_Qualifikationen), 0);

        // The root has id 0 and the children get 1, 2, 3 in list order, so an id identifies a
        // position, not a property.
        int qualificationIndex = 1;
        for (Property p : qualifications.getProperties()) {
            MenuTree menuItem = new MenuTree(stripQualificationPrefix(context, p.getText()), qualificationIndex);
            menuTree.addChild(menuItem);
            qualificationIndex++;
        }

        return menuTree;
    }

    public static MenuTree buildSpecialQualificationMenu(Context context, Property qualifications,
                                                         ArrayList<Integer> preselectedIds, MenuTree selectedItem) {
        MenuTree menuTree = new MenuTree(context.getString(R.string.Besondere_Qualifikationen), 0);

        int qualificationIndex = 1;
        for (Property p : qualifications.getProperties()) {
            String qualificationItemText = stripQualificationPrefix(context, p.getText());
            // Only top-level entries whose stripped text equals the selected item's title
            // contribute; selectedItem must not be null while qualifications has entries, since
            // its title is read on each pass.
            if (StringUtils.isEqual(qualificationItemText, selectedItem.getTitle())) {
                for (Property sq : p.getProperties()) {
                    MenuTree menuItem = new MenuTree(sq.getText(), qualificationIndex);
                    // The running index continues across all matched entries, so two second-level
                    // groups get ids 1 and 2, while their leaves use property ids.
                    qualificationIndex++;

                    for (Property item : sq.getProperties()) {
                        MenuTree subMenuItem = new MenuTree(item.getText(), item.getId());
                        subMenuItem.setCheckable(true);
                        if (preselectedIds != null) {
                            subMenuItem.setChecked(preselectedIds.contains(item.getId()));
                        }

                        menuItem.addChild(subMenuItem);
                    }

                    menuTree.addChild(menuItem);
                }
            }
        }

        return menuTree;
    }

    public static ArrayList<Property> findPropertiesByTags(Property properties, ArrayList<String> tags) {

        ArrayList<Property> foundProperties = new ArrayList<>();

        for (String tag : tags) {
            // The result follows the order of tags; tags with no match are skipped, and a repeated
            // tag adds the same property again.
            Property property = properties.findByTag(tag);
            if (property != null) {
                foundProperties.add(property);
            }
        }

        return foundProperties;
    }

    public static MenuTree buildTagMenu(Context context, Property tagTree, List<String> preSelectedTags) {
        MenuTree menuTree = new MenuTree(context.getString(R.string.Auswaehlen), "0");

        if (tagTree != null) {
            for (Property category : tagTree.getProperties()) {

                MenuTree categoryItem = new MenuTree(category.getText(), category.getTag());

                for (Property tag : category.getProperties()) {
                    MenuTree menuItem = new MenuTree(tag.getText(), tag.getTag());
                    menuItem.setCheckable(true);
                    if (preSelectedTags != null) {
                        menuItem.setChecked(preSelectedTags.contains(tag.getTag()));
                    }
                    categoryItem.addChild(menuItem);
                }

                menuTree.addChild(categoryItem);
            }
        }

        return menuTree;
    }

    public static MenuTree buildDifficultyMenu(Context context, Property difficulties, ArrayList<Integer> preselectedIds) {
        MenuTree menuTree = new MenuTree(context.getString(R.string.Schwierigkeit), "0");

        if (difficulties != null) {
            for (Property difficulty : difficulties.getProperties()) {
                MenuTree difficultyItem = new MenuTree(difficulty.getText(), difficulty.getId());

                MenuTree noDifficultyItem = new MenuTree(context.getString(R.string.Keine_Angabe), -1);
                noDifficultyItem.setCheckable(true);
                difficultyItem.addChild(noDifficultyItem);

                for (Property item : difficulty.getProperties()) {
                    MenuTree menuItem = new MenuTree(item.getText(), item.getId());
                    menuItem.setCheckable(true);
                    if (preselectedIds != null) {
                        menuItem.setChecked(preselectedIds.contains(item.getId()));
                    }

                    difficultyItem.addChild(menuItem);
                }

                // Each group starts with a Keine_Angabe option of id -1. It is checked only when
                // no real difficulty in the group was preselected, so every group shows at least
                // one checked entry.
                if (difficultyItem.findFirstChecked() == null) {
                    noDifficultyItem.setChecked(true);
                }

                menuTree.addChild(difficultyItem);
            }
        }

        return menuTree;
    }

    public static Difficulties toDifficulties(Property ossDifficulties, ArrayList<Integer> ids) {

        ArrayList<Difficulty> difficulties = new ArrayList<>();

        // Ids keep their input order, unknown ids are dropped and a repeated id yields two
        // Difficulty entries. Example: for ids [3, 99] where only 3 is found, the result is one
        // Difficulty(3).
        for (Integer id : ids) {
            int intValue = id;
            if (ossDifficulties.findById(intValue) != null) {
                difficulties.add(new Difficulty(intValue));
            }
        }

        return new Difficulties(difficulties);
    }
}
