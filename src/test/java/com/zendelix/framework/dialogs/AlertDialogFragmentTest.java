/*
 * Shows AlertDialogFragment instances inside a Robolectric FragmentActivity and drives them by
 * clicking their views. Each test builds a dialog with the Builder and shows it through a
 * FragmentHost under a request code. It then idles the main looper so the fragment transaction
 * runs, and clicks item rows or buttons. Results reach a handler that records request code, action
 * and data, so DialogResults can decode the Intent. Further tests cover a dialog recreated with
 * its activity, which reports to that activity, and a host that refuses to show.
 */
package com.zendelix.framework.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.framework.R;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.views.MenuViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    private FragmentActivity activity;
    private AlertDialogFragment.FragmentHost host;
    /**
     * Every handleResult call appends one entry in the order received, so index 0 is the first
     * result of a test.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final AlertDialogFragment.AlertDialogHandler handler = new AlertDialogFragment.AlertDialogHandler() {
        @Override
        public MenuViews.MenuProvider getMenuProvider() {
            return null;
        }

        @Override
        public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
            results.add(new Object[]{requestCode, action, data});
            return true;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Allows showing only while the activity is not finishing; hostThatCannotShowShowsNothing
        // exercises the case where this answer is false.
        host = new AlertDialogFragment.FragmentHost() {
            @Override
            public FragmentManager getFragmentManager() {
                return activity.getSupportFragmentManager();
            }

            @Override
            public boolean canShow() {
                return !activity.isFinishing();
            }
        };
    }

    /**
     * Builds the fragment, attaches the recording handler and shows it; idling the main looper
     * lets the pending fragment transaction run, so the dialog exists before the latest one is
     * fetched.
     */
    private Dialog show(AlertDialogFragment.Builder builder, int requestCode) {
        builder.build().setHandler(handler).showDialog(requestCode, host);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void itemTapReportsTheIndexAndClosesADialogWithoutPositiveButton() {
        Dialog dialog = show(AlertDialogFragment.builder()
                .setTitle("Speicherort")
                .setMenuItems(Arrays.asList("Intern", "SD-Karte"))
                .setNegativeButton(android.R.string.cancel), 7);

        assertEquals("Speicherort", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.alert_dialog_items_container);
        assertEquals(View.VISIBLE, items.getVisibility());
        items.getChildAt(2).performClick(); // rows are separated by dividers
        shadowOf(Looper.getMainLooper()).idle();

        // Counting dividers, child 2 of the container is the second row, so the reported index is
        // 1 and the item is SD-Karte.
        assertEquals(1, results.size());
        assertEquals(7, results.get(0)[0]);
        assertEquals(DialogResults.ButtonAction.ITEM_SELECTED, results.get(0)[1]);
        assertEquals(1, DialogResults.getSelectedIndex((Intent) results.get(0)[2]));
        assertEquals("SD-Karte", DialogResults.getSelectedItem((Intent) results.get(0)[2]).getTitle());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void positiveButtonReportsCheckboxAndPreselectedItem() {
        // The root only groups the two checkable children, and Diese Woche starts checked.
        MenuTree root = new MenuTree(null, -2);
        MenuTree day = new MenuTree("Heute", 0);
        MenuTree week = new MenuTree("Diese Woche", 1);
        day.setCheckable(true);
        week.setCheckable(true);
        week.setChecked(true);
        root.addChild(day);
        root.addChild(week);
        AlertDialogFragment.Builder builder = AlertDialogFragment.builder()
                .setMessage("Filter anwenden?")
                .setMenuTree(root)
                .setShowCheckbox(true)
                .setCheckboxTextId(android.R.string.ok)
                .setPositiveButton(android.R.string.ok)
                .setNegativeButton(android.R.string.cancel);
        Dialog dialog = show(builder, 3);

        // No title was set, so the title view is hidden while the message is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_title).getVisibility());
        assertEquals("Filter anwenden?", ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.alert_dialog_checkbox)).setChecked(true);
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.dialog_button_bar);
        // The test relies on child 1 of the button bar being the positive button, which the
        // POSITIVE action asserted below confirms.
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent data = (Intent) results.get(0)[2];
        assertEquals(DialogResults.ButtonAction.POSITIVE, results.get(0)[1]);
        assertTrue(DialogResults.getCheckboxResult(data));
        // No row was tapped, so index 1 comes from the preselected Diese Woche.
        assertEquals(1, DialogResults.getSelectedIndex(data));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleChoiceChecksOnlyTheTappedItemAndKeepsADialogWithPositiveButtonOpen() {
        MenuTree root = new MenuTree(null, -2);
        MenuTree a = new MenuTree("m", 0);
        MenuTree b = new MenuTree("f", 1);
        a.setCheckable(true);
        b.setCheckable(true);
        a.setChecked(true);
        root.addChild(a);
        root.addChild(b);
        Dialog dialog = show(AlertDialogFragment.builder().setMenuTree(root).setPositiveButton(android.R.string.ok), 1);

        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.alert_dialog_items_container);
        // Child 2 is the row for f, the unchecked choice, past the divider after m.
        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a positive button, the item tap does not end the dialog; the choice waits for the
        // button.
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(R.id.dialog_button_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 is read because the item tap was already recorded at index 0, before the
        // positive button's result.
        MenuTree result = DialogResults.getSelectedItem((Intent) results.get(1)[2]);
        assertEquals("f", result.getTitle());
        assertTrue(result.isChecked());
    }

    @Test
    public void multipleChoiceTogglesAndCloseOnSelectionClosesAtOnce() {
        // A single checkable row with no divider before it, so it is child 0 of the container.
        MenuTree root = new MenuTree(null, -2);
        MenuTree a = new MenuTree("Bergführer", 0);
        a.setCheckable(true);
        root.addChild(a);
        Dialog dialog = show(AlertDialogFragment.builder().setMenuTree(root).setSingleChoice(false)
                .setCloseOnSelection(true).setPositiveButton(android.R.string.ok), 2);

        ((LinearLayout) dialog.findViewById(R.id.alert_dialog_items_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap is reported at once with the row toggled to checked, and the dialog closes
        // although it has a positive button, because of setCloseOnSelection.
        assertTrue(DialogResults.getSelectedItem((Intent) results.get(0)[2]).isChecked());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRecreatedDialogReportsItsRequestCode() {
        // No handler is set on this fragment, so after recreation the only receiver of its result
        // is the new HandlerActivity instance.
        final ActivityController<HandlerActivity> controller = Robolectric.buildActivity(HandlerActivity.class).setup();
        // codes is static and lives across tests and recreations, so it is emptied first.
        HandlerActivity.codes.clear();
        AlertDialogFragment.builder().setMessage("Tour verwerfen?").setPositiveButton(android.R.string.ok)
                .setNegativeButton(android.R.string.cancel).build().showDialog(4, new AlertDialogFragment.FragmentHost() {
                    @Override
                    public FragmentManager getFragmentManager() {
                        return controller.get().getSupportFragmentManager();
                    }

                    @Override
                    public boolean canShow() {
                        return true;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation replaces the activity instance; the restored dialog is then taken as the
        // latest dialog, and its positive button is clicked.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one result, under the code 4 given before recreation, reached the new activity.
        assertEquals(Arrays.asList(4), HandlerActivity.codes);
    }

    @Test
    public void hostThatCannotShowShowsNothing() {
        // Clears the record of earlier dialogs, so a null latest dialog can only mean nothing was
        // shown here.
        ShadowDialog.reset();
        AlertDialogFragment.builder().setMessage("x").build().setHandler(handler).showDialog(1,
                new AlertDialogFragment.FragmentHost() {
                    @Override
                    public FragmentManager getFragmentManager() {
                        return activity.getSupportFragmentManager();
                    }

                    @Override
                    public boolean canShow() {
                        return false;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Public and static so Robolectric can instantiate it and recreate it as a real activity that
     * receives results as the handler.
     */
    public static class HandlerActivity extends FragmentActivity implements AlertDialogFragment.AlertDialogHandler {
        /**
         * Static so the request codes outlive the activity instance that recreate throws away.
         */
        static final List<Integer> codes = new ArrayList<>();

        @Override
        public MenuViews.MenuProvider getMenuProvider() {
            return null;
        }

        @Override
        public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
            codes.add(requestCode);
            return true;
        }
    }
}
