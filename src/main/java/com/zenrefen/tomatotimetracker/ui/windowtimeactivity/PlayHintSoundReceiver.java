package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.y.z;

import com.zenrefen.tomatotimetracker.R;

public class PlayHintSoundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        z.c(context, R.raw.ticking);
    }
}
