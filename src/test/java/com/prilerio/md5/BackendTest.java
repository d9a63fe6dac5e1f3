/*
 * Base for the Robolectric tests. One Backend per test class serves a catalog directory, and each
 * test sees only its own requests. serve() swaps in another catalog, and serveOwnCatalog restores
 * the default after the test. open, await, nextStarted and count let subclasses start activities,
 * wait on background work and check which requests were made.
 */
package com.prilerio.md5;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import com.squareup.picasso.Picasso;

import server.Backend;
import server.Host;

import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in on the tests' own catalog (src/test/resources/catalog). */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // A relative path, so the tests must run with the module directory as the working
        // directory.
        backend = Backend.start(new File("src/test/resources/catalog").toPath());
    }

    @Before
    public void forgetRequests() {
        // Empties the shared request log so count() sees only this test's requests.
        backend.requests.clear();
        // A new Picasso, as in a new process: an image load left in flight by an earlier test is
        // not joined, and nothing it cached is shown.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    static boolean otherCatalog;

    /** Serves another catalog for the rest of the test. */
    static void serve(Path catalog) throws Exception {
        // Stops the running backend before starting one on the new catalog; otherCatalog tells the
        // @After hook to restore the default one.
        backend.stop();
        backend = Backend.start(catalog);
        otherCatalog = true;
    }

    @After
    public void serveOwnCatalog() throws Exception {
        if (otherCatalog) {
            backend.stop();
            startBackend();
            otherCatalog = false;
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Starts the activity with the intent's extras. */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Host.await sets the polling and the time limit; a false result fails the test.
        if (!Host.await(condition))
            throw new AssertionError("timed out");
    }

    /** The next activity that this one starts, once it has started one. */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a later call gives the
                // next started activity, not this one again.
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** How many requests were sent to that path (with any query). */
    static int count(String request) {
        int n = 0;
        // Holds the list's lock for the whole scan. Example: "/sources/fpt6.php" matches itself
        // and "/sources/fpt6.php?id=fget", but not "/sources/fpt6.phpx".
        synchronized (backend.requests) {
            for (String r : backend.requests)
                if (r.equals(request) || r.startsWith(request + "?"))
                    n++;
        }
        return n;
    }
}
