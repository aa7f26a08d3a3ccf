/*
 * Plays the ticking sound through SoundPlayer for every broadcast it receives, whatever the intent
 * holds.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrefen.tomatotimetracker.R;

import util.SoundPlayer;

public class PlayHintSoundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.play(context, R.raw.ticking);
    }
}
