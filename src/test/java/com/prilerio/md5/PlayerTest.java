package com.prilerio.md5;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends BackendTest {

    static Intent channelLink(String link) {
        return new Intent().putExtra("link", link)
                .putExtra("uagent", "UA").putExtra("ref", "http://localhost:8765/ref")
                .putExtra("uname", "next").putExtra("ulink", 0);
    }

    /** Plays with the given headers, and a playback error makes GetLink try the next link. */
    static void playsThenTriesTheNextLink(Class<? extends Activity> player) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = open(player, channelLink("http://localhost:8765/live/a.m3u8"));
        VideoView video = (VideoView) activity.findViewById(R.id.video);
        assertEquals("http://localhost:8765/live/a.m3u8", ReflectionHelpers.getField(video, "mUri").toString());
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        assertEquals("UA", headers.get("User-Agent"));
        assertEquals("http://localhost:8765/ref", headers.get("Referer"));

        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertTrue(activity.isFinishing());
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals("next", retry.getStringExtra("uName"));
        assertEquals(1, retry.getIntExtra("uLink", -1));
        GetLink getLink = open(GetLink.class, retry);
        // link 1 fails too, so link 2 plays; link 0 is not tried again
        assertEquals(2, nextStarted(getLink).getIntExtra("ulink", -1));
        assertEquals(1, count("/page/missing"));
    }

    @Test
    public void playerActivityPlaysThenTriesTheNextLink() throws Exception {
        playsThenTriesTheNextLink(PlayerActivity.class);
    }

    @Test
    public void playerFPlaysThenTriesTheNextLink() throws Exception {
        playsThenTriesTheNextLink(PlayerF.class);
    }
}
