/*
 * Shows a date picker that starts at a given date and is limited to a minimum and a maximum, with
 * all three values in epoch milliseconds. The chosen day is reported to the listener as local
 * midnight of that day. Nothing is reported when the chosen value equals the start value. The
 * listener is set through setListener rather than through the arguments.
 */
package com.zendelix.framework.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static DatePickerFragment newInstance(long selectedDate, long minDate, long maxDate) {
        Bundle arguments = new Bundle();
        arguments.putLong("start_date", selectedDate);
        arguments.putLong("min_date", minDate);
        arguments.putLong("max_date", maxDate);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private DateSelectionListener listener;

    public DatePickerFragment setListener(DateSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setTimeInMillis replaces the whole midnight value, and only the year, month and day are
        // read back. MONTH is zero-based, which matches what DatePickerDialog expects.
        Calendar calendar = startOfToday();
        calendar.setTimeInMillis(getArguments().getLong("start_date"));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        dialog.getDatePicker().setMinDate(getArguments().getLong("min_date"));
        dialog.getDatePicker().setMaxDate(getArguments().getLong("max_date"));
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            // Setting the year, month and day on today's midnight gives local midnight of the
            // picked day. For example, if the start date was passed as midnight of the 5th and the
            // 5th is picked again, the two values are equal and no callback fires.
            Calendar calendar = startOfToday();
            calendar.set(year, month, dayOfMonth);
            long time = calendar.getTimeInMillis();

            if (time != getArguments().getLong("start_date")) {
                listener.onDateSelected(time);
            }
        }
    }

    /**
     * Hour is set to 0 and minute, second and millisecond are cleared, giving midnight today in
     * the default time zone.
     */
    private static Calendar startOfToday() {
        Calendar today = (Calendar) Calendar.getInstance().clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);
        return today;
    }

    public interface DateSelectionListener {
        void onDateSelected(long date);
    }
}
