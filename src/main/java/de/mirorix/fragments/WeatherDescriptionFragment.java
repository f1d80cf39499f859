/*
 * Lets the user edit the weather text passed in the argument "weather_description". A finish item
 * in the options menu sends the text to the host activity and pops the fragment off the back
 * stack. The host must implement OnWeatherDescriptionListener, because onAttach casts the context
 * to it.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.alpregio.Villach.R;

/**
 * The weather text of a condition (argument "weather_description"); "done" hands it to the host
 * and returns.
 */
public class WeatherDescriptionFragment extends BaseFragment {

    private EditText descriptionEdit;
    private OnWeatherDescriptionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the finish item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_description, container, false);
        descriptionEdit = (EditText) view.findViewById(R.id.weather_description_edit);
        // The argument is used only on first creation, so it does not overwrite the text the
        // framework restores into the field after recreation.
        if (savedInstanceState == null && getArguments() != null) {
            descriptionEdit.setText(getArguments().getString("weather_description"));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a ClassCastException when the host does not implement the listener interface.
        listener = (OnWeatherDescriptionListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.finish_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.finish_menu_item) {
            // After detaching, the text is dropped, but the back stack is still popped.
            if (listener != null) {
                listener.onWeatherDescriptionChanged(descriptionEdit.getText().toString());
            }
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the host activity, which receives the edited text when finish is tapped.
     */
    public interface OnWeatherDescriptionListener {
        void onWeatherDescriptionChanged(String description);
    }
}
