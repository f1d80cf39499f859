package com.zendelix.framework.dialogs;

import android.content.Intent;
import android.widget.CheckBox;

import com.zendelix.framework.bundles.MenuTree;

public class DialogResults {

    public enum ButtonAction {
        POSITIVE,
        NEGATIVE,
        ITEM_SELECTED
    }

    /**
     * Either input may be null; a missing part just leaves its extras out.
     */
    public static Intent createResultIntent(CheckBox checkBox, MenuTree selectedTree) {
        Intent result = new Intent();
        if (checkBox != null) {
            result.putExtra("CHECKBOX_RESULT", checkBox.isChecked());
        }
        if (selectedTree != null) {
            // Both the numeric id and the whole MenuTree are stored, so callers can use either.
            result.putExtra("ITEM_SELECTION_INDEX_RESULT", selectedTree.getItemId());
            result.putExtra("ITEM_SELECTION_RESULT", selectedTree);
        }
        return result;
    }

    public static boolean getCheckboxResult(Intent intent) {
        // A null intent or missing extra reads as unchecked.
        return intent != null && intent.getBooleanExtra("CHECKBOX_RESULT", false);
    }

    public static int getSelectedIndex(Intent intent) {
        // -1 means nothing was selected, apart from the list ids that start at 0.
        return intent != null ? intent.getIntExtra("ITEM_SELECTION_INDEX_RESULT", -1) : -1;
    }

    public static MenuTree getSelectedItem(Intent intent) {
        return intent != null ? (MenuTree) intent.getParcelableExtra("ITEM_SELECTION_RESULT") : null;
    }

    public interface ResultHandler {
        /**
         * A button press in the dialog has been processed. Implementation may interpret the result Intent data as they
         * like.
         *
         * @param requestCode   the request code provided for the
         *                      {@link AlertDialogFragment#showDialog(int, AlertDialogFragment.FragmentHost) dialog}
         * @param buttonAction  the button performed as a {@link ButtonAction}
         * @param dialogOutputs the Intent determined by the dialog
         * @return a flag returned by the handler
         */
        boolean handleResult(int requestCode, ButtonAction buttonAction, Intent dialogOutputs);
    }

    public interface CancelListener {
        void onCancelled();
    }

}
