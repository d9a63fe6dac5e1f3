package io.vov.vitamio;

/**
 * Stand-in for Vitamio's MediaPlayer (not served): wraps Android's player, with the listener
 * types that the app implements.
 */
public class MediaPlayer {
    public final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
