/*
 * Built with create and chained setters, show assembles an AlertDialog around one single-line
 * EditText with OK and cancel buttons. The OK button's listener is replaced after show, so the
 * dialog closes only when the trimmed text is not empty; it is then dismissed and the callback
 * gets the trimmed text. Cancel closes it without a callback.
 */
package de.mirorix.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.mirorix.alpregio.Villach.R;

/**
 * Asks for a text, such as a tour's title; OK with an empty text keeps the dialog open.
 */
public class TitleDialog {

    public interface Callback {
        void onTextEntered(String text);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Created in the constructor so that setHint can act on it before show.
     */
    private final EditText edit;
    private int titleRes;
    private int messageRes;

    private TitleDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        edit = new EditText(activity);
        edit.setId(R.id.title_dialog_edit);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public static TitleDialog create(Activity activity, Callback callback) {
        return new TitleDialog(activity, callback);
    }

    public TitleDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public TitleDialog setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public TitleDialog setHint(int hintRes) {
        edit.setHint(hintRes);
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(edit)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.Abbrechen, null);
        // 0 counts as unset, so no title or message appears.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show. Setting its listener here bypasses the
        // automatic dismiss, which is why the builder gets null for the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty and strips leading and
                // trailing spaces from the text passed on.
                String text = edit.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.Bitte_einen_Titel_vergeben_, Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    callback.onTextEntered(text);
                }
            }
        });
    }
}
