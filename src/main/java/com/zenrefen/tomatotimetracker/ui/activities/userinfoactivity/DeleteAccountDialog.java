/*
 * A confirmation dialog for deleting the account, whose OK button stays locked for 8 seconds after
 * each show. show records the start time, starts CountdownHandler and gives the button a
 * WaitClickListener that only asks the user to wait. The handler reposts itself every second with
 * the remaining seconds. Once 8 seconds have passed, it sets the plain label and installs a
 * TaggedClickListener instead. The cancel button gets a DialogClickListener in the constructor.
 */
package com.zenrefen.tomatotimetracker.ui.activities.userinfoactivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.DialogClickListener;
import com.zenrefen.tomatotimetracker.ui.TaggedClickListener;

public class DeleteAccountDialog extends Dialog {
    public final Context context;
    public AlertDialog confirmDialog;
    public long startTime = System.currentTimeMillis();

    public static final int INITIAL_STATE = 0;

    public final TextView okButton;

    @Override
    public void show() {

        // Resetting here makes every reopening restart the full 8-second lock.
        startTime = System.currentTimeMillis();

        super.show();
        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_COUNTDOWN);

        WaitClickListener waitClickListener = new WaitClickListener();

        // Set on every show, so a listener unlocked in an earlier showing does not carry over.
        okButton.setOnClickListener(waitClickListener);

    }

    /**
     * 倒计时Handler
     */
    public final CountdownHandler countdownHandler = new CountdownHandler();

    public final class CountdownHandler extends Handler {


        public static final int MSG_COUNTDOWN = 0;

        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);

            if (msg.what == MSG_COUNTDOWN) {
                // Compares elapsed time against 8000 ms instead of counting messages, so late
                // deliveries cannot stretch the lock.
                if (System.currentTimeMillis() - startTime > 8000) {
                    okButton.setText("确定");
                    // Clears any pending tick so the label is not overwritten after unlocking.
                    countdownHandler.removeMessages(MSG_COUNTDOWN);
                    okButton.setOnClickListener(new TaggedClickListener(13, this));
                } else {
                    // The remaining time is rounded up. After 2300 ms elapsed, 5700 / 1000 = 5.7
                    // becomes 6, shown as "确定(6s)".
                    okButton.setText("确定(" + (int) Math.ceil((8000 - (System.currentTimeMillis() - startTime)) / 1000f) + "s)");
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            }

        }
    }

    public DeleteAccountDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        setContentView(R.layout.dialog_delete_account);

        // Found after setContentView, because the views exist only once the layout is inflated.
        okButton = findViewById(R.id.text_ok);

        View cancelButton = findViewById(R.id.text_cancel);
        cancelButton.setOnClickListener(new DialogClickListener(10, this));
    }
}
