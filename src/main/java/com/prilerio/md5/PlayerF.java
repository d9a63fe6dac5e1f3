/*
 * Plays the stream from the intent's extras through Vitamio's VideoView. It sends the same headers
 * and uses the same next-link retry as PlayerActivity, through its static helpers.
 */
package com.prilerio.md5;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * Same extras and next-link retry as PlayerActivity, played through Vitamio's VideoView.
 */
public class PlayerF extends Activity implements MediaPlayer.OnErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_f);
        // Called before the VideoView is looked up or given its URI.
        Vitamio.isInitialized(this);
        VideoView videoView = findViewById(R.id.video);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")), PlayerActivity.headers(getIntent()));
        videoView.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PlayerActivity.playNextLink(this);
        // Returning true tells Vitamio the error has been handled here.
        return true;
    }
}
