/*
 * attachTo ties this header to a RecyclerView in three ways. An item decoration adds the header's
 * height above the first adapter item, a scroll listener moves the header up by the list's scroll
 * offset, and a layout listener refreshes the decorations when the header's height changes.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header laid over the top of a RecyclerView: the list leaves room for it above its first row
 * and the header scrolls away with the list.
 */
public class RecyclerViewHeaderView extends LinearLayout {

    public RecyclerViewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void attachTo(final RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    // getHeight is read on each decoration pass, so before the header's first
                    // layout it is 0 and no space is kept.
                    outRect.top = getHeight();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // computeVerticalScrollOffset is the total scroll from the top, so the header
                // follows the content exactly instead of adding up dy steps.
                setTranslationY(-view.computeVerticalScrollOffset());
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in height matters, because the decoration uses nothing else.
                if (bottom - top != oldBottom - oldTop) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
    }
}
