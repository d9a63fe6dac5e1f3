/*
 * Checks how GetLink turns a channel code into a player intent against the test catalog. It covers
 * which player class is chosen, the link, User-Agent, Referer and link index passed on, which
 * source pages are requested, and when GetLink closes instead of playing. play() both starts
 * GetLink and asserts that the started player carries the code as "uname".
 */
package com.prilerio.md5;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GetLinkTest extends BackendTest {

    @Before
    public void startMainActivity() {
        // Built first, so MainActivity's static application context is set while GetLink runs.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static GetLink start(Intent intent) {
        return open(GetLink.class, intent);
    }

    /** Plays the channel and gives the player intent that GetLink hands on. */
    static Intent play(String code, Class<?> player) throws Exception {
        // Waits until GetLink has started its next activity, which may happen after background
        // work.
        Intent intent = nextStarted(start(new Intent().putExtra("value", code)));
        assertEquals(player.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getStringExtra("uname"));
        return intent;
    }

    /**
     * Stream links in the test catalog point at the local backend on this port.
     */
    static final String LIVE = "http://localhost:8765/live/";

    @Test
    public void directLinksGoToTheirPlayers() throws Exception {
        // "plain" goes to the Vitamio player with a default User-Agent and link index 0, the first
        // link.
        Intent plain = play("plain", PlayerF.class);
        assertEquals(LIVE + "plain.m3u8", plain.getStringExtra("link"));
        assertNotNull(plain.getStringExtra("uagent"));
        assertEquals(0, plain.getIntExtra("ulink", -1));

        // An hd link goes to the platform player and carries no User-Agent at all.
        Intent hd = play("hd", PlayerActivity.class);
        assertEquals(LIVE + "hd.m3u8", hd.getStringExtra("link"));
        assertNull(hd.getStringExtra("uagent"));

        // A link with its own agent and referer passes both on as "uagent" and "ref".
        Intent ref = play("ref", PlayerActivity.class);
        assertEquals(LIVE + "ref.m3u8", ref.getStringExtra("link"));
        assertEquals("UA-ref", ref.getStringExtra("uagent"));
        assertEquals("http://localhost:8765/ref", ref.getStringExtra("ref"));
    }

    @Test
    public void pageLinksResolveThroughTheSourceService() throws Exception {
        assertEquals(LIVE + "get.m3u8", play("get", PlayerActivity.class).getStringExtra("link"));
        Intent hd = play("gethd", PlayerActivity.class);
        assertEquals(LIVE + "gethd.m3u8", hd.getStringExtra("link"));
        assertEquals("UA-get", hd.getStringExtra("uagent"));
        assertEquals(LIVE + "face.m3u8", play("face", PlayerActivity.class).getStringExtra("link"));
        assertEquals(LIVE + "tvtot.m3u8", play("tvtot", PlayerActivity.class).getStringExtra("link"));
        Intent tv8 = play("tv8", PlayerActivity.class);
        assertEquals(LIVE + "tv8.m3u8", tv8.getStringExtra("link"));
        // the "tv8=0" marker is not taken for a User-Agent
        assertTrue(tv8.getStringExtra("uagent").contains("ExoPlayerLib"));
        // Five plays in this test, each resolved through one request to the same source script.
        assertEquals(5, count("/sources/get-5-2.php"));
    }

    @Test
    public void fptLinksResolveThroughTheirSourcePage() throws Exception {
        assertEquals(LIVE + "fpt.m3u8", play("fpt", PlayerActivity.class).getStringExtra("link"));
        // Exactly one request, with the page id as its query; a count with a query must match a
        // logged request exactly.
        assertEquals(1, count("/sources/fpt6.php?id=fget"));
        // the post source answers a vtc=0 link, whose page goes through fpt9.php
        assertEquals(LIVE + "vtc.m3u8", play("fptpost", PlayerActivity.class).getStringExtra("link"));
        // These counts cover both plays in this test, because the log is cleared only before each
        // test.
        assertEquals(2, count("/sources/fpt2.php"));
        assertEquals(1, count("/sources/fpt9.php"));
    }

    @Test
    public void aceStreamLinksNeedTheEngineApp() throws Exception {
        // Without the engine app installed, GetLink shows a dialog naming Ace Stream Engine
        // instead of playing.
        start(new Intent().putExtra("value", "ace"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Ace Stream Engine"));

        // Registering the engine's activity with the shadow package manager makes the app look
        // installed. The same code then plays through the engine's local manifest URL, with the
        // catalog's content id as the query.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("org.acestream.media", "org.acestream.engine.MainActivity"));
        assertEquals("http://127.0.0.1:6878/ace/manifest.m3u8?id=0123abcd", play("ace", PlayerF.class).getStringExtra("link"));
    }

    @Test
    public void failedStepsMoveOnToTheNextLinkAndAGivenIndexResumes() throws Exception {
        Intent next = play("next", PlayerF.class);
        assertEquals(LIVE + "next.m3u8", next.getStringExtra("link"));
        // The earlier links of "next" fail, so the player receives index 2.
        assertEquals(2, next.getIntExtra("ulink", -1));

        // Clears the log so the count below sees only the resumed run.
        backend.requests.clear();
        // Resuming with uName "next" and uLink 2 starts at that link; the zero count for the
        // failing page shows the earlier steps were skipped.
        next = nextStarted(start(new Intent().putExtra("uName", "next").putExtra("uLink", 2)));
        assertEquals(LIVE + "next.m3u8", next.getStringExtra("link"));
        assertEquals(0, count("/page/missing"));

        // Asking "plain" for link 1 leaves nothing to play, so GetLink closes.
        finishes(new Intent().putExtra("uName", "plain").putExtra("uLink", 1));
    }

    /**
     * Passes once GetLink calls finish(); await fails the test if it never does.
     */
    static void finishes(Intent intent) throws Exception {
        final GetLink getLink = start(intent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return getLink.isFinishing();
            }
        });
    }

    @Test
    public void aChannelWithNoLinksOrNoAnswerCloses() throws Exception {
        // A code with no links, a code the catalog lacks, and the uName retry path with an unknown
        // name must all end by finishing.
        finishes(new Intent().putExtra("value", "none"));
        finishes(new Intent().putExtra("value", "unknown"));
        finishes(new Intent().putExtra("uName", "unknown"));
    }
}
