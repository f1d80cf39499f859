package de.mirorix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.views.MenuViews;
import com.zendelix.framework.views.MenuListBuilder;

/**
 * Builds selection menus and dialog handlers in the app's style.
 */
public class ConfirmDialogs
{
	public static MenuBuilder create(Context context)
	{
		return new MenuBuilder(context);
	}

	/** The app's menu style: the default rows (no provider). */
	public static MenuViews.MenuProvider defaultStyle()
	{
		// Null means the menu builder uses its default rows.
		return null;
	}

	/** A dialog handler that hands every result to the given handler and provides no menu. */
	public static AlertDialogFragment.AlertDialogHandler wrap(final DialogResults.ResultHandler handler)
	{
		return new AlertDialogFragment.AlertDialogHandler()
		{
			@Override
			public boolean handleResult(int requestCode, DialogResults.ButtonAction buttonPressed, Intent data)
			{
				return handler.handleResult(requestCode, buttonPressed, data);
			}

			@Override
			public MenuViews.MenuProvider getMenuProvider()
			{
				return null;
			}
		};
	}

	/**
	 * A list of the entries of a menu tree to check. With an activity, a selection is its
	 * result "menu_tree": the chosen entry, which also ends the activity (single selection with
	 * auto finish), or else the whole tree with its checks.
	 */
	public static class MenuBuilder
	{
		private final Context context;
		private Activity activity;
		private MenuTree menuTree;
		private boolean singleSelection;
		private boolean hideSingleRoot;
		/**
		 * On by default, but it takes effect only together with singleSelection.
		 */
		private boolean autoFinishSelection = true;

		private MenuBuilder(Context context)
		{
			this.context = context;
		}

		public MenuBuilder withActivity(Activity activity)
		{
			this.activity = activity;
			return this;
		}

		public MenuBuilder withMenuTree(MenuTree menuTree)
		{
			this.menuTree = menuTree;
			return this;
		}

		public MenuBuilder singleSelection(boolean singleSelection)
		{
			this.singleSelection = singleSelection;
			return this;
		}

		public MenuBuilder hideSingleRoot(boolean hideSingleRoot)
		{
			this.hideSingleRoot = hideSingleRoot;
			return this;
		}

		public MenuBuilder autoFinishSelection(boolean autoFinishSelection)
		{
			this.autoFinishSelection = autoFinishSelection;
			return this;
		}

		/**
		 * withMenuTree must be called first, because menuTree is read here without a null check.
		 */
		public void buildInto(LinearLayout container)
		{
			// With exactly one child, that child is shown as the root. The result extra still
			// carries the full menuTree.
			MenuTree shown = hideSingleRoot && menuTree.getChildCount() == 1 ? menuTree.getChild(0) : menuTree;
			MenuListBuilder.create(context, null)
					.setMenuTree(shown)
					.setNested(true)
					.setDividers(true)
					.setSingleChoice(singleSelection)
					.setSelectionListener(new MenuListBuilder.MenuSelectionListener()
					{
						@Override
						public void onMenuItemSelected(MenuTree item)
						{
							onSelected(item);
						}
					})
					.into(container);
		}

		private void onSelected(MenuTree item)
		{
			// Without an activity there is nowhere to put a result, so a selection changes only
			// the list's own checks.
			if (activity == null)
			{
				return;
			}
			boolean finish = singleSelection && autoFinishSelection;
			// The starting intent's extras are copied, so the caller gets its own request data
			// back beside the result.
			Intent result = new Intent().putExtras(activity.getIntent());
			// Auto finish returns only the chosen entry. Otherwise the whole tree goes back with
			// its current checks.
			result.putExtra("menu_tree", finish ? item : menuTree);
			// The result is set on every selection, so the last one counts when the activity ends
			// later.
			activity.setResult(Activity.RESULT_OK, result);
			if (finish)
			{
				activity.finish();
			}
		}
	}
}
