package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A message with one button that closes it. */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
