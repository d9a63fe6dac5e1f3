package com.prilerio.md5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import server.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends BackendTest {

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static String dialogShown() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withNoNetworkItShowsTheNetworkDialog() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(Screen.class).setup();
        assertTrue(dialogShown().contains("kết nối mạng"));
    }

    @Test
    public void behindAProxyItShowsTheProxyDialog() throws Exception {
        System.setProperty("http.proxyHost", "proxy.invalid");
        try {
            Robolectric.buildActivity(Screen.class).setup();
        } finally {
            System.clearProperty("http.proxyHost");
        }
        assertTrue(dialogShown().contains("Proxy"));
        assertEquals(0, backend.requests.size());
    }

    @Test
    public void itResetsTheCountersClearsTheCachesAndTheRefusedCheckEndsOnTheIpDialog() throws Exception {
        Host.sign();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefs("mySAds").edit().putInt("numVAds", 5).putInt("numSAds", 3).putString("dateAds", today).commit();
        prefs("myChannel").edit().putString("channelAV", "a|b").putString("channelVT3", "c").commit();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(0, prefs("mySAds").getInt("numVAds", -1));
        assertEquals(2, prefs("mySAds").getInt("numSAds", -1));
        assertEquals("Bạn còn: 2 lượt tắt quảng cáo", ShadowToast.getTextOfLatestToast());
        assertNull(prefs("myChannel").getString("channelAV", null));
        assertNull(prefs("myChannel").getString("channelVT3", null));

        assertTrue(dialogShown().contains("xác thực IP"));
        // asked once bare, and once more with the package name, as its answer was not "1"
        assertEquals(2, count("/sources/get_au.php"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // on another day the counter starts again from zero
        prefs("mySAds").edit().putString("dateAds", "2000-01-01").commit();
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(Screen.class).setup();
        assertEquals(0, prefs("mySAds").getInt("numSAds", -1));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != first;
            }
        });
    }
}
