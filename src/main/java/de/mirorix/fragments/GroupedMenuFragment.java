/*
 * Builds a menu from the MenuTree passed in the fragment arguments and renders it into the
 * layout's LinearLayout through ConfirmDialogs. Without arguments or a "menu_tree" entry, the
 * layout is returned empty.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.views.ConfirmDialogs;

public class GroupedMenuFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_grouped_menu, container, false);

    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.grouped_menu_linear_layout);

    if (getArguments() != null && getArguments().containsKey("menu_tree")) {
      MenuTree menuTree = getArguments().getParcelable("menu_tree");

      // By default selection is multiple, a selection finishes automatically and a single root
      // stays visible; each argument key can change this.
      boolean singleSelection = getArguments().getBoolean("single_selection", false);
      boolean autofinish = getArguments().getBoolean("auto_finish_selection", true);
      boolean hideSingleRoot = getArguments().getBoolean("hide_single_root", false);

      ConfirmDialogs.create(getContext()).withActivity(getActivity()).withMenuTree(menuTree).
              singleSelection(singleSelection).
              hideSingleRoot(hideSingleRoot).
              autoFinishSelection(autofinish).
              buildInto(linearLayout);
    }

    return rootView;
  }
}
