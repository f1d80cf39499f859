/*
 * Edits the user's community profile inside a contextual action mode that has a save item. Saving
 * collects the new profile from MyAccountFragment and passes it, together with the original, to
 * the headless EditHost. Closing the action mode any other way compares the two and, if they
 * differ, asks through dialog request 1 whether to save. stopEditMode always finishes the
 * activity, and the action mode's tag separates programmatic closes from user closes. The original
 * profile, and whether edit mode was active, survive recreation through the saved state.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.framework.BackgroundTask;
import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.activities.BaseActivity;
import de.mirorix.navigation.CommunityLinkHandler;

public class CommunityAccountActivity extends BaseActivity implements ActionMode.Callback, ProfileActionListener {

	private ActionMode actionMode;
	private CommunityBundles communityBundles;
	private EditProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		communityBundles = new CommunityBundles();

		// First start always enters edit mode. After a restore, edit mode resumes only if an
		// action mode was open when the state was saved.
		boolean editMode = false;
		if (savedInstanceState == null) {
			profile = new EditProfile((EditProfile) getIntent().getParcelableExtra("userprofile"));
			addHeadlessFragment(new EditHost());
			MyAccountFragment fragment = new MyAccountFragment();
			fragment.setArguments(getIntent().getExtras());
			showFragment(fragment);
			editMode = true;
		} else {
			profile = savedInstanceState.getParcelable("userprofile");
			editMode = savedInstanceState.getBoolean("editmode");
		}

		if (editMode) {
			startEditMode();
		}

		setScreenTitle(R.string.Einstellungen);
	}

	private EditHost getEditFragment() {
		return findFragment(EditHost.class);
	}

	@Override
	public boolean onDialogResult(int requestCode, DialogResults.ButtonAction button, Intent data) {
		boolean handled = true;

		switch (requestCode) {

		// Answer to the save prompt from onDestroyActionMode: yes saves, and anything else drops
		// the changes and closes the screen.
		case 1:
			if (button == DialogResults.ButtonAction.POSITIVE) {
				saveProfile();
			} else {
				stopEditMode();
			}
			break;

		default:
			handled = super.onDialogResult(requestCode, button, data);
		}

		return handled;
	}

	@Override
	public void showMessage(int message) {
		displayMessage(message);
	}

	@Override
	public void onLogout() {
		// Logging out removes the stored password before the host is told, and returns RESULT_OK
		// to the caller.
		communityBundles.clearPassword();
		getEditFragment().onLogout();
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	private void startEditMode() {
		actionMode = startSupportActionMode(this);
		actionMode.setTitle(R.string.Einstellungen);
	}

	private void stopEditMode() {
		if (actionMode != null) {
			// prevent dialog from showing
			actionMode.setTag(true);
			actionMode.finish();
			actionMode = null;
		}
		// close form
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("userprofile", profile);
		outState.putBoolean("editmode", actionMode != null);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	public void saveProfile() {
		MyAccountFragment fragment = findFragment(MyAccountFragment.class);
		if (fragment != null) {
			EditProfile newProfile = fragment.collectProfile();
			// A null profile from the fragment leaves the screen open in edit mode, with nothing
			// sent.
			if (newProfile != null) {
				getEditFragment().updateProfile(profile, newProfile);
				stopEditMode();
			}
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
		boolean handled = true;

		switch (menuItem.getItemId()) {
		case R.id.save_menu_item:
			// While another fragment is stacked above the form, the save item pops that fragment
			// instead of saving.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				saveProfile();
			}
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// closed by the user and not by stopEditMode() ?
		if (mode.getTag() == null) {
			MyAccountFragment fragment = findFragment(MyAccountFragment.class);
			// If there are no changes, or the fragment is gone or returns null, the screen closes
			// without asking.
			if (fragment != null && fragment.collectProfile() != null && fragment.collectProfile().hasChanges(profile)) {
				showAlertDialog(1, AlertDialogFragment.builder().setTitleId(R.string.Bearbeitung_beenden).setMessageId(R.string.Aenderungen_speichern_).setPositiveButton(R.string.yes).setNegativeButton(R.string.no));
			} else {
				// close editing mode
				stopEditMode();
			}
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that the menu was not changed.
		return false;
	}

	@Override
	public void onProfileSaved() {
		restartNavigation(this, true);
	}

	/**
	 * The profile intent is built in the background; the activity finishes before the new one
	 * starts, both without transition animation. Nothing happens when the profile cannot be loaded.
	 */
	static void restartNavigation(final Activity activity, final boolean goBack) {
		ToastUtils.execute(new ToastUtils.BackgroundWork<Intent>() {
			@Override
			public Intent doInBackground(BackgroundTask<Void, Void, Intent> task) {
				return CommunityLinkHandler.profileIntent(activity);
			}
		}, new ToastUtils.ResultCallback<Intent>() {
			@Override
			public void onResult(Intent intent) {
				if (intent == null) {
					return;
				}
				// finish activity without using new transitions
				activity.finish();
				if (goBack) {
					// The zero transition applies only when goBack is set, suppressing the
					// animation of the finishing activity.
					activity.overridePendingTransition(0, 0);
				}
				// start activity without using new transitions
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				activity.startActivity(intent);
			}

		});
	}

}
