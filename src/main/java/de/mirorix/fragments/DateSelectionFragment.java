/*
 * Offers three ways to pick a day: buttons for today and yesterday, and a date picker dialog. Each
 * path ends in select, which passes a label and a millisecond time to the attached activity and
 * pops the back stack. The host activity must implement OnDateSelectedListener, because onAttach
 * casts the context to it.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.dialogs.DatePickerFragment;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.filter.DateRanges;
import de.mirorix.util.DateFormatter;

/**
 * The day of a condition: today, yesterday or a day from the date picker; the choice goes to the
 * host as label and time, and the screen returns.
 */
public class DateSelectionFragment extends BaseFragment {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the leading long keeps the
     * product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private OnDateSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_selection, container, false);
        view.findViewById(R.id.date_selection_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(getString(R.string.Heute), System.currentTimeMillis());
            }
        });
        view.findViewById(R.id.date_selection_yesterday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yesterday is the current moment minus one DAY, so it keeps the current time of
                // day rather than the start of the day.
                select(getString(R.string.Gestern), System.currentTimeMillis() - DAY);
            }
        });
        view.findViewById(R.id.date_selection_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the start of today and a fixed date in 2000. The chosen day
                // comes back as millis and is labelled with the date formatter. Showing it through
                // the child fragment manager makes it belong to this fragment.
                DatePickerFragment.newInstance(DateRanges.todayStart(), DateRanges.dateMillis(2000, 0, 1), DateRanges.todayStart())
                        .setListener(new DatePickerFragment.DateSelectionListener() {
                            @Override
                            public void onDateSelected(long millis) {
                                select(DateFormatter.format(millis), millis);
                            }
                        })
                        .show(getChildFragmentManager(), DatePickerFragment.class.getName());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // OnDateSelectedListener.
        listener = (OnDateSelectedListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    private void select(String text, long timestamp) {
        if (listener != null) {
            listener.onDateSelected(text, timestamp);
        }
        // The screen is popped even when no listener is attached.
        getFragmentManager().popBackStack();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String text, long timestamp);
    }
}
