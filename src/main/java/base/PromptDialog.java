/*
 * An AlertDialog whose content is one EditText with the given input type. Cancel only dismisses,
 * and setListener adds the confirm button that passes the typed text on.
 */
package base;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/** Asks for one line of text; the listener gets it on confirm. */
public class PromptDialog extends AlertDialog {

    public interface Listener {
        void onConfirm(String text);
    }

    public final EditText editText;

    public PromptDialog(Context context, String title, int inputType) {
        super(context);
        setTitle(title);
        editText = new EditText(context);
        editText.setInputType(inputType);
        setView(editText);
        // A null listener makes the button just dismiss the dialog.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setListener(Listener listener) {
        // The text is read when the button is pressed; without a call to this, the dialog has no
        // confirm button.
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> listener.onConfirm(editText.getText().toString()));
    }
}
