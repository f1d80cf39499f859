/*
 * Hosts a ViewPager of icon-grid pages, with a page indicator, for the children of the
 * "navigation_properties" item. The adapter is built in onResume through pager.post, because the
 * number of rows per page depends on the measured heights of the pager and the indicator. The
 * current page is captured in onPause, saved in onSaveInstanceState, read back in onCreateView and
 * reapplied once the new adapter is set. The host must implement NavigationItemCallback, which is
 * handed on to every page.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.views.DialogViewContainer;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MapTheme;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.util.AppLog;
import de.mirorix.views.SimpleViewPagerIndicator;

/**
 * Navigation pager fragment
 */
public class NavigationPagerFragment extends Fragment
{
	private NavigationProperties properties;

	private ViewPager pager;

	private SimpleViewPagerIndicator indicator;

	private MapTheme theme;

	private NavigationRouter.NavigationItemCallback listener;

	/**
	 * -1 means there is no page to restore.
	 */
	private int currentPage = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			properties = getArguments().getParcelable("navigation_properties");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		DialogViewContainer root = DialogViewContainer.inflate(R.layout.navigation_grid_fragment, inflater, container);

		theme = FlavorConfig.getMapTheme();
		// In selection mode the root is transparent; otherwise it uses the theme background.
		root.getRootView().setBackgroundResource(properties.usesSelection() ? R.color.oa_transparent : theme.getBackgroundColor());

		pager = (ViewPager) root.findView(R.id.navigation_grid_fragment_viewpager);
		indicator = (SimpleViewPagerIndicator) root.findView(R.id.navigation_grid_fragment_viewpager_indicator);

		if (savedInstanceState != null)
		{
			currentPage = savedInstanceState.getInt("current_page", -1);
		}

		return root.getRootView();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		listener = (NavigationRouter.NavigationItemCallback) context;
	}

	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("current_page", currentPage);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (pager != null)
		{
			// The page captured here is the value onSaveInstanceState stores, and onResume
			// reapplies it after building a new adapter.
			currentPage = pager.getCurrentItem();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (properties.hasItem() && pager != null)
		{
			// The heights are read when the posted runnable runs, not during onResume, after the
			// pager has been through layout.
			pager.post(new Runnable()
			{
				@Override
				public void run()
				{
					AppLog.debug(getClass(), "PagerHeight: " + pager.getHeight());
					AppLog.debug(getClass(), "IndicatorHeight: " + indicator.getHeight());
					// Pages are sized against the pager and indicator together, so the pager
					// adapter sees both heights.
					int availableHeight = pager.getHeight() + indicator.getHeight();

					// A new adapter is built on every resume and replaces the previous one, so
					// pages always match the current height and orientation.
					NavigationPagerAdapter adapter = new NavigationPagerAdapter(getChildFragmentManager(), availableHeight,
							properties.getItems(), properties.isLandscape());

					adapter.setBackgroundColor(getPageBackgroundColor());
					adapter.setListener(listener);

					pager.setAdapter(adapter);
					indicator.setViewPager(pager);
					indicator.refresh();

					// With one page or none, the indicator is hidden, and nothing in this class
					// shows it again.
					if (adapter.getCount() <= 1)
					{
						indicator.setVisibility(View.GONE);
					}

					// The restored page is applied only while it is still in range, e.g. when a
					// change of orientation has reduced the page count.
					if (currentPage >= 0 && currentPage < adapter.getCount())
					{
						pager.setCurrentItem(currentPage);
					}
				}
			});
		}
	}

	private int getPageBackgroundColor()
	{
		// Pages are transparent in selection mode and use the theme's page background otherwise.
		return this.properties.usesSelection() ? theme.getTransparentBackgroundColor() : theme.getPageBackgroundColor();
	}
}
