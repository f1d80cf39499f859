package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.views.PasswordView;

/**
 * Registration form. The form survives recreation through the saved state and pauses through the
 * listener.
 */
public class RegisterFragment extends BaseFragment {

	private EditText firstnameEdit;
	private EditText lastnameEdit;
	private EditText emailEdit;
	private PasswordView passwordView;
	private Switch subscribeSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DialogViewContainer v = DialogViewContainer.inflate(R.layout.community_register_fragment, inflater, container);
		firstnameEdit = v.findEditText(R.id.community_register_firstname_edit);
		lastnameEdit = v.findEditText(R.id.community_register_lastname_edit);
		emailEdit = v.findEditText(R.id.community_register_email_edit);
		passwordView = v.findView(R.id.community_register_password_view);
		subscribeSwitch = v.findView(R.id.community_register_subscribe_switch);

		// Saved state wins over the arguments, so edits made before a recreation are not replaced
		// by the data the screen was opened with. With neither, the form stays empty.
		restoreForm(savedInstanceState != null ? savedInstanceState : getArguments());

		((Button) v.findView(R.id.community_register_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Saved before registering, so the entries are still there if the form is shown
				// again.
				Bundle form = collect();
				listener.saveFormData(form);
				listener.register(form);
			}
		});

		return v.getRootView();
	}

	@Override
	public void onPause() {
		// firstnameEdit is null until onCreateView has run; collecting before that would throw a
		// NullPointerException.
		if (listener != null && firstnameEdit != null) {
			listener.saveFormData(collect());
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (firstnameEdit != null) {
			// The form keys go straight into the saved state, where restoreForm reads them back.
			outState.putAll(collect());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Uses the same keys that restoreForm reads. A missing key restores as empty text and an
	 * unchecked switch.
	 */
	private Bundle collect() {
		Bundle form = new Bundle();
		form.putString("firstname", firstnameEdit.getText().toString());
		form.putString("lastname", lastnameEdit.getText().toString());
		form.putString("email", emailEdit.getText().toString());
		form.putString("password", passwordView.getPassword());
		form.putString("passwordRepeated", passwordView.getPasswordRepeated());
		form.putBoolean("subscribe", subscribeSwitch.isChecked());
		return form;
	}

	private void restoreForm(Bundle form) {
		if (form != null) {
			firstnameEdit.setText(form.getString("firstname"));
			lastnameEdit.setText(form.getString("lastname"));
			emailEdit.setText(form.getString("email"));
			passwordView.setPassword(form.getString("password"));
			passwordView.setPasswordRepeated(form.getString("passwordRepeated"));
			subscribeSwitch.setChecked(form.getBoolean("subscribe"));
		}
	}
}
