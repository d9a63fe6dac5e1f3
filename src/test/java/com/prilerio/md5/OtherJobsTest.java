package com.prilerio.md5;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.vov.vitamio.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherJobsTest extends BackendTest {

    static void playsStation(final FMRadio radio, int position, final String link) throws Exception {
        final GridView grid = (GridView) radio.findViewById(R.id.TVGridView);
        grid.performItemClick(null, position, position);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return link.equals(shadowOf((VideoView) radio.findViewById(R.id.surface_view)).getVideoPath());
            }
        });
        assertEquals("Stop", label(radio));
    }

    static String label(FMRadio radio) {
        return ((TextView) radio.findViewById(R.id.text_play)).getText().toString();
    }

    static int image(FMRadio radio) {
        return shadowOf(((ImageButton) radio.findViewById(R.id.b_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fmRadioPlaysStationsAndPausesAndResumes() throws Exception {
        final FMRadio radio = open(FMRadio.class, new Intent().putExtra("value", "fm"));
        final GridView grid = (GridView) radio.findViewById(R.id.TVGridView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4 && count("/images/VOV1.png") > 0;
            }
        });

        playsStation(radio, 0, "http://localhost:8765/live/vov1.mp3");
        shadowOf((VideoView) radio.findViewById(R.id.surface_view)).getOnPreparedListener().onPrepared(null);
        assertEquals("Live", label(radio));
        assertEquals(R.drawable.b_pause, image(radio));
        radio.findViewById(R.id.b_play).performClick();
        assertEquals("Pause", label(radio));
        assertEquals(R.drawable.b_play, image(radio));
        radio.findViewById(R.id.b_play).performClick();
        assertEquals("Live", label(radio));

        // vlfm (GET) and vlfmp (POST) pages resolve through fpt2.php, _get ones through get-5-2.php
        playsStation(radio, 1, "http://localhost:8765/live/fm-a.mp3");
        playsStation(radio, 2, "http://localhost:8765/live/fm-b.mp3");
        assertEquals(2, count("/sources/fpt2.php"));
        playsStation(radio, 3, "http://localhost:8765/live/fm-c.mp3");
        assertEquals(1, count("/sources/get-5-2.php"));
        MoviesTest.backArrowCloses(radio);
    }

    @Test
    public void policyShowsThePrivacyPolicy() {
        Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
        String page = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Privacy policy"));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensScreen() {
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("channel", "vtv1");
        service.onMessageReceived(new RemoteMessage(data));
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Tin mới");
        message.putString("gcm.n.body", "Kênh mới đã có");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // a message with data only shows nothing
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Tin mới", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kênh mới đã có", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Screen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
