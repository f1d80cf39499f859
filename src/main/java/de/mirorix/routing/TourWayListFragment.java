/*
 * Shows the current tour's waypoints in a drag-and-drop list inherited from WaylistFragment. This
 * class supplies the layout and the ids of the list and trash can views. After the view is
 * created, a posted task adds a bottom margin as high as the icon navigation and sets a 2dp
 * transparent divider. The OK button finishes the activity.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.iconnav.IconNavUtils;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.DnDListView;

/**
 * A fragment that shows waypoints of the current tour.
 */
public class TourWayListFragment extends WaylistFragment {

    public TourWayListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_adac_tourplanning_waylist, container, false);

        // Landscape gets an explicit background color; portrait keeps the layout's own.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.setBackgroundResource(R.color.landscape_background_color);
        }


        ADACTextButton tourOkButton = (ADACTextButton) rootView
                .findViewById(R.id.fragment_adac_tourplanning_button_ok);
        tourOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }

        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final DnDListView listView = (DnDListView) view.findViewById(listViewId());

        // The change runs from the message queue after onViewCreated and the superclass setup have
        // returned. The cast requires the list to sit directly inside a RelativeLayout in this
        // layout.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Keep a margin at the bottom as high as the icon navigation view.
                ((RelativeLayout.LayoutParams) listView.getLayoutParams()).bottomMargin = IconNavUtils
                        .computeIconNavHeight(MyApplication.getAppContext());
                // transparent divider
                listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                // divider height of 2dp
                listView.setDividerHeight(DisplayUtils.dpToPx(getContext(), 2.0f));
            }
        });
    }

    /**
     * Both ids must belong to the layout inflated in onCreateView; listViewId is also used in
     * onViewCreated to find the list.
     */
    @Override
    public int listViewId() {
        return R.id.fragment_adac_tourplanning_listview;
    }

    @Override
    public int trashcanViewId() {
        return R.id.fragment_adac_tourplanning_trashcan;
    }
}
