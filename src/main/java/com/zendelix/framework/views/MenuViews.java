package com.zendelix.framework.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.bundles.MenuTree;

/**
 * Views for menu entries.
 */
public class MenuViews {

    /**
     * Makes the row view of a menu entry; null leaves the entry to the default row.
     */
    public interface MenuProvider {
        /**
         * Null makes the builder use its default row; a returned view still gets the builder's
         * enabled state and click handler.
         */
        View createItemView(Context context, MenuTree item, ViewGroup parent);
    }
}
