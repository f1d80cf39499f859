package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.GroupedMenuFragment;

/**
 * Lets the user select entries of the menu tree of the extra "menu_tree". The result carries the
 * extras of the request and in "menu_tree" the selected node (single selection) or the whole
 * tree with its checks.
 */
public class GroupedMenuActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MenuTree menuTree = getIntent().getParcelableExtra("menu_tree");
		if (menuTree != null && menuTree.getTitle() != null)
		{
			setActionBarTitle(menuTree.getTitle());
		}
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("actionbar_subtitle");
		if (actionBar != null && subtitle != null)
		{
			actionBar.setSubtitle(subtitle);
		}

		if (savedInstanceState == null)
		{
			GroupedMenuFragment fragment = new GroupedMenuFragment();
			// The fragment gets all extras, "menu_tree" included.
			fragment.setArguments(getIntent().getExtras());
			setContentFragment(fragment);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The finish item appears only when "auto_finish_selection" is false. It defaults to true.
		if (!getIntent().getBooleanExtra("auto_finish_selection", true))
		{
			getMenuInflater().inflate(R.menu.finish_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.finish_menu_item)
		{
			GroupedMenuFragment fragment = findFragment(GroupedMenuFragment.class);
			// The result starts with all request extras. Its "menu_tree" is then replaced.
			Intent result = new Intent().putExtras(getIntent());
			// The tree is read from the fragment's arguments, not from the intent.
			result.putExtra("menu_tree", fragment.getArguments().<MenuTree>getParcelable("menu_tree"));
			setResult(RESULT_OK, result);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
