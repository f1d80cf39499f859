/*
 * Static view helpers: converting EditText content to and from HTML strings, and wrapping a list
 * view in a pull-to-refresh layout whose gesture follows the fragment's RecyclerView.
 */
package de.mirorix.framework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.framework.utils.HtmlUtils;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.fragments.RecyclerListFragment;

public class ViewUtils {

    public static String getValidText(EditText e) {
        // A null field and text that converts to an empty string both give null, so callers only
        // test for null.
        String s = e != null ? HtmlUtils.toHtml(e.getText()) : null;
        return StringUtils.isNotEmpty(s) ? s : null;
    }

    public static void setTextSafely(EditText e, String s) {
        // A null string leaves the current text untouched.
        if (s != null) e.setText(HtmlUtils.fromHtml(s));
    }

    public static SwipeRefreshLayout wrapInSwipeRefresh(View recycleView, ViewGroup container, final RecyclerListFragment fragment) {
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(container.getContext()) {
            @Override
            public boolean canChildScrollUp() {
                RecyclerView rv = fragment.getRecyclerView();
                // The pull gesture starts only when the list cannot scroll further up; a missing
                // or hidden RecyclerView counts as at the top, so pulling refreshes.
                return rv != null && rv.getVisibility() == View.VISIBLE && rv.canScrollVertically(-1);
            }
        };

        // The wrapped view fills the refresh layout, which in turn fills the parent it is added
        // to.
        refreshLayout.addView(recycleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return refreshLayout;
    }

}
