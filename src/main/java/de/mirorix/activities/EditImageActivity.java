package de.mirorix.activities;

import android.os.Bundle;

import com.zendelix.framework.bundles.MenuTree;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.EditImageFragment;
import de.mirorix.fragments.PropertyFragment;
import de.mirorix.framework.PropertyListener;
import de.mirorix.objects.Property;

/**
 * Edits one image (title, author, source, licence, primary). The image licences are loaded first
 * by a headless PropertyFragment; the editor gets the intent's extras ("image", "imageIndex",
 * "imageIsPrimary", "showSourceInfo") and the licence menu.
 */
public class EditImageActivity extends BaseActivity implements PropertyListener<Property> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.Bild_Titel);
		// Added only on the first create, so rotation does not start a second licence load.
		if (savedInstanceState == null) {
			addFragment(new PropertyFragment());
		}
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadSucceeded(Property licenses) {
		MenuTree menu = new MenuTree(null, -1);
		if (licenses != null && licenses.getProperties() != null) {
			for (Property license : licenses.getProperties()) {
				// A licence with a tag is titled "Text (Tag)".
				String title = license.getTag() != null ? license.getText() + " (" + license.getTag() + ")" : license.getText();
				MenuTree item = new MenuTree(title, license.getId());
				item.setCheckable(true);
				menu.addChild(item);
			}
		}
		showEditor(menu);
	}

	@Override
	public void onLoadFailed() {
		// If the licences fail to load, the editor still opens, with an empty licence menu.
		showEditor(new MenuTree(null, -1));
	}

	@Override
	public void onLoadFinished() {
	}

	private void showEditor(MenuTree licenses) {
		// Looked up without running pending transactions: after a rotation the retained
		// PropertyFragment calls this while the fragments are being restored, the editor among them.
		if (getSupportFragmentManager().findFragmentById(R.id.base_content) instanceof EditImageFragment) {
			return;
		}
		// The extras are copied so that adding "menu_tree" leaves the intent's own extras
		// unchanged.
		Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
		arguments.putParcelable("menu_tree", licenses);
		EditImageFragment editor = new EditImageFragment();
		editor.setArguments(arguments);
		setContentFragment(editor);
	}
}
