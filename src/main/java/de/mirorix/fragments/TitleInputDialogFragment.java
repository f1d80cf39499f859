/*
 * Shows a themed dialog where the user types a title and reports the result to the host activity,
 * which must implement TitleInputListener. onCreateDialog reads every text, the hint, the IME
 * options, the text size and any initial text from the fragment arguments, so the caller must set
 * them before the dialog is shown. The save button accepts text only when it is non-empty and the
 * listener's isTitleValid agrees. The cancel button and a dialog cancel both end in
 * notifyCancelled.
 */
package de.mirorix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendelix.framework.dialogs.DialogWrapper;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.views.ClearableEditText;

/**
 * Dialog zur Eingabe eines Titels
 */
public class TitleInputDialogFragment extends DialogFragment {

	/**
	 * Callback Interface für die Titeleingabe
	 */
	public interface TitleInputListener {

		/**
		 * Benutzer hat den Titel bestätigt
		 */
		void onTitleConfirmed(String title);

		/**
		 * Benutzer hat den Vorgang abgebrochen
		 */
		void onTitleCancelled();

		/**
		 * Gibt zurück, ob der Titel akzeptiert werden kann. Wird false
		 * zurückgegeben, erscheint eine Meldung und der Dialog bleibt offen.
		 */
		boolean isTitleValid(String title);
	}

	/**
	 * Set in onAttach and null after onDetach; every callback checks for null, so clicks arriving
	 * then skip the listener.
	 */
	private TitleInputListener listener;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			this.listener = (TitleInputListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ITitleInputListener");
		}
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// getBoolean falls back to true, so the dialog stays cancelable unless the caller passes
		// false.
		setCancelable(arguments.getBoolean("cancelable", true));
		DialogWrapper dialog = new DialogWrapper(getActivity(), R.style.AppThemeDialog, R.layout.title_input_dialog);
		dialog.setTitle(arguments.getInt("title_id"));

		final ClearableEditText editText = (ClearableEditText) dialog.findViewById(R.id.title_input_dialog_edittext);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setHint(arguments.getInt("hint_id"));
		editText.setImeOptions(arguments.getInt("ime_options"));
		float textSize = arguments.getFloat("text_size");
		// A missing "text_size" key reads as 0 and keeps the layout's size; a missing unit reads
		// as 0, which is TypedValue.COMPLEX_UNIT_PX.
		if (textSize > 0) {
			editText.setTextSize(arguments.getInt("text_size_unit"), textSize);
		}
		String text = arguments.getString("edit_text");
		if (StringUtils.hasText(text)) {
			editText.setText(text);
			editText.setSelection(text.length());
		} else if (arguments.getBoolean("show_default_title", false)) {
			// With no initial text, the caller may ask for a default title from the duration
			// formatter; it is then shown at a fixed 15sp, overriding any "text_size" set above.
			editText.setText(FormatterFactory.forContext(getContext()).getDurationFormatter().format());
			editText.setSelection(editText.getText().length());
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}

		Button btnSave = (Button) dialog.findViewById(R.id.title_input_dialog_btn_save);
		btnSave.setText(arguments.getInt("confirm_text"));
		final int rejectMessageId = arguments.getInt("reject_message_id");
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a fixed prompt and keeps the dialog open. Text the listener
				// rejects shows the caller's "reject_message_id" and also keeps it open. Otherwise
				// the title is passed on and the dialog closes. Without a listener, any non-empty
				// text is accepted.
				String name = editText.getText() != null ? editText.getText() : "";
				if (!StringUtils.hasText(name)) {
					Toast.makeText(getActivity(), R.string.Bitte_einen_Titel_vergeben_, Toast.LENGTH_SHORT).show();
				} else if (listener != null && !listener.isTitleValid(name)) {
					Toast.makeText(getActivity(), rejectMessageId, Toast.LENGTH_SHORT).show();
				} else {
					if (listener != null) {
						listener.onTitleConfirmed(name);
					}
					dismiss();
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.title_input_dialog_btn_cancel);
		btnCancel.setText(arguments.getInt("cancel_text"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyCancelled();
				dismiss();
			}
		});

		return dialog.getDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		notifyCancelled();
		super.onCancel(dialog);
	}

	/**
	 * Called by the cancel button and when the dialog is cancelled (back, a touch outside).
	 */
	private void notifyCancelled() {
		if (listener != null) {
			listener.onTitleCancelled();
		}
	}

}
