package util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    /** Plays a raw sound once and frees the player when it ends. */
    public static void play(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
