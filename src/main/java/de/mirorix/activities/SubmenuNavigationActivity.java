package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.DeviceInfo;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the children of the navigation item in the extra "navigationMenu" as a list; a tapped
 * submenu opens another such screen, any other item is routed by its uri. The filter extras
 * "treeType", "source_ids" and "regions" are handed on to the screens started from here.
 */
public class SubmenuNavigationActivity extends BaseActivity implements NavigationRouter.NavigationItemCallback
{
	private static final String[] FILTER_EXTRAS = {"source_ids", "regions"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String header = NavigationExtras.getHeaderText(this);
		setActionBarTitle(header != null ? header : getString(R.string.app_name));
		inflateLayout(R.layout.activity_navigation);

		NavigationItem menu = getNavigationMenu();
		final List<NavigationItem> items = menu != null ? menu.getChildren() : new ArrayList<NavigationItem>();
		ListView list = (ListView) findViewById(R.id.navigation_list);
		list.setAdapter(new ItemAdapter(this, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				accept(items.get(position));
			}
		});

		if (getIntent().getBooleanExtra("showVersionInfo", false))
		{
			TextView versionInfo = (TextView) findViewById(R.id.navigation_version_info);
			versionInfo.setText(new DeviceInfo(this).toDebugString());
			versionInfo.setVisibility(View.VISIBLE);
		}
	}

	protected NavigationItem getNavigationMenu()
	{
		return getIntent().getParcelableExtra("navigationMenu");
	}

	@Override
	public void accept(NavigationItem item)
	{
		Intent intent;
		if (item.isSubmenu())
		{
			intent = new Intent(this, SubmenuNavigationActivity.class);
			intent.putExtra("navigationMenu", item);
			NavigationExtras.setHeaderText(intent, item.getTitle());
		}
		else
		{
			intent = NavigationRouter.routeIntent(this, item.getUri(), item.getTitle());
			if (intent == null)
			{
				return;
			}
		}
		Intent own = getIntent();
		if (own.hasExtra("treeType") && !intent.hasExtra("treeType"))
		{
			intent.putExtra("treeType", own.getStringExtra("treeType"));
		}
		for (String key : FILTER_EXTRAS)
		{
			if (own.hasExtra(key) && !intent.hasExtra(key))
			{
				intent.putExtra(key, own.getStringArrayExtra(key));
			}
		}
		NavigationExtras.startActivitySafely(this, intent);
	}

	private static class ItemAdapter extends ArrayAdapter<NavigationItem>
	{
		private final int iconSize;

		ItemAdapter(Context context, List<NavigationItem> items)
		{
			super(context, android.R.layout.simple_list_item_1, items);
			iconSize = (int) (40 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView view = (TextView) super.getView(position, convertView, parent);
			NavigationItem item = getItem(position);
			view.setText(item.getTitle());
			Drawable icon = item.hasIcon() ? item.getIcon() : null;
			if (icon != null)
			{
				icon.setBounds(0, 0, iconSize, iconSize);
			}
			view.setCompoundDrawables(icon, null, null, null);
			view.setCompoundDrawablePadding(iconSize / 4);
			return view;
		}
	}
}
