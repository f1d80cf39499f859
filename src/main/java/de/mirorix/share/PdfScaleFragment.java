/*
 * Builds the PDF options screen: a radio group picks the layout, a checkbox decides on pictures,
 * and a button opens a single-choice dialog for the map scale. The picture choice and scale start
 * from the app settings. The scale lives in a field, so the dialog result and the continue button
 * read the same value. On continue, the selections become a PdfLayoutOptions, the picture choice
 * and scale are saved through PdfPreferences, and the options go to the hosting activity, which
 * onAttach requires to implement ScaleSelectionListener.
 */
package de.mirorix.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PdfPreferences;
import de.mirorix.views.ConfirmDialogs;

/**
 * Lets the user choose the PDF layout, whether pictures are included and, for the fullscreen map,
 * the map scale. Arguments: "TOURLENGTH" (int, metres).
 */
public class PdfScaleFragment extends Fragment {

    /**
     * Implemented by the hosting activity, which gets the options once the user taps continue.
     */
    public interface ScaleSelectionListener {
        void onLayoutOptionsSelected(PdfLayoutOptions options);
    }

    /**
     * Set in onAttach and cleared in onDetach, so a continue click after detach hands the options
     * to nobody.
     */
    private ScaleSelectionListener listener;
    /**
     * Starts at the settings default and is replaced by each dialog choice. It is saved and passed
     * on whatever layout is chosen, even though the button to change it is only visible for the
     * fullscreen map.
     */
    private PdfLayoutOptions.MapScale scale;
    /**
     * Metres from the "TOURLENGTH" argument, or 0 when the fragment has no arguments; it is only
     * used to build the scale menu.
     */
    private int tourLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_scale, container, false);
        tourLength = getArguments() != null ? getArguments().getInt("TOURLENGTH") : 0;
        scale = AppSettings.getInstance().getDefaultScale();

        final RadioGroup layoutGroup = (RadioGroup) view.findViewById(R.id.pdf_layout_group);
        final CheckBox includeMedia = (CheckBox) view.findViewById(R.id.pdf_include_media);
        final Button scaleButton = (Button) view.findViewById(R.id.pdf_scale_button);
        includeMedia.setChecked(AppSettings.getInstance().isIncludeMedia());
        // The button text is the string resource, a space and the scale label, and it is rebuilt
        // the same way after each dialog choice.
        scaleButton.setText(getString(R.string.Massstab) + " " + scale.getLabel());

        layoutGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // pictures only belong to the complete tour, the scale only to the fullscreen map
                includeMedia.setVisibility(checkedId == R.id.pdf_layout_complete ? View.VISIBLE : View.GONE);
                scaleButton.setVisibility(checkedId == R.id.pdf_layout_fullscreen_map ? View.VISIBLE : View.GONE);
            }
        });
        // The listener is set before this call, so when the call changes the checked button the
        // listener also sets the starting visibility: pictures shown, scale button hidden.
        layoutGroup.check(R.id.pdf_layout_complete);

        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showDialog(AlertDialogFragment.builder()
                                .setTitleId(R.string.Massstab)
                                .setMenuTree(PdfLayoutOptions.MapScale.buildScaleMenu(tourLength, scale))
                                .setSingleChoice(true)
                                .setNegativeButton(R.string.Abbrechen),
                        ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
                            @Override
                            public boolean handleResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
                                // Only a picked item changes the scale; cancelling, or a result
                                // without a selected item, keeps the previous one.
                                if (action == DialogResults.ButtonAction.ITEM_SELECTED && DialogResults.getSelectedItem(data) != null) {
                                    // The selected menu item's id is turned back into a scale
                                    // through fromIndex.
                                    scale = PdfLayoutOptions.MapScale.fromIndex(DialogResults.getSelectedItem(data).getItemId());
                                    scaleButton.setText(getString(R.string.Massstab) + " " + scale.getLabel());
                                }
                                return true;
                            }
                        }));
            }
        });

        view.findViewById(R.id.pdf_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than the three map layouts, including -1 when nothing is
                // checked, becomes the complete tour.
                PdfLayoutOptions options = new PdfLayoutOptions(layoutType(layoutGroup.getCheckedRadioButtonId()));
                options.setIncludeMedia(includeMedia.isChecked());
                options.setScale(scale);
                // The choice is saved before the listener check, so it is stored even when no
                // listener is attached.
                new PdfPreferences(getContext()).saveLayout(includeMedia.isChecked(), scale);
                if (listener != null) {
                    listener.onLayoutOptionsSelected(options);
                }
            }
        });
        return view;
    }

    /**
     * Maps the checked radio id to a layout type; pdf_layout_complete and any unknown id both fall
     * through to COMPLETE_TOUR.
     */
    private static PdfLayoutOptions.LayoutType layoutType(int checkedId) {
        if (checkedId == R.id.pdf_layout_tour_map) {
            return PdfLayoutOptions.LayoutType.TOUR_MAP;
        } else if (checkedId == R.id.pdf_layout_fullscreen_map) {
            return PdfLayoutOptions.LayoutType.FULLSCREEN_MAP;
        } else if (checkedId == R.id.pdf_layout_folded_map) {
            return PdfLayoutOptions.LayoutType.FOLDED_MAP;
        }
        return PdfLayoutOptions.LayoutType.COMPLETE_TOUR;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ScaleSelectionListener) context;
        } catch (ClassCastException e) {
            // The cast is rethrown with the host named in the message, so a host without the
            // interface fails when the fragment attaches and not later on the continue click.
            throw new ClassCastException(context.toString() + " must implement ScaleSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener drops the fragment's reference to the activity it is leaving.
        listener = null;
        super.onDetach();
    }
}
