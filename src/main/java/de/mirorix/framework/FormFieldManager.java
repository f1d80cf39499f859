/*
 * Chains the keyboard action of EditText fields in the order they are registered. Each new field
 * gets "done" and the field before it is switched to "next", so only the last field shows "done".
 * The action handler looks up the field's position when the action happens: "next" focuses the
 * following field, and "done" hides the keyboard and clears focus.
 */
package de.mirorix.framework;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains the keyboard action of form fields in their order of registration: "next" moves to the
 * following field, "done" on the last one hides the keyboard.
 */
public class FormFieldManager {

    private final Context context;
    private final List<EditText> fields = new ArrayList<>();

    public FormFieldManager(Context context) {
        this.context = context;
    }

    public void register(EditText field) {
        // For example, after registering a, b and c, the fields are a NEXT, b NEXT and c DONE.
        if (!fields.isEmpty()) {
            fields.get(fields.size() - 1).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fields.add(field);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Looked up at action time, so fields registered after this one are found.
                int index = fields.indexOf(view);
                // On the last field "next" cannot happen because it carries DONE; otherwise the
                // handler falls through to false.
                if (actionId == EditorInfo.IME_ACTION_NEXT && index + 1 < fields.size()) {
                    fields.get(index + 1).requestFocus();
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                    return true;
                }
                // Returning false leaves any other action to the default handling.
                return false;
            }
        });
    }
}
