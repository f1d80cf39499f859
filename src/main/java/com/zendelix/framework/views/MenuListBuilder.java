/*
 * Builds a tappable list from a MenuTree inside a LinearLayout and keeps it in step when rows are
 * tapped. The chained setters only store settings, and into reads them, so they must be set before
 * it is called. into clears the container and the three tracking lists, then walks the tree depth
 * first. Each entry becomes a provider view or a default CheckedTextView row. Checkable default
 * rows are recorded so select can repaint their check marks after it changes the checked state on
 * the MenuTree entries.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a vertical LinearLayout with one row per visible entry of a menu tree (the root itself is
 * not shown). Tapping a checkable row checks it (single choice) or toggles it; every tap is reported.
 */
public class MenuListBuilder {

    /**
     * Called on every tap of a non-header entry, checkable or not, after any check state has
     * changed.
     */
    public interface MenuSelectionListener {
        void onMenuItemSelected(MenuTree item);
    }

    private final Context context;
    private final MenuViews.MenuProvider provider;
    private MenuTree menuTree;
    private boolean dividers;
    private boolean nested;
    /**
     * True by default, so checkable entries act like radio buttons until setSingleChoice(false) is
     * called before into.
     */
    private boolean singleChoice = true;
    private MenuSelectionListener selectionListener;
    /**
     * Parallel lists: rows.get(i) shows rowItems.get(i). Only checkable default rows go in, so
     * select does not repaint views made by the provider.
     */
    private final List<CheckedTextView> rows = new ArrayList<>();
    private final List<MenuTree> rowItems = new ArrayList<>();
    /**
     * Every non-header entry built, in display order; in single-choice mode select scans it to
     * uncheck the other entries.
     */
    private final List<MenuTree> items = new ArrayList<>();

    private MenuListBuilder(Context context, MenuViews.MenuProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public static MenuListBuilder create(Context context, MenuViews.MenuProvider provider) {
        return new MenuListBuilder(context, provider);
    }

    public MenuListBuilder setMenuTree(MenuTree menuTree) {
        this.menuTree = menuTree;
        return this;
    }

    public MenuListBuilder setDividers(boolean dividers) {
        this.dividers = dividers;
        return this;
    }

    /** Entries with visible children become headers over their indented children. */
    public MenuListBuilder setNested(boolean nested) {
        this.nested = nested;
        return this;
    }

    public MenuListBuilder setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        return this;
    }

    public MenuListBuilder setSelectionListener(MenuSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public void into(LinearLayout container) {
        // Clearing first lets into be called again after the tree or settings change, without
        // duplicate rows or stale entries in the lists.
        container.removeAllViews();
        rows.clear();
        rowItems.clear();
        items.clear();
        // With no tree the container is left empty.
        if (menuTree != null) {
            addChildren(container, menuTree, 0);
        }
    }

    private void addChildren(LinearLayout container, MenuTree parent, int depth) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            MenuTree item = parent.getChild(i);
            // A hidden entry is skipped together with all of its children.
            if (!item.isVisible()) {
                continue;
            }
            // The count check puts dividers only between views, never before the first one; in
            // nested mode a divider also separates a header from its first child.
            if (dividers && container.getChildCount() > 0) {
                container.addView(createDivider());
            }
            // A header gets no click listener and is not added to items, so it can't be selected;
            // its children follow one indent level deeper.
            if (nested && item.hasVisibleChild()) {
                container.addView(createRow(item, depth, true));
                addChildren(container, item, depth + 1);
            } else {
                container.addView(createItemView(container, item, depth));
            }
        }
    }

    private View createItemView(ViewGroup container, final MenuTree item, int depth) {
        items.add(item);
        // A provider that returns null falls back to the default row.
        View view = provider != null ? provider.createItemView(context, item, container) : null;
        if (view == null) {
            view = createRow(item, depth, false);
        }
        // Needed for provider views, which do not go through createRow's enabled handling.
        view.setEnabled(item.isEnabled());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
        return view;
    }

    private CheckedTextView createRow(MenuTree item, int depth, boolean header) {
        CheckedTextView row = new CheckedTextView(context);
        int padding = DisplayUtils.dpToPx(context, 12);
        // The indent grows by twice the base padding per level: with 12dp, depth 0 starts at 12dp,
        // depth 1 at 36dp and depth 2 at 60dp.
        row.setPadding(padding + depth * 2 * padding, padding, padding, padding);
        row.setText(item.getTitle());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (header) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setEnabled(item.isEnabled());
            if (item.isCheckable()) {
                TypedValue indicator = new TypedValue();
                // The indicator style is fixed when the row is built, so singleChoice must be set
                // before into for the rows to match the behaviour.
                context.getTheme().resolveAttribute(singleChoice ? android.R.attr.listChoiceIndicatorSingle
                        : android.R.attr.listChoiceIndicatorMultiple, indicator, true);
                row.setCheckMarkDrawable(indicator.resourceId);
                row.setChecked(item.isChecked());
                rows.add(row);
                rowItems.add(item);
            }
        }
        return row;
    }

    private View createDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0x1f000000);
        return divider;
    }

    private void select(MenuTree item) {
        if (item.isCheckable()) {
            // Example: with A checked and B tapped, A becomes unchecked and B checked; tapping B
            // again leaves it checked.
            if (singleChoice) {
                for (MenuTree other : items) {
                    if (other.isCheckable()) {
                        other.setChecked(other == item);
                    }
                }
            } else {
                // In multiple-choice mode only the tapped entry flips.
                item.setChecked(!item.isChecked());
            }
            // The checked state lives on the MenuTree entries, so the row views are brought into
            // line afterwards.
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).setChecked(rowItems.get(i).isChecked());
            }
        }
        if (selectionListener != null) {
            selectionListener.onMenuItemSelected(item);
        }
    }
}
