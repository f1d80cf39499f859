package de.mirorix.dragdrop;

import android.graphics.Rect;
import android.view.View;

import de.mirorix.views.DnDListView;

/**
 * Turns a row drag into a removal, when dropped on the trash can, or a move to another row.
 */
public class DragDropController implements DnDListView.DragPixelListener {

    public interface DragDropListener {
        void onItemRemoved(int position);

        void onItemMoved(int fromPosition, int toPosition);
    }

    private final View trashcan;
    private DragDropListener listener;

    public DragDropController(View trashcan) {
        this.trashcan = trashcan;
    }

    public void setListener(DragDropListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDragStart(int position) {
        // Visible only while a drag lasts; the pressed state marks the trash can as the drop
        // target.
        trashcan.setVisibility(View.VISIBLE);
        trashcan.setPressed(false);
    }

    @Override
    public void onDrag(int x, int y) {
        trashcan.setPressed(isOverTrashcan(x, y));
    }

    @Override
    public void onDrop(int fromPosition, int toPosition, int x, int y) {
        // Checked before the trash can is hidden, because getGlobalVisibleRect returns false for a
        // GONE view.
        boolean remove = isOverTrashcan(x, y);
        trashcan.setPressed(false);
        trashcan.setVisibility(View.GONE);
        if (listener != null) {
            if (remove) {
                listener.onItemRemoved(fromPosition);
            } else if (toPosition != fromPosition) {
                listener.onItemMoved(fromPosition, toPosition);
            }
        }
    }

    private boolean isOverTrashcan(int x, int y) {
        Rect bounds = new Rect();
        // x and y must be in the same screen coordinates as the global bounds.
        return trashcan.getGlobalVisibleRect(bounds) && bounds.contains(x, y);
    }
}
