/*
 * A delete-account confirmation dialog whose confirm button stays locked for 8 seconds after each
 * show. show resets the start time, installs a listener that only asks the user to wait, and
 * starts a handler that relabels the button with the seconds left once a second. After 8 seconds
 * the handler stops ticking and gives the button a MultiClickListener.
 */
package com.zenrefen.tomatotimetracker.ui.userinfoactivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

import base.MultiClickListener;

public class DeleteAccountDialog extends Dialog {
    public final Context context;
    public AlertDialog confirmDialog;
    public final TextView confirmButton;
    /**
     * Reset in show, so each showing waits the full 8 seconds.
     */
    public long startTime = System.currentTimeMillis();
    public final DeleteAccountDialogCountdownHandler countdownHandler = new DeleteAccountDialogCountdownHandler();

    public DeleteAccountDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so only the layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        setContentView(R.layout.dialog_delete_account);

        confirmButton = findViewById(R.id.text_ok);
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public final void show() {
        startTime = System.currentTimeMillis();
        super.show();
        // The tick is only queued, so the wait listener set next is in place before the first tick
        // runs.
        countdownHandler.sendEmptyMessage(DeleteAccountDialogCountdownHandler.TICK_WHAT);
        confirmButton.setOnClickListener(new DeleteAccountDialogWaitListener());
    }

    private class DeleteAccountDialogCountdownHandler extends Handler {

        private static final int TICK_WHAT = 0;

        @Override
        public final void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == TICK_WHAT) {
                // Past 8,000 ms the button unlocks, and removing pending ticks ends the loop.
                if (System.currentTimeMillis() - startTime > 8000) {
                    confirmButton.setText("确定");
                    countdownHandler.removeMessages(TICK_WHAT);
                    confirmButton.setOnClickListener(new MultiClickListener(15, DeleteAccountDialog.this));
                } else {
                    // Seconds round up: 2,300 ms elapsed leaves 5,700 ms and shows 6s, and the
                    // next tick is scheduled 1 s later.
                    confirmButton.setText("确定(" +(int) Math.ceil((8000 - (System.currentTimeMillis() - startTime)) / 1000f) + "s)");
                    countdownHandler.sendEmptyMessageDelayed(TICK_WHAT, 1000);
                }
            }
        }
    }
}
