/*
 * Puts a single-line EditText and a clear button in a horizontal row and routes three events to
 * one optional Listener: clearing, submitting through the keyboard action, and focus changes. A
 * text watcher shows the clear button only while the field holds text, so setText and clear also
 * toggle it. The submit and focus callbacks pass the field's window token along with the current
 * text, and submit always passes null as its payload.
 */
package de.mirorix.views;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with a button that empties it; the keyboard's action submits the text.
 */
public class ClearableEditText extends LinearLayout {

	public interface Listener {
		void onClear();

		void onSubmit(IBinder windowToken, String text, String payload);

		void onFocusChanged(IBinder windowToken, String text);
	}

	private final EditText editText;
	private final ImageButton clearButton;
	private Listener listener;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		editText = new EditText(context);
		editText.setSingleLine(true);
		// A zero width with weight 1 lets the field take all the width that the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		clearButton = new ImageButton(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setContentDescription("X");
		// Starts hidden because the field starts empty; afterTextChanged keeps it in step from
		// then on.
		clearButton.setVisibility(GONE);
		addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					// The Enter key comes down and up; the text is submitted once, on its way down.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						listener.onSubmit(editText.getWindowToken(), getText(), null);
					}
					// Returning true consumes the action so the editor's default handling for it
					// does not run; without a listener, false lets that default run.
					return true;
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (listener != null) {
					// This fires both when focus is gained and when it is lost, and the flag is
					// not passed on, so the listener gets the same call either way.
					listener.onFocusChanged(editText.getWindowToken(), getText());
				}
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/**
	 * 0 means no hint.
	 */
	public void setHint(int hintRes) {
		editText.setHint(hintRes != 0 ? getContext().getString(hintRes) : null);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setImeOptions(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setSelection(int index) {
		editText.setSelection(index);
	}

	public void setTextSize(int unit, float size) {
		editText.setTextSize(unit, size);
	}

	/**
	 * Setting empty text also hides the clear button through the watcher, and onClear runs only
	 * after the text is already empty.
	 */
	public void clear() {
		editText.setText("");
		if (listener != null) {
			listener.onClear();
		}
	}
}
