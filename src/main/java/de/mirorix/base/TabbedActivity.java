/*
 * Hosts tabs whose fragments live in tab_content and a button strip to switch between them.
 * initTabs adds one fragment per TabInfo, tagged with its key, and detaches all but the initial
 * one; selectTab attaches the chosen fragment and detaches the rest. Keys and titles are kept in
 * parallel lists and saved in the instance state, so after recreation only the strip is rebuilt
 * while the fragments are looked up by tag. A button click selects its tab and then notifies the
 * optional TabListener.
 */
package de.mirorix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;

import java.util.ArrayList;

/**
 * A screen with a strip of tabs above the content; each tab shows its own fragment. All tab
 * fragments are created at once and kept; only the selected one is attached (has a view and runs).
 */
public class TabbedActivity extends BaseActivity
{
	public interface TabListener
	{
		void onTabSelected(String tabKey);
	}

	private TabListener tabListener;
	private ArrayList<String> tabKeys = new ArrayList<String>();
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private String selectedKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflateLayout(R.layout.activity_tabbed);
		// On recreation only the strip is rebuilt here; the tab fragments are restored by the
		// fragment manager and are not added again.
		if (savedInstanceState != null && savedInstanceState.containsKey("tab_keys"))
		{
			tabKeys = savedInstanceState.getStringArrayList("tab_keys");
			tabTitles = savedInstanceState.getStringArrayList("tab_titles");
			selectedKey = savedInstanceState.getString("tab_selected");
			buildTabStrip();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putStringArrayList("tab_keys", tabKeys);
		outState.putStringArrayList("tab_titles", tabTitles);
		outState.putString("tab_selected", selectedKey);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds the fragments of all tabs and shows the initial one (the first if the key is unknown).
	 */
	public void initTabs(String initialTabKey, TabInfo[] tabs)
	{
		tabKeys.clear();
		tabTitles.clear();
		for (TabInfo tab : tabs)
		{
			tabKeys.add(tab.getKey());
			tabTitles.add(tab.getTitle());
		}
		// An unknown key falls back to the first tab, and no tabs gives null; with keys [a, b], an
		// initial key "c" selects "a".
		String initial = tabKeys.contains(initialTabKey) ? initialTabKey : tabKeys.isEmpty() ? null : tabKeys.get(0);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (TabInfo tab : tabs)
		{
			Fragment fragment = Fragment.instantiate(this, tab.getFragmentClass().getName(), tab.getArgs());
			transaction.add(R.id.tab_content, fragment, tab.getKey());
			if (!tab.getKey().equals(initial))
			{
				// Detaching right after adding means only the initial tab builds its view.
				transaction.detach(fragment);
			}
		}
		// commitNow makes the fragments findable by tag before selectTab looks them up.
		transaction.commitNow();
		// The strip is built before selectTab, which marks the selected button among its children.
		buildTabStrip();
		selectTab(initial);
	}

	public void setTabListener(TabListener tabListener)
	{
		this.tabListener = tabListener;
	}

	public Fragment findTabFragment(String key)
	{
		return getSupportFragmentManager().findFragmentByTag(key);
	}

	private void buildTabStrip()
	{
		LinearLayout strip = (LinearLayout) findViewById(R.id.tab_strip);
		strip.removeAllViews();
		for (int i = 0; i < tabKeys.size(); i++)
		{
			final String key = tabKeys.get(i);
			Button tabButton = new Button(this);
			tabButton.setText(tabTitles.get(i));
			tabButton.setTag(key);
			tabButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectTab(key);
					if (tabListener != null)
					{
						tabListener.onTabSelected(key);
					}
				}
			});
			// Zero width with weight 1 gives every button an equal share of the strip.
			strip.addView(tabButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public String getSelectedTabKey()
	{
		return selectedKey;
	}

	public void selectTab(String key)
	{
		selectedKey = key;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		for (String tabKey : tabKeys)
		{
			Fragment fragment = fm.findFragmentByTag(tabKey);
			// Keys with no matching fragment are skipped.
			if (fragment != null)
			{
				if (tabKey.equals(key))
				{
					transaction.attach(fragment);
				}
				else
				{
					transaction.detach(fragment);
				}
			}
		}
		transaction.commitNow();
		LinearLayout strip = (LinearLayout) findViewById(R.id.tab_strip);
		for (int i = 0; i < strip.getChildCount(); i++)
		{
			// Each button's tag holds its key, so exactly the button of the selected tab is
			// marked; a null key marks none.
			strip.getChildAt(i).setSelected(strip.getChildAt(i).getTag().equals(key));
		}
	}
}
