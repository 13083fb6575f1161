package cz.obvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity enter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.buttonEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void splashShowsEnterAfterThreeSecondsThenDashboardAndWarning() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View enter = main.findViewById(R.id.buttonEnter);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        ImageView logo = main.findViewById(R.id.imageView1);
        assertEquals(R.drawable.logo_big_en, shadowOf(logo.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.INVISIBLE, enter.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btncat).isShown());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.warningmessage), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "cs-rCZ")
    public void czechDeviceKeepsTheCzechLogo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = main.findViewById(R.id.imageView1);
        assertEquals(R.drawable.logo_big, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void warningOnlyOnTheFirstTwoRunsAndOkKeepsTheDashboard() {
        AlertDialog warning = null;
        for (int run = 0; run < 2; run++) {
            MainActivity main = enter();
            assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());
            warning = ShadowAlertDialog.getLatestAlertDialog();
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(main.isFinishing());
        }
        enter();
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nosplashOpensTheDashboardAtOnce() {
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("nosplash", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btnSearch).isShown());
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        MainActivity main = enter();
        int[] buttons = {R.id.btncat, R.id.btnSearch, R.id.btnFav, R.id.btnNews, R.id.btnHlp};
        Class<?>[] screens = {CatalogActivity.class, SearchActivity.class, FavoriteActivity.class,
                NewsActivity.class, HelpActivity.class};
        main.findViewById(R.id.linearLayoutNews).setVisibility(View.VISIBLE);
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutNews).getVisibility());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        MainActivity main = enter();
        main.findViewById(R.id.btnabout).performClick();
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(message.getText().toString().contains(" 1.0."));
    }

    @Test
    public void helpShowsTheBundledPage() throws Exception {
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class,
                new Intent().putExtra("help", true)).setup();
        LinearLayout box = help.get().findViewById(R.id.linearLayout1);
        WebView page = (WebView) box.getChildAt(box.getChildCount() - 1);
        assertEquals("file:///android_asset/ObveLin_Help.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(help.get().getAssets().open("ObveLin_Help.html").read() > 0);
    }
}
