package io.vov.vitamio;

/**
 * Stand-in for Vitamio's MediaPlayer (not served): the listener types that the app implements.
 * Android's player does the playing (see widget.VideoView).
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
