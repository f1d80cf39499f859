/*
 * Base fragment that shows items of type T in a RecyclerView with a vertical LinearLayoutManager,
 * an empty view and an optional progress view. onCreate gets the adapter from the subclass through
 * createAdapter and registers this fragment as its listener, so the adapter exists before
 * onCreateView attaches it to the list. Subclasses may swap the layout, divider colour and footer
 * text; the layout must provide recycler_view and empty_view. The item callbacks are empty by
 * default, and the helpers below report empty or false values while no adapter exists.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.adapters.BaseRecyclerAdapter;
import de.mirorix.alpregio.Villach.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List fragment for RecyclerView
 * <p/>
 * Type <T> is the list item used for the adapter
 */
public abstract class RecyclerListFragment<T> extends BaseFragment implements BaseRecyclerAdapter.AdapterListener<T> {

    /**
     * Created in onCreate, so it outlives any one view. The null checks in the helpers cover calls
     * made before onCreate.
     */
    private BaseRecyclerAdapter<T> adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * May be absent from a subclass layout; updateEmptyState treats a missing progress view as
     * hidden.
     */
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so createAdapter can use only state available at creation
        // time, such as arguments.
        adapter = createAdapter(getActivity());
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DialogViewContainer dialogViewContainer = DialogViewContainer.inflate(getLayoutId(), inflater, container);

        recyclerView = dialogViewContainer.findView(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The divider decoration is told whether a footer exists so it can give the last item
        // divider space too. The footer decoration is added only for a positive text resource.
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), getDividerColor(), hasFooter()));
        if (hasFooter()) {
            recyclerView.addItemDecoration(new FooterTextDecoration(getContext(), getFooterTextRes()));
        }

        recyclerView.setAdapter(adapter);
        emptyView = dialogViewContainer.findView(R.id.empty_view);
        progressView = dialogViewContainer.findView(R.id.progress_view);

        return dialogViewContainer.getRootView();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

// ------------------------------------------------------------------------------------------------------------
// Public Methods

    public void setItems(Collection<? extends T> items) {
        // Items are dropped while canUpdateUi() is false, so callers must send them again later,
        // as PhotoSelectionFragment does in onResume.
        if (canUpdateUi()) {
            adapter.setItems(items);
            updateEmptyState();
        }
    }

    public void refreshAdapter() {
        // Same guard pattern, using isUiVisible instead.
        if (isUiVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

// ------------------------------------------------------------------------------------------------------------
// AdapterListener Methods

    @Override
    public void onItemEdit(T item) {}

    @Override
    public void onItemDelete(T item) {}

    @Override
    public void onItemSelectionChanged(T item, boolean checked) {}

// ------------------------------------------------------------------------------------------------------------
// Protected Methods

    protected boolean hasItems() {
        return getItemCount() > 0;
    }

    protected int getItemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    protected List<T> getItems() {
        // Before onCreate this returns a new empty list, so changes to it reach nothing.
        return adapter != null ? adapter.getItems() : new ArrayList<T>();
    }

    protected void setLoadingState(boolean loading) {
        if (adapter != null) {
            adapter.setLoading(loading);
        }
    }

    protected boolean isLoading() {
        return adapter != null && adapter.isLoading();
    }

    protected boolean isPaging() {
        return adapter != null && adapter.isPaging();
    }

    /**
     * Returns the selected items and removes them from the adapter.
     */
    protected Set<T> getSelectedItems() {
        // Copies the selection before removeItems so the returned set is not affected by the
        // removal, then updates the empty state because the list may now be empty.
        Set<T> results = new HashSet<>(adapter.getSelectedItems());
        adapter.removeItems(results);
        updateEmptyState();
        return results;
    }

    public void setSelectable(boolean isSelectable) {
        if (adapter != null) {
            adapter.setSelectable(isSelectable);
        }
    }

    protected void setEmptyText(int resId) {
        if (emptyView != null) {
            emptyView.setText(resId);
        }
    }

    protected void updateEmptyState() {
        // Does nothing while the progress view is visible, so progress is not covered by the list
        // or the empty view. With no items, the list is hidden and the empty view shown.
        if (emptyView != null && recyclerView != null && (progressView == null || progressView.getVisibility() == View.GONE)) {
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    protected int getDividerColor() {
        return R.color.oa_light_gray;
    }

    protected int getFooterTextRes() {
        return 0;
    }

    private boolean hasFooter() {
        // The default resource 0 means no footer; a subclass enables it by returning a real string
        // resource.
        return getFooterTextRes() > 0;
    }

// ------------------------------------------------------------------------------------------------------------
// Abstract Methods

    protected abstract BaseRecyclerAdapter<T> createAdapter(Context context);

// ------------------------------------------------------------------------------------------------------------
// Inner Classes

    /**
     * Divider line between list items
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int dividerHeight;
        /**
         * These fields hold per-child values during onDraw and are overwritten on each loop pass.
         */
        private View child;
        private RecyclerView.LayoutParams params;
        private int contentLeft;
        private int contentRight;
        private int dividerTop;
        private int dividerBottom;
        private boolean includeLast;

        DividerDecoration(Context context, int colorResId, boolean includeLast) {
            divider = new ColorDrawable(ContextCompat.getColor(context, colorResId));
            // The divider is 1 dp tall, converted to pixels once.
            dividerHeight = DisplayUtils.dpToPx(context, 1f);
            this.includeLast = includeLast;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // without a footer the last item gets no divider space
            if (includeLast || parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                // Only the bottom offset is set. For example, with 5 items and no footer,
                // positions 0 to 3 get dividerHeight space below them and position 4 gets none.
                outRect.bottom = dividerHeight;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A divider is drawn below each visible child, between the list's left and right
            // padding, starting at the child's bottom plus its bottom margin.
            contentLeft = parent.getPaddingLeft();
            contentRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);

                params = (RecyclerView.LayoutParams) child.getLayoutParams();

                dividerTop = child.getBottom() + params.bottomMargin;
                dividerBottom = dividerTop + dividerHeight;

                divider.setBounds(contentLeft, dividerTop, contentRight, dividerBottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Footer text for last list item
     */
    private class FooterTextDecoration extends RecyclerView.ItemDecoration {

        private final String footerText;
        private final Paint paint;
        private final int textHeight;
        private final int textWidth;

        FooterTextDecoration(Context context, int footerTextRes) {
            footerText = context.getString(footerTextRes);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(ContextCompat.getColor(context, R.color.oa_black));
            // The text size is 14 sp, converted to pixels.
            paint.setTextSize(DisplayUtils.from(getContext()).spToPx(14));
            paint.setTextAlign(Paint.Align.LEFT);

            Rect tempRect = new Rect();
            paint.getTextBounds(footerText, 0, footerText.length(), tempRect);
            // The text is measured once, and its height sets both the reserved space and the
            // baseline position.
            textHeight = tempRect.height();
            textWidth = tempRect.width();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            boolean isLast = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
            if (isLast) {
                // The last item reserves three text heights below it, so 20 px text leaves 60 px.
                // RecyclerView adds this to the divider's offset, and other items get no extra
                // space.
                outRect.set(0, 0, 0, textHeight * 3);
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                boolean isLast = parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1;
                if (isLast) {
                    // The text is centred on the full width, ignoring padding. Its baseline sits
                    // two text heights below the child's bottom, inside the reserved space. For
                    // example, a width of 1080 and text width of 300 give left = 390.
                    int left = (parent.getWidth() / 2) - (textWidth / 2);
                    int top = child.getBottom() + textHeight * 2;
                    c.drawText(footerText, left, top, paint);
                }
            }
        }
    }
}
