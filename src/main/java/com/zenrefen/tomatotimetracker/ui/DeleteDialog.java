/*
 * Shows a two-button confirmation dialog and reports the choice to a DeleteListener. Either button
 * closes the dialog and then calls onCancel or onDelete, chosen by view id. With no listener set,
 * a click only closes the dialog.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.R;

public class DeleteDialog extends Dialog implements View.OnClickListener{
    public TextView cancelView;
    public TextView deleteView;

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    public DeleteListener listener;

    public DeleteDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener runs with the dialog already closed,
        // for both buttons.
        dismiss();
        if (listener != null) {
            if (v.getId() == R.id.text_cancel) {
                listener.onCancel();
            } else if (v.getId() == R.id.text_delete) {
                listener.onDelete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.dialog_delete);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelView = findViewById(R.id.text_cancel);
        deleteView = findViewById(R.id.text_delete);

        // Both buttons share this dialog's onClick, which tells them apart by view id.
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public interface DeleteListener {
        void onDelete();
        void onCancel();
    }
}
