// The host's part of the README's start command: Robolectric stands in for the device.
package server;

import android.app.AlertDialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.prilerio.md5.MainActivity;
import com.prilerio.md5.R;
import com.prilerio.md5.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command: with the backend stand-in on the sample catalog, starts
 * Screen under Robolectric and prints what it shows, then starts MainActivity behind the refused
 * check and prints its tabs and the first tab's channel codes.
 * Run by: mvn -B -q test -Dtest=Host -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** Runs the main looper until the condition holds (10 s at most); loopj answers on it. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The device's part: an installed app carries its signing signature. */
    public static void sign() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("3082")};
    }

    @Test
    public void run() throws Exception {
        sign();
        Backend backend = Backend.start(new File(System.getProperty("catalog", "stubs/catalog")).toPath());
        try {
            Robolectric.buildActivity(Screen.class).setup();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Screen shows: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());

            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getCount(); i++)
                tabs.append(i > 0 ? " | " : "").append(pager.getAdapter().getPageTitle(i));
            System.out.println("MainActivity tabs: " + tabs);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    GridView grid = (GridView) main.findViewById(R.id.TVGridView);
                    return grid != null && grid.getAdapter() != null;
                }
            });
            GridView grid = (GridView) main.findViewById(R.id.TVGridView);
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                codes.append(i > 0 ? " " : "").append(grid.getAdapter().getItem(i));
            System.out.println("First tab (" + pager.getAdapter().getPageTitle(0) + ") channels: " + codes);
        } finally {
            backend.stop();
        }
    }
}
