/*
 * A progress dialog that the user can't cancel; create() builds it and shows it at once, so the
 * caller is responsible for dismissing it when the work ends.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

/** A progress dialog shown while a server call runs. */
public class LoadingDialog extends AlertDialog {

    protected LoadingDialog(Context context) {
        super(context);
        setView(getLayoutInflater().inflate(R.layout.dialog_progress, null));
        // Back presses and outside taps can't close it; only dismiss() does.
        setCancelable(false);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
