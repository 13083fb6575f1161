/*
 * Drives the launcher activity through its first-run path and prints each stage instead of
 * asserting. It reports the splash image and Enter button at launch, then Enter again after three
 * simulated seconds, then the dialog that Enter opens. Once that dialog is confirmed, it prints
 * the ids of the dashboard's visible views, and after a refresh it prints the news badge. Every
 * step acts on the one activity built at the start, so the steps must run in this order.
 */
package cz.obvelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: launches the manifest's launcher activity under Robolectric, the
 * host here, against the catalog stand-in, and prints what it shows. Run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CatalogStandIn.start();
        // The launch intent comes from the manifest's launcher entry, so the activity built below
        // is whatever the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cz.obvelin");
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Splash: " + shown(main.findViewById(R.id.imageView1)) + ", Enter "
                + (main.findViewById(R.id.buttonEnter).isShown() ? "shown" : "hidden"));
        // Robolectric's main looper is paused, so delayed posts run only when its clock is moved.
        // Moving it three seconds lets anything posted with up to that delay take effect before
        // Enter is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("After 3 s: Enter " + (main.findViewById(R.id.buttonEnter).isShown() ? "shown" : "hidden"));
        main.findViewById(R.id.buttonEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(warning).getTitle() + ": " + shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StringBuilder buttons = new StringBuilder();
        // Starting from the root view walks the whole window, not just the layout that holds
        // btncat.
        collect(main.findViewById(R.id.btncat).getRootView(), buttons);
        System.out.println("Dashboard shows:" + buttons);
        main.findViewById(R.id.btnRefresh).performClick();
        // The wait ends on either outcome of the refresh: the news layout becomes visible, or the
        // latest toast reads the actualized text.
        CatalogStandIn.waitFor(() -> main.findViewById(R.id.linearLayoutNews).isShown()
                || ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.actualized)));
        System.out.println("Refresh: news badge " + ((TextView) main.findViewById(R.id.textViewNews)).getText());
    }

    private static String shown(View v) {
        return v.getResources().getResourceEntryName(v.getId()) + (v.isShown() ? " shown" : " hidden");
    }

    /**
     * Recurses through view groups and records only leaf views that are shown and have an id, so
     * containers never appear in the printed list.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
        else if (v.isShown() && v.getId() != View.NO_ID)
            out.append(' ').append(v.getResources().getResourceEntryName(v.getId()));
    }
}
