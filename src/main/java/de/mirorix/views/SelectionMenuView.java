package de.mirorix.views;

/**
 * A view that offers the entries of a navigation menu to choose from.
 */
public interface SelectionMenuView {

    /**
     * Declares no methods of its own. Implementers receive onSelectionChanged(index, item).
     */
    interface OnSelectionChangedListener extends BaseSelectionView.AdacSelectionListener {
    }
}
