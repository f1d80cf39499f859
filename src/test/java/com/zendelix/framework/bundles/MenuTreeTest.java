/*
 * Builds a root with two tagged children, one of them checked, sends it through a Parcel and back
 * via CREATOR as an Intent extra would travel, and checks that the child count, checked tag and
 * id, title and parent link survive.
 */
package com.zendelix.framework.bundles;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTreeTest {

    @Test
    public void checkedChoicesSurviveTheParcelAsAnIntentExtraWould() {
        MenuTree root = new MenuTree("Sortierung", 1);
        MenuTree name = new MenuTree("Name", "name", 2);
        MenuTree length = new MenuTree("Länge", "length", 3);
        length.setChecked(true);
        root.addChild(name);
        root.addChild(length);

        Parcel parcel = Parcel.obtain();
        root.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads what writeToParcel just wrote instead of reading
        // from the end of the data.
        parcel.setDataPosition(0);
        MenuTree copy = MenuTree.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, copy.getChildCount());
        assertEquals(Arrays.asList("length"), copy.getCheckedTags());
        assertEquals(Arrays.asList(3), copy.getCheckedIds(true));
        assertEquals("Länge", copy.findFirstChecked().getTitle());
        assertEquals(1, copy.getChild(1).getParentId());
    }
}
