/*
 * Stacks two password-type fields vertically, each with its own id and a hint taken from
 * resources. Getters and setters expose each field's text as a plain string, and the view does not
 * compare the two entries itself.
 */
package de.mirorix.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Villach.R;

/**
 * Two password fields, one for the password and one to repeat it.
 */
public class PasswordView extends LinearLayout
{
	private final EditText passwordEdit;
	private final EditText passwordRepeatedEdit;

	public PasswordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// Fixed ids let each field's text be saved and restored with the view hierarchy state.
		passwordEdit = addField(context, R.id.password_view_password_edit, R.string.Passwort);
		passwordRepeatedEdit = addField(context, R.id.password_view_password_repeated_edit, R.string.Passwort_wiederholen);
	}

	private EditText addField(Context context, int id, int hintRes)
	{
		EditText edit = new EditText(context);
		edit.setId(id);
		edit.setHint(hintRes);
		// The password variation takes effect only together with TYPE_CLASS_TEXT and masks the
		// typed characters.
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return edit;
	}

	public String getPassword()
	{
		return passwordEdit.getText().toString();
	}

	public void setPassword(String password)
	{
		passwordEdit.setText(password);
	}

	public String getPasswordRepeated()
	{
		return passwordRepeatedEdit.getText().toString();
	}

	public void setPasswordRepeated(String password)
	{
		passwordRepeatedEdit.setText(password);
	}
}
