/*
 * Screen for writing a comment on the object whose id arrives in the "RELATED_OBJECT" extra. A
 * visible NewCommentFragment edits the Comment passed in its arguments. The headless CommentHost
 * sends it when sendComment is called, and onCommentSent then shows a toast and closes the screen.
 * When the account is not logged in, the intent from CommunityLinkHandler.communityIntent is
 * started for a result, and the activity finishes unless that result is OK. Back and up navigation
 * ask before discarding once the comment is complete.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.zendelix.framework.activity.ActivityTransitions;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.activities.BaseActivity;
import de.mirorix.util.AppLog;
import de.mirorix.navigation.CommunityLinkHandler;

public class CommentActivity extends BaseActivity implements CommentEditorView {

	private Comment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setScreenTitle(R.string.Bewerten_Kommentieren_Foto);

		// This check runs on every creation, including after a restore. Request code 17 ties it to
		// onActivityResult.
		if (!AppSettings.getAccount().isLoggedIn()) {
			Intent intent = CommunityLinkHandler.communityIntent(this);
			startActivityForResult(intent, 17);
		}

		// Activity.onRestoreInstanceState() is called after onCreate()
		if (savedInstanceState != null) {
			comment = savedInstanceState.getParcelable("comment");
		} else {
			// create new comment
			comment = new Comment();
			// check the extras for a related object ID
			if (getIntent() != null) {
				String relatedObject = getIntent().getStringExtra("RELATED_OBJECT");
				// The related object string is the id the comment is sent for.
				if (relatedObject != null && !relatedObject.equals("")) {
					comment.setRelatedObjectId(relatedObject);
				}
			}
			// The fragments are added only on first creation; after a restore the fragment manager
			// brings them back.
			addHeadlessFragment(new CommentHost());
			Bundle bundle = new Bundle();
			bundle.putParcelable("newcomment", comment);
			NewCommentFragment fragment = new NewCommentFragment();
			fragment.setArguments(bundle);
			showFragment(fragment);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("comment", comment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release is handled, and only while no back stack entry covers the form.
		// Returning true consumes the press, so the default back action does not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && getSupportFragmentManager().getBackStackEntryCount() == 0
				&& getComment().isComplete()) {
			// ask for confirmation at back navigation if comment is complete
			confirmDiscard();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (isUpNavigation(item) && getSupportFragmentManager().getBackStackEntryCount() == 0 && getComment().isComplete()) {
			// ask for confirmation on back navigation if requested by the
			// action bar and if comment is complete
			confirmDiscard();
			return true;
		} else {
			// otherwise delegate
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void sendComment(Comment comment) {
		// Relies on the CommentHost being present in the fragment manager.
		getCommentFragment().sendComment(comment);
	}

	@Override
	public void onCommentSent() {
		Toast.makeText(this, R.string.Die_Daten_wurden_erfolgreich_gesendet_, Toast.LENGTH_LONG).show();
		ActivityTransitions.returnToCaller(this);
		finish();
	}

	@Override
	public void showMessage(int resId) {
		displayMessage(resId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 17 && !ActivityTransitions.isResultOk(resultCode)) {
			// no community access granted -> leave
			AppLog.info(getClass(), "No community access -> close comment activity");
			finish();
		}
	}

	/**
	 * Prefers the live input of a resumed NewCommentFragment, so the completeness check also sees
	 * edits not yet held in the field.
	 */
	private Comment getComment() {
		NewCommentFragment fragment = findFragment(NewCommentFragment.class);
		if (fragment != null && fragment.isResumed()) {
			// get current state
			return fragment.collectComment();
		} else {
			// return last saved state
			return comment;
		}
	}

	private void confirmDiscard() {
		showConfirmDialog(R.string.Eingabe_abbrechen, R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_);
	}

	private CommentHost getCommentFragment() {
		return findFragment(CommentHost.class);
	}

}
