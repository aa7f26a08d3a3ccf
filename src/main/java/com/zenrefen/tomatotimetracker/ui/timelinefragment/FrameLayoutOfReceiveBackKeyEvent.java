/*
 * Gives a listener first refusal on Back key presses: a Back key-down goes to the listener, and if
 * it returns true the event is consumed. Otherwise, or when no listener is set, normal dispatch
 * continues.
 */
package com.zenrefen.tomatotimetracker.ui.timelinefragment;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class FrameLayoutOfReceiveBackKeyEvent extends FrameLayout {

    public interface BackKeyListener{
        boolean consumeBackKey();
    }

    public FrameLayoutOfReceiveBackKeyEvent(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is offered to the listener, so the matching key-up always goes through
        // normal dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && backKeyListener != null
                && backKeyListener.consumeBackKey()){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public BackKeyListener backKeyListener;

    public void setOnBackKeyListener(BackKeyListener l){
        backKeyListener = l;
    }
}
