/*
 * Shows DatePickerFragment and MessageDialogFragment in a Robolectric activity and checks what
 * their platform dialogs display and report: the date picker's bounds, initial day and callback,
 * and the progress dialog's message and cancel callback.
 */
package com.zendelix.framework.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    /**
     * Clears every field before setting the day, so the time is local midnight and not the current
     * time of day; month is zero-based as in Calendar, so 4 is the fifth month.
     */
    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void datePickerKeepsItsBoundsAndReportsLocalMidnightOfANewDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Long> picked = new ArrayList<>();
        // The arguments are the initial day, the earliest day and the latest day, all as
        // local-midnight millis.
        DatePickerFragment fragment = DatePickerFragment.newInstance(millis(1980, 4, 17), millis(1950, 0, 1), millis(2026, 11, 1))
                .setListener(new DatePickerFragment.DateSelectionListener() {
                    @Override
                    public void onDateSelected(long t) {
                        picked.add(t);
                    }
                });
        // Shown under a tag; idling runs the transaction so the dialog exists.
        fragment.show(activity.getSupportFragmentManager(), "birthday");
        shadowOf(Looper.getMainLooper()).idle();

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals(millis(1950, 0, 1), picker.getMinDate());
        assertEquals(millis(2026, 11, 1), picker.getMaxDate());
        assertEquals(1980, picker.getYear());
        assertEquals(4, picker.getMonth());
        assertEquals(17, picker.getDayOfMonth());

        // Setting the initial day again reports nothing; only the changed day reaches the
        // listener, as its local midnight in millis.
        fragment.onDateSet(picker, 1980, 4, 17);
        fragment.onDateSet(picker, 1981, 1, 3);
        assertEquals(1, picked.size());
        assertEquals(millis(1981, 1, 3), (long) picked.get(0));
    }

    @Test
    public void progressDialogShowsItsMessageAndReportsCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] cancelled = {false};
        // The message is given as a string resource id and comes back as text from the activity's
        // resources.
        MessageDialogFragment.newInstance(android.R.string.search_go, true)
                .setCancelListener(new DialogResults.CancelListener() {
                    @Override
                    public void onCancelled() {
                        cancelled[0] = true;
                    }
                }).show(activity.getSupportFragmentManager(), "progress");
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(android.R.string.search_go), shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog must reach the cancel listener and also dismiss it.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
