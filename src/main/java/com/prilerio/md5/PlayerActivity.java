/*
 * Plays one stream in the platform VideoView, built from the intent's extras. On a playback error
 * it hands control back to GetLink with the next link index, then closes. headers() and
 * playNextLink() are static so PlayerF reuses the same extra handling with a different player.
 */
package com.prilerio.md5;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays extra "link" with the User-Agent "uagent" (and Referer "ref" when given). When the stream
 * fails, GetLink tries the channel's next link.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        VideoView videoView = findViewById(R.id.video);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")), headers(getIntent()));
        videoView.start();
    }

    /**
     * Only extras that are present become headers; with neither, an empty map is passed to the
     * player.
     */
    static Map<String, String> headers(Intent intent) {
        Map<String, String> headers = new HashMap<String, String>();
        if (intent.getStringExtra("uagent") != null)
            headers.put("User-Agent", intent.getStringExtra("uagent"));
        if (intent.getStringExtra("ref") != null)
            headers.put("Referer", intent.getStringExtra("ref"));
        return headers;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playNextLink(this);
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog.
        return true;
    }

    /**
     * A channel (extra "uname") goes on to its next link; a movie has no other link to try.
     */
    static void playNextLink(Activity player) {
        Intent intent = player.getIntent();
        if (intent.getStringExtra("uname") != null) {
            Intent next = new Intent(player, GetLink.class);
            next.putExtra("uName", intent.getStringExtra("uname"));
            // Example: a player started with ulink 2 asks GetLink for link 3, and a missing ulink
            // counts as 0, so it asks for 1. The keys sent out are "uName" and "uLink", not the
            // "uname" and "ulink" read in.
            next.putExtra("uLink", intent.getIntExtra("ulink", 0) + 1);
            player.startActivity(next);
        }
        // Finishes in both cases, so a movie without "uname" simply closes on error.
        player.finish();
    }
}
