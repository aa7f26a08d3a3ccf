/*
 * Alarm dialog that prepares a bundled sound when built, raises the music volume if it is low, and
 * starts playback only when shown; the close text and the dismiss path each go to their own
 * listener, which receives this dialog.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs.notify;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.DialogDismissListener;

import listeners.AlarmCloseListener;

public class AlarmClockDialog extends Dialog {

    public final MediaPlayer player;
    public final View closeView;

    public AlarmClockDialog(Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        //背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);//点击其他地方可以关闭
        setContentView(R.layout.dialog_alarm_dialog);

        // MediaPlayer.create returns null if the resource cannot be prepared, which is why show
        // checks the player before starting it.
        player = MediaPlayer.create(context, R.raw.sleep_music); //创建对象

        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int current = manager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前
        // Integer division: a maximum of 15 gives 7, so level 5 rises to 7 and level 9 stays; flag
        // 0 shows no volume UI.
        int half = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;// 一半
        if(current < half) {// 当前音量小于一半的时候，就设置为一半
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, half, 0);
        }

        closeView = findViewById(R.id.text_close);
        closeView.setOnClickListener(new AlarmCloseListener(21, this));
        setOnDismissListener(new DialogDismissListener(2, this));
    }

    @Override
    public final void show() {
        super.show();
        if (player != null) {
            player.start();
        }
    }
}
