/*
 * Checks GroupedMenuActivity, which shows a MenuTree as rows and returns the selection as a
 * menu_tree extra, in single and multiple selection mode. A two-entry tree of checkable children
 * is built in code. Rows are found by their visible text and clicked, and the result intent is
 * read from the shadow activity.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.framework.bundles.MenuTree;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Villach.R;

@RunWith(RobolectricTestRunner.class)
public class GroupedMenuActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a root with two checkable children in a fixed order, Wandern/hiking then
     * Radfahren/cycling. The result checks compare these tags.
     */
    private static MenuTree activities() {
        MenuTree root = new MenuTree("Aktivitäten", "root");
        for (String[] entry : new String[][]{{"Wandern", "hiking"}, {"Radfahren", "cycling"}}) {
            MenuTree child = new MenuTree(entry[0], entry[1]);
            child.setCheckable(true);
            root.addChild(child);
        }
        return root;
    }

    /** Clicks the row of the grouped menu that shows the text. */
    private static void tapRow(View view, String text) {
        // Searches the whole tree and matches every TextView whose text equals the given one. From
        // each match it climbs parents to the first clickable view, the row, and clicks it; a
        // label that is itself clickable is clicked directly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            row.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapRow(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void groupedMenuSingleSelectionReturnsTheChosenEntry() {
        Intent intent = new Intent(context, GroupedMenuActivity.class)
                .putExtra("menu_tree", activities()).putExtra("single_selection", true);
        // With single_selection, one tap finishes the activity with RESULT_OK and the tapped entry
        // as the menu_tree extra.
        Activity activity = Robolectric.buildActivity(GroupedMenuActivity.class, intent).setup().get();

        tapRow(activity.findViewById(R.id.grouped_menu_linear_layout), "Radfahren");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MenuTree selected = shadowOf(activity).getResultIntent().getParcelableExtra("menu_tree");
        assertEquals("cycling", selected.getTag());
    }

    @Test
    public void groupedMenuMultipleSelectionReturnsTheCheckedTreeOnFinish() {
        Intent intent = new Intent(context, GroupedMenuActivity.class)
                .putExtra("menu_tree", activities()).putExtra("auto_finish_selection", false)
                .putExtra("actionbar_subtitle", "Profil");
        // With auto_finish_selection set to false, the screen stays open after taps. The title
        // comes from the tree's root name and the subtitle from the extra.
        GroupedMenuActivity activity = Robolectric.buildActivity(GroupedMenuActivity.class, intent).setup().get();
        assertEquals("Aktivitäten", activity.getSupportActionBar().getTitle());
        assertEquals("Profil", activity.getSupportActionBar().getSubtitle());

        tapRow(activity.findViewById(R.id.grouped_menu_linear_layout), "Wandern");
        tapRow(activity.findViewById(R.id.grouped_menu_linear_layout), "Radfahren");
        assertFalse(activity.isFinishing());
        // The finish item returns the whole tree, and its checked tags come back in tree order
        // rather than tap order.
        shadowOf(activity).clickMenuItem(R.id.finish_menu_item);

        MenuTree tree = shadowOf(activity).getResultIntent().getParcelableExtra("menu_tree");
        assertEquals(Arrays.asList("hiking", "cycling"), tree.getCheckedTags());
        assertTrue(activity.isFinishing());
    }
}
