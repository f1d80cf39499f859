/*
 * Handles touches as a drag gesture. A down in the rightmost 48dp over a row starts the drag, each
 * move reports the finger's raw screen position, and up or cancel reports the start and end rows.
 * Between events the only state is dragPosition; while it is set, the gesture is consumed and is
 * not passed to ListView. All other touches go to ListView unchanged.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A list whose rows are dragged by their right end (48dp); a long press elsewhere stays free.
 * The listener gets the drag in screen pixels and the row it ends on.
 */
public class DnDListView extends ListView {

    public interface DragPixelListener {
        void onDragStart(int position);

        void onDrag(int x, int y);

        void onDrop(int fromPosition, int toPosition, int x, int y);
    }

    private DragPixelListener listener;
    /**
     * Row where the current drag began, or INVALID_POSITION when no drag is running; the move and
     * up branches test it.
     */
    private int dragPosition = INVALID_POSITION;

    public DnDListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragPixelListener(DragPixelListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when a listener is set, because the move and up branches call
                // the listener without a null check.
                if (listener != null && x > getWidth() - DisplayUtils.dpToPx(getContext(), 48)) {
                    dragPosition = pointToPosition(x, y);
                    if (dragPosition != INVALID_POSITION) {
                        listener.onDragStart(dragPosition);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    listener.onDrag((int) ev.getRawX(), (int) ev.getRawY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    int from = dragPosition;
                    dragPosition = INVALID_POSITION;
                    int to = pointToPosition(x, y);
                    // Rows are found from view-relative x and y, while the listener gets raw
                    // screen coordinates. A drop outside any row, or a cancel, reports the start
                    // row as the target, so the item stays where it was.
                    listener.onDrop(from, to != INVALID_POSITION ? to : from, (int) ev.getRawX(), (int) ev.getRawY());
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
