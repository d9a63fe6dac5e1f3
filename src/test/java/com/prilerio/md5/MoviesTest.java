/*
 * Drives the movie screens against the test catalog. It covers Funs paging as the list scrolls, a
 * failed page, PhimV's list, Show's grid leading to ShowView's episodes, and which player a tapped
 * item starts. Helpers wait for an adapter to reach a size, tap rows and read the next started
 * intent, and press the toolbar's back arrow.
 */
package com.prilerio.md5;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoviesTest extends BackendTest {

    static void awaitItems(final AdapterView<?> list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    static void backArrowCloses(Activity activity) {
        // Reads the Toolbar's private navigation button by field name, because the arrow has no
        // id; a renamed field in the support library breaks this helper.
        View back = ReflectionHelpers.getField(activity.findViewById(R.id.toolbar), "mNavButtonView");
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    static Intent tap(Activity activity, AdapterView<?> list, int position) {
        // The view argument is null; the position and id are what the click listener receives
        // here.
        list.performItemClick(null, position, position);
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void funsShowsPagesAsTheListScrollsAndPlaysATappedMovie() throws Exception {
        Funs funs = open(Funs.class, new Intent().putExtra("value", "funs"));
        ListView list = (ListView) funs.findViewById(R.id.TVListView);
        // The first page holds ten movies, and row 0 shows movie 10 with its actors and summary.
        awaitItems(list, 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Phim 10", text(row, R.id.title));
        assertEquals("Diễn viên 10", text(row, R.id.dienvien));
        assertEquals("Nội dung 10", text(row, R.id.noidung));

        // Each move to the last loaded row brings the next page: 10 items, then 20, then 25.
        list.setSelection(9);
        awaitItems(list, 20);
        list.setSelection(19);
        awaitItems(list, 25);
        // Selecting the end again after the last page must not repeat requests: pages 2 and 3 are
        // each fetched exactly once.
        list.setSelection(24);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, count("/api/all_phim_10.php?id=2"));
        assertEquals(1, count("/api/all_phim_10.php?id=3"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("/images/p10.png") > 0;
            }
        });

        // Row 8 is a YouTube entry and opens PlayerY with its video id.
        Intent youtube = tap(funs, list, 8);
        assertEquals(PlayerY.class.getName(), youtube.getComponent().getClassName());
        assertEquals("yt2", youtube.getStringExtra("value"));
        // Row 0 plays directly in PlayerActivity; its User-Agent must be a 32-character lowercase
        // hex string.
        Intent movie = tap(funs, list, 0);
        assertEquals(PlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("http://localhost:8765/vod/10.mp4_FUNS", movie.getStringExtra("link"));
        assertTrue(movie.getStringExtra("uagent").matches("[0-9a-f]{32}"));
        backArrowCloses(funs);
    }

    @Test
    public void aFailedPageStopsTheSpinner() throws Exception {
        // A catalog holding only a one-line phim.tsv, on which the test expects the page load to
        // fail.
        Path catalog = Files.createTempDirectory("broken");
        Files.write(catalog.resolve("phim.tsv"), "1\tPhim 1\n".getBytes());
        serve(catalog);
        final Funs funs = open(Funs.class, new Intent().putExtra("value", "funs"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // On failure the spinner becomes INVISIBLE rather than GONE, and the list stays
                // empty.
                return funs.findViewById(R.id.progress).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(0, ((ListView) funs.findViewById(R.id.TVListView)).getAdapter().getCount());
    }

    @Test
    public void phimVShowsItsOwnList() throws Exception {
        PhimV phimV = open(PhimV.class, new Intent().putExtra("value", "phimv"));
        ListView list = (ListView) phimV.findViewById(R.id.TVListView);
        awaitItems(list, 3);
        // PhimV uses the same row layout, so its title view is read the same way.
        assertEquals("Phim 3", text(list.getAdapter().getView(0, null, list), R.id.title));
        backArrowCloses(phimV);
    }

    @Test
    public void showOpensAShowsEpisodesAndPlaysThem() throws Exception {
        Show show = open(Show.class, new Intent().putExtra("value", "show"));
        AdapterView<?> grid = (AdapterView<?>) show.findViewById(R.id.TVGridView);
        awaitItems(grid, 2);
        // Tapping a show passes its id as "value" and its title as "name"; ShowView then uses
        // "name" as the toolbar title.
        Intent episodes = tap(show, grid, 1);
        assertEquals("s1", episodes.getStringExtra("value"));
        assertEquals("Show 1", episodes.getStringExtra("name"));
        backArrowCloses(show);

        // The intent Show started is opened directly, with the extras Show put on it.
        ShowView showView = open(ShowView.class, episodes);
        assertEquals("Show 1", ((Toolbar) showView.findViewById(R.id.toolbar)).getTitle());
        ListView list = (ListView) showView.findViewById(R.id.TVListView);
        awaitItems(list, 2);
        assertEquals("Tập 2", text(list.getAdapter().getView(0, null, list), R.id.title));
        // Row 0 is a YouTube episode and row 1 a direct link, so one tap passes a video id and the
        // other a stream link.
        assertEquals("yt1", tap(showView, list, 0).getStringExtra("value"));
        assertEquals("http://localhost:8765/vod/e1.mp4_FUNS", tap(showView, list, 1).getStringExtra("link"));
        backArrowCloses(showView);
    }

    @Test
    public void playerYShowsTheVideoItIsGiven() {
        PlayerY player = open(PlayerY.class, new Intent().putExtra("value", "yt1"));
        // Checked through the shadow WebView's last loaded URL.
        assertEquals("https://www.youtube.com/embed/yt1", shadowOf((android.webkit.WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
