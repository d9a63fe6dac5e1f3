package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio (not served): its player hands on to Android's own, which needs no
 * native libraries, so it is always initialized.
 */
public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
