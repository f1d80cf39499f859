/*
 * Hosts TitleInputDialogFragment and ends with its outcome. onTitleConfirmed returns RESULT_OK
 * with the title, and onTitleCancelled returns RESULT_CANCELED. The confirmed flag orders the two,
 * so a cancel callback that arrives after a confirmation leaves the OK result in place.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.TitleInputDialogFragment;

/**
 * Asks for a title in a dialog and returns it in the extra "title". The extras "title_id",
 * "cancelable" and "show_default_title" configure the dialog.
 */
public class TitleInputActivity extends FragmentActivity implements TitleInputDialogFragment.TitleInputListener
{
	private boolean confirmed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dialog is shown only on first creation; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null)
		{
			Bundle args = new Bundle();
			args.putInt("confirm_text", R.string.ok);
			args.putInt("cancel_text", R.string.Abbrechen);
			args.putInt("hint_id", getIntent().getIntExtra("title_id", R.string.Titel));
			args.putInt("reject_message_id", R.string.Bitte_einen_Titel_vergeben_);
			if (getIntent().getExtras() != null)
			{
				// Intent extras are added after the defaults, so any extra with the same key
				// replaces them. "title_id" is copied into "hint_id" before that, so both reach
				// the dialog.
				args.putAll(getIntent().getExtras());
			}
			TitleInputDialogFragment dialog = new TitleInputDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), TitleInputDialogFragment.class.getName());
		}
	}

	@Override
	public void onTitleConfirmed(String title)
	{
		confirmed = true;
		setResult(RESULT_OK, new Intent().putExtra("title", title));
		finish();
	}

	/**
	 * A confirmed title is kept.
	 */
	@Override
	public void onTitleCancelled()
	{
		if (!confirmed && !isFinishing())
		{
			// isFinishing guards against a second finish when the dialog reports cancellation
			// while the screen is already closing.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean isTitleValid(String title)
	{
		// This check accepts every title, empty ones included.
		return true;
	}
}
