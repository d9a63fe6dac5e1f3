/*
 * Exercises MainActivity's tabs against the test catalog. It checks the pager's ten tabs, the
 * first tab's grid filled from a fetched or cached list, and taps that start GetLink. It also
 * covers lists that arrive after the activity is gone and lists that cannot be fetched. Tabs are
 * built through the pager adapter directly, and await polls until each tab shows its loaded
 * result.
 */
package com.prilerio.md5;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends BackendTest {

    static GridView firstTabGrid(MainActivity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // instantiateItem builds or looks up the position-0 fragment. Its grid gets an adapter
        // only after the list has loaded, hence the wait.
        final Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) tab.getView().findViewById(R.id.TVGridView)).getAdapter() != null;
            }
        });
        return (GridView) tab.getView().findViewById(R.id.TVGridView);
    }

    @Test
    public void showsTenTabsAndEachTabsGridFromItsCachedList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(10, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        GridView grid = firstTabGrid(main);
        // Three cells: "plain", the ad cell at position 1 with item "113", and "hd", in the order
        // of the stored string "plain|113|hd".
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("113", grid.getAdapter().getItem(1));
        // the ad cell shows its logo while no ad is loaded, as a channel cell does
        assertNotNull(grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageC));
        // Building cell 2's view starts its icon load; the wait checks that the icons for 113 and
        // hd were both requested.
        grid.getAdapter().getView(2, null, grid);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("/images/113.png") > 0 && count("/images/hd.png") > 0;
            }
        });
        // The fetched list is stored as one pipe-joined string under the first tab's key.
        assertEquals("plain|113|hd", main.getVt3Channel());

        // a second view of the tab in the same session reuses the cached list
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, firstTabGrid(again).getAdapter().getCount());
        // Still one request: the second activity read the list from preferences instead of
        // fetching it again.
        assertEquals(1, count("/api/vtv.php"));
    }

    @Test
    public void aTapPlaysItsChannelButTheAdCellPlaysNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = firstTabGrid(main);
        // Position 1 is the ad cell, so no activity starts.
        grid.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 2 starts GetLink with the channel code "hd" as "value".
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GetLink.class.getName(), intent.getComponent().getClassName());
        assertEquals("hd", intent.getStringExtra("value"));
    }

    /** Builds the view of every tab, as a swipe through all ten does. */
    static Fragment[] openAllTabs(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Fragment[] tabs = new Fragment[10];
        // startUpdate and finishUpdate bracket the loop, so the adapter commits one fragment
        // transaction that adds all ten tabs.
        pager.getAdapter().startUpdate(pager);
        for (int i = 0; i < tabs.length; i++)
            tabs[i] = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        pager.getAdapter().finishUpdate(pager);
        return tabs;
    }

    @Test
    public void listsThatArriveAfterTheScreenHasClosedAreDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openAllTabs(controller.get());
        // Destroyed while the ten list requests may still be in flight.
        controller.pause().stop().destroy();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until all ten requests reach the backend, allows time for replies, then
                // runs the main looper. The test passes if delivering late lists to the destroyed
                // screen throws nothing.
                return backend.requests.size() >= 10;
            }
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTabWhoseListCannotBeHadStopsItsSpinner() throws Exception {
        // An empty temporary directory as the catalog, so no tab's list can be had.
        serve(Files.createTempDirectory("empty"));
        final Fragment[] tabs = openAllTabs(Robolectric.buildActivity(MainActivity.class).setup().get());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once every tab's spinner is GONE; a tab that never hides it makes await
                // time out.
                for (Fragment tab : tabs)
                    if (tab.getView().findViewById(R.id.progress).getVisibility() != View.GONE)
                        return false;
                return true;
            }
        });
    }
}
