/*
 * Builds a way-options screen from an inflated layout: a speed bar handed to the base class, a
 * speed label, and two selection views, one listing every RouteType and one choosing between a
 * one-way tour and a round tour. User selections go to the base class through setWayType and
 * setRoundTour, and applyOptions pushes stored options back into the views, so data flows both
 * ways through the inherited option state. The OK button only closes the hosting activity. Once
 * the view exists, the speed row is resized to the icon navigation height.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.WayOptions;
import de.mirorix.iconnav.IconNavUtils;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.SelectionMenuView;

import java.util.Locale;

/**
 * A fragment that presents the available options that the router takes into
 * account when computing a route.
 */
public class AdacWayOptionsFragment extends BaseWayOptionsFragment {

    /**
     * These views are set in onCreateView and read by applyOptions, so applyOptions must not run
     * before the layout is inflated.
     */
    private ADACSelectionView wayView;
    private ADACSelectionView typeView;
    private TextView speedText;
    private LinearLayout speedLayout;

    public AdacWayOptionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adac_way_options, container, false);

        // Landscape gets an explicit background color; portrait keeps whatever the layout
        // declares.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.setBackgroundResource(R.color.landscape_background_color);
        }


        speedLayout = (LinearLayout) rootView.findViewById(R.id.fragment_adac_way_options_speed);

        // The seek bar is handed to the base class by its id, and its handling lives there.
        bindSpeedBar(rootView, R.id.fragment_adac_way_options_speed_seekbar);

        speedText = (TextView) rootView.findViewById(R.id.fragment_adac_way_options_speed_text);

        wayView = (ADACSelectionView) rootView.findViewById(R.id.fragment_adac_way_options_way);
        // Each way item carries its enum constant's name as its URI, which the listener turns back
        // into a constant with RouteType.valueOf. Because the menu is built from the enum itself,
        // both sides stay in step.
        wayView.setNavigationMenu(buildWayMenu());
        wayView.setSelectionListener(new SelectionMenuView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(final int index, final NavigationItem selectedItem) {
                setWayType(RouteType.valueOf(selectedItem.getUri()));
            }
        });

        typeView = (ADACSelectionView) rootView.findViewById(R.id.fragment_adac_way_options_type);
        typeView.setNavigationMenu(buildTypeMenu());
        typeView.setSelectionListener(new SelectionMenuView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(final int index, final NavigationItem selectedItem) {
                // Index 1 is the second child of the type menu (round tour) and index 0 the first
                // (one-way), matching the order in buildTypeMenu.
                setRoundTour(index == 1);
            }
        });

        ADACTextButton okButton = (ADACTextButton) rootView.findViewById(R.id.fragment_adac_way_options_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button has no navigation of its own; leaving the screen just finishes the
                // activity.
                getActivity().finish();
            }

        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the speed row's height to the computed icon navigation height, replacing the height
        // the layout declared.
        speedLayout.getLayoutParams().height = IconNavUtils.computeIconNavHeight(MyApplication.getAppContext());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The finish action is hidden on this screen; the null check covers menus that lack that
        // item.
        MenuItem finishItem = menu.findItem(R.id.finish_menu_item);
        if (finishItem != null) {
            finishItem.setVisible(false);
        }
    }

    @Override
    protected void applyOptions(WayOptions options) {
        super.applyOptions(options);

        // The label reads "<speed caption> Ø: <formatted speed>", formatted in the device locale.
        speedText.setText(String.format(Locale.getDefault(), "%s \u00D8: %s",
                getString(R.string.Geschwindigkeit),
                getSpeedFormatter().format(options.getSpeed())));

        // The way view's index is compared with the RouteType id, so ids must match the enum's
        // declaration order that buildWayMenu used. For example, FastWay has id 2 and is the third
        // child. An unchanged selection is not set again.
        int routeTypeId = options.getWayType().getId();
        if (routeTypeId != wayView.getSelectedItemIndex()) {
            wayView.setSelectedItemIndex(routeTypeId);
        }

        // Round tour maps to index 1 and one-way to 0, mirroring the type listener.
        int tourType = options.isRoundTour() ? 1 : 0;
        if (tourType != typeView.getSelectedItemIndex()) {
            typeView.setSelectedItemIndex(tourType);
        }
    }

    private NavigationItem buildWayMenu() {
        // Children are added in enum declaration order, so a child's index equals the constant's
        // position. Each label comes from the constant's name resource, and each URI is the
        // constant's name.
        NavigationItem item = new NavigationItem("way_options", "submenu://4");
        for (RouteType routeType : RouteType.values()) {
            item.addChild(new NavigationItem(getString(routeType.getNameRes()), routeType.name(),
                    routeType.getIconRes()));
        }
        return item;
    }

    private NavigationItem buildTypeMenu() {
        // There are two fixed children, index 0 for a one-way tour and index 1 for a round tour.
        // Their empty URIs are never read, because the listener goes by index.
        NavigationItem item = new NavigationItem("way_type", "submenu://2");
        item.addChild(new NavigationItem(getString(R.string.Streckentour), "", R.drawable.iconnav_btn_normale_tour));
        item.addChild(new NavigationItem(getString(R.string.Rundtour), "", R.drawable.iconnav_btn_rundtour));
        return item;
    }

}
