package org.acestream.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Ace Stream engine client (not served). The engine is another app on the
 * device: b() looks for it through the PackageManager, throws a.b when it is absent, and when it
 * is there tells the callback through a(int, int) that it is ready to stream.
 */
public class a {

    public interface a_2 {
        void k();
        void l();
        void m();
        void n();
        void o();
        void p();
        void q();
        void r();
        void a(int i, int i1);
    }

    /** The engine app is not installed. */
    public static class b extends Exception {
    }

    private final Context context;
    private final a_2 callback;

    public a(Context context, a_2 callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Connects to the engine. */
    public boolean b() throws b {
        Intent intent = new Intent();
        intent.setClassName("org.acestream.media", "org.acestream.engine.MainActivity");
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
            throw new b();
        callback.a(0, 0);
        return true;
    }

    /** Lets the engine go. */
    public void a() {
    }
}
