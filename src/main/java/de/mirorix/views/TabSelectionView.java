/*
 * Builds one equally wide TextView tab per string and keeps the selection in each tab's own
 * selected flag, which getSelectedTabIndices reads back in index order. A tap toggles a tab:
 * tapping a selected tab clears it, and tapping another one selects it, first clearing the rest
 * unless multi select is on.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A row of tabs to select, one or (multi select) several at a time. Only taps tell the listener.
 */
public class TabSelectionView extends LinearLayout {

    public interface TabSelectionListener {
        void onSelectionChanged();
    }

    /**
     * A tab's index in this list is its position, which each click handler captures as a final
     * copy.
     */
    private final List<TextView> tabs = new ArrayList<>();
    private boolean multiSelect;
    private TabSelectionListener listener;

    public TabSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Changing the mode does not adjust tabs that are already selected; turning it off with two
     * selected keeps both until the next select.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectionChangedListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    public void setElements(Vector<String> elements) {
        // Rebuilding drops all earlier tabs and their selection, and every new tab starts
        // unselected.
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < elements.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(elements.get(i));
            tab.setGravity(Gravity.CENTER);
            // This padding is in raw pixels, not dp.
            tab.setPadding(0, 16, 0, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            setTabSelected(tab, false);
        }
    }

    public ArrayList<Integer> getSelectedTabIndices() {
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isSelected()) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void select(int index) {
        if (!multiSelect) {
            setAllSelected(false);
        }
        // An index outside the tabs throws IndexOutOfBoundsException from the list.
        setTabSelected(tabs.get(index), true);
    }

    public void setAllSelected(boolean selected) {
        for (TextView tab : tabs) {
            setTabSelected(tab, selected);
        }
    }

    private void toggle(int index) {
        TextView tab = tabs.get(index);
        // Clearing the current tab leaves none selected, so even in single-select mode the
        // selection can be empty.
        if (tab.isSelected()) {
            setTabSelected(tab, false);
        } else {
            select(index);
        }
    }

    private void setTabSelected(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setBackgroundResource(selected ? R.color.table_divider_color : android.R.color.transparent);
    }
}
