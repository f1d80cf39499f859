/*
 * Shows the held points of interest in the augmented-reality screen and, on return, opens the
 * details screen for the one picked there. A small state machine drives it: onCreate sets
 * START_AR, and onResume launches the AR activity through startAr once the permission is granted.
 * onActivityResult then records the chosen POI and sets HAS_RESULT, and the next onResume consumes
 * it. The POI list is filled only by setItemsWithExtras; the other list-view callbacks do nothing.
 * The permission layout appears when the permission is refused, and its button retries the launch.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TourOrPoiParcelable;
import de.mirorix.objects.TreeType;
import de.mirorix.activities.BaseActivity;
import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArFragment extends BaseFragment implements TourOrPoiListView {

    /**
     * Decides what onResume does; WAITING_FOR_RESULT makes it do nothing while the AR screen is
     * open.
     */
    private ArState arState;

    private LinearLayout permissionLayout;
    private List<TourOrPoi> pois;
    /**
     * The POI matched in the AR result, held until the next onResume so the details screen opens
     * only once the fragment is back in front.
     */
    private TourOrPoi pendingPoi;

    private enum ArState {
        START_AR, WAITING_FOR_RESULT, HAS_RESULT, NO_PERMISSION
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pois = new ArrayList<>();
        arState = ArState.START_AR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogViewContainer dialogView = DialogViewContainer.inflate(R.layout.missing_permission_layout, inflater, container);

        permissionLayout = dialogView.findView(R.id.permission_layout);
        // Hidden until a refusal is known; the denied branch of startAr and the NO_PERMISSION
        // branch of onResume make it visible.
        permissionLayout.setVisibility(View.INVISIBLE);

        dialogView.<TextView>findView(R.id.permission_text).setText(R.string.Zugriff_auf_Standort_oder_Kamera_nicht_moeglich_);
        Button permissionButton = dialogView.<Button>findView(R.id.permission_button);

        // Retrying asks for the permission again through the same path as the first launch.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAr();
            }
        });

        return dialogView.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (arState == ArState.NO_PERMISSION) {

            permissionLayout.setVisibility(View.VISIBLE);

        } else if (arState == ArState.START_AR) {
            // Set before the request so that a refusal, or a missing host activity, leaves
            // NO_PERMISSION and the next resume shows the permission layout instead of asking
            // again; a grant overwrites it with WAITING_FOR_RESULT.
            arState = ArState.NO_PERMISSION;
            startAr();

        } else if (arState == ArState.HAS_RESULT) {
            ((BaseActivity) getActivity()).onReturnFromAr();
            // Back to START_AR, so the resume after this one launches the AR screen again.
            arState = ArState.START_AR;
            if (pendingPoi != null) {
                DetailsTabActivity.open(getActivity(), pendingPoi);
                pendingPoi = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(getClass(), "onActivity result " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // 165 is the request code startAr passes to startActivityForResult, so only results from
        // the AR screen change the state.
        if (requestCode == 165) {
            arState = ArState.HAS_RESULT;

            // A result other than OK keeps pendingPoi unset, so nothing opens.
            if (resultCode == Activity.RESULT_OK) {
                String objectId = data.getStringExtra("objectId");

                // Looks the returned id up in the current list, so items replaced by
                // setItemsWithExtras while AR was open can no longer match; without a match
                // pendingPoi stays null and nothing opens.
                for(TourOrPoi poi : pois) {
                    if (poi.getId().equals(objectId)) {
                        pendingPoi = poi;
                        break;
                    }
                }
            }
        }
    }

    private void startAr() {
        // Without a host activity nothing is requested and the state is left as it was.
        if (hasHostActivity()) {
            getHostActivity().requestPermission(PermissionManager.PermissionType.AUGMENTED_REALITY,
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void onResult(PermissionManager.PermissionResult permissionResult) {
                            if (permissionResult.isGranted()) {
                                Intent ar = new Intent(getActivity(), AugmentedReality.class);
                                ar.putExtra("armode", AugmentedReality.ArMode.TOURORPOIS.name());

                                ArrayList<TourOrPoiParcelable> parcelables = new ArrayList<>();

                                // Each POI is wrapped in a parcelable copy because the list
                                // travels in the intent under "ar_tourorpois".
                                for(TourOrPoi poi : pois) {
                                    parcelables.add(new TourOrPoiParcelable(poi));
                                }
                                ar.putParcelableArrayListExtra("ar_tourorpois", parcelables);

                                startActivityForResult(ar, 165);

                                permissionLayout.setVisibility(View.INVISIBLE);
                                // From here onResume does nothing until the AR result arrives.
                                arState = ArState.WAITING_FOR_RESULT;
                            } else {
                                permissionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public void setCategories(List<Category> categories, TreeType treeType) {

    }

    @Override
    public void clearItems() {

    }

    @Override
    public void setItemsWithExtras(Collection<TourOrPoi> tourorpois, Collection<TourOrPoi> extras) {
        // Replaces the list instead of appending, and the extras are not used. The list is copied
        // into the intent at launch, so later calls only change which ids a result can match.
        pois.clear();
        pois.addAll(tourorpois);
    }

    @Override
    public void setItemsWithSelection(Collection<TourOrPoi> tourorpois, TourOrPoi selection) {

    }

    @Override
    public void updateItems(Collection<TourOrPoi> add, Collection<TourOrPoi> remove) {

    }

    @Override
    public void setItems(Collection<TourOrPoi> tourorpois) {

    }

    @Override
    public void refresh() {

    }

}
