/*
 * Checks how PropertyMenuBuilder turns platform properties into tag, difficulty and qualification
 * menus, and what it marks as checked. Properties are parsed from JSON in the server's shape and
 * combined with preselected tags or ids. The labels "Auswählen", "Keine Angabe" and "Besondere
 * Qualifikationen" come from the builder, not from the input.
 */
package de.mirorix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.objects.Property;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyMenuBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Platform data as the server sends it. */
    private static Property property(String json) {
        // The array is wrapped as the value of a "property" key, so Gson fills the nested list of
        // a Property root.
        return new Gson().fromJson("{\"property\":" + json + "}", Property.class);
    }

    @Test
    public void tagAndDifficultyMenusCheckWhatIsPreselected() {
        Property tags = property("[{\"id\":2,\"text\":\"Eigenschaften\",\"property\":["
                + "{\"id\":21,\"text\":\"familienfreundlich\",\"tag\":\"family\"},{\"id\":22,\"text\":\"asphaltiert\",\"tag\":\"asphalt\"}]}]");
        // The tag menu keeps the given preselection as its checked tags: "asphalt" here, not
        // "family".
        MenuTree tagMenu = PropertyMenuBuilder.buildTagMenu(context, tags, Arrays.asList("asphalt"));
        assertEquals("Auswählen", tagMenu.getTitle());
        assertEquals(Arrays.asList("asphalt"), tagMenu.getCheckedTags());
        // Only known tags count: "family" finds familienfreundlich and "none" finds nothing, which
        // gives 1.
        assertEquals(1, PropertyMenuBuilder.findPropertiesByTags(tags, new ArrayList<>(Arrays.asList("family", "none"))).size());

        Property difficulties = property("[{\"id\":200,\"text\":\"Schwierigkeit\",\"property\":[{\"id\":4,\"text\":\"leicht\"},{\"id\":5,\"text\":\"schwer\"}]}]");
        // With no preselected id, the difficulty group checks the "Keine Angabe" entry, which is
        // not among the server's properties.
        MenuTree none = PropertyMenuBuilder.buildDifficultyMenu(context, difficulties, new ArrayList<Integer>());
        assertEquals("Keine Angabe", none.getChild(0).findFirstChecked().getTitle());
        // Preselecting id 5 checks "schwer" in the first group instead.
        MenuTree hard = PropertyMenuBuilder.buildDifficultyMenu(context, difficulties, new ArrayList<>(Arrays.asList(5)));
        assertEquals("schwer", hard.getChild(0).findFirstChecked().getTitle());
        // ids the platform does not know are dropped
        assertEquals(1, PropertyMenuBuilder.toDifficulties(difficulties, new ArrayList<>(Arrays.asList(5, 99))).getDifficulties().size());
    }

    @Test
    public void qualificationMenusDropTheServersPrefixAndOpenTheChosenGroup() {
        // Two groups: Bergsport holds Bergwandern with ids 111 and 112, and Erste Hilfe has an
        // empty property list.
        Property qualifications = property("[{\"id\":1,\"text\":\"Qualifikationen - Bergsport\",\"property\":[{\"id\":11,\"text\":\"Bergwandern\",\"property\":["
                + "{\"id\":111,\"text\":\"Trittsicherheit\"},{\"id\":112,\"text\":\"Schwindelfreiheit\"}]}]},"
                + "{\"id\":2,\"text\":\"Qualifikationen - Erste Hilfe\",\"property\":[]}]");

        // The menu title comes from the builder, and each group title loses its "Qualifikationen -
        // " prefix, so group 2 reads "Erste Hilfe".
        MenuTree menu = PropertyMenuBuilder.buildQualificationMenu(context, qualifications);
        assertEquals("Besondere Qualifikationen", menu.getTitle());
        assertEquals("Erste Hilfe", menu.getChild(1).getTitle());
        // The special menu for the first group checks only id 112 (Schwindelfreiheit, second child
        // of Bergwandern), not 111.
        MenuTree special = PropertyMenuBuilder.buildSpecialQualificationMenu(context, qualifications,
                new ArrayList<>(Arrays.asList(112)), menu.getChild(0));
        assertTrue(special.getChild(0).getChild(1).isChecked());
        assertFalse(special.getChild(0).getChild(0).isChecked());
        // The Erste Hilfe group has no properties, so its special menu has no children.
        assertEquals(0, PropertyMenuBuilder.buildSpecialQualificationMenu(context, qualifications,
                new ArrayList<Integer>(), menu.getChild(1)).getChildCount());
    }
}
