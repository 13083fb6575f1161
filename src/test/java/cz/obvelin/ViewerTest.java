/*
 * Tests DetailWebActivity, the file viewer, under Robolectric. It covers the three ways a catalog
 * row opens the viewer, the image the viewer serves its WebView through a content provider, and
 * the prefetch of the next file. It also covers paging within an item's files, the fullscreen
 * round trip, the share, info and favorite menu, and the info and text screens a row opens. Paging
 * and fullscreen are judged by the intents the viewer starts, which the helpers below read.
 */
package cz.obvelin;

import static cz.obvelin.CatalogStandIn.waitFor;
import static cz.obvelin.FavoritesTest.file;
import static cz.obvelin.FavoritesTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.obvelin.data.FavoriteDatabase;
import cz.obvelin.data.Item;
import cz.obvelin.io.Cache;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Before
    public void standIn() throws Exception {
        CatalogStandIn.start();
    }

    /**
     * Creates, starts and resumes the activity, then idles the main looper so that work posted
     * during setup has run before the test inspects the viewer.
     */
    private static DetailWebActivity viewer(Intent intent) {
        DetailWebActivity viewer = Robolectric.buildActivity(DetailWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /**
     * Builds the extras that a catalog row sends (the first test checks id and filesCount) for an
     * item with id 103 and three files. The index extra picks the file to show and fullscreen
     * picks the mode.
     */
    private static DetailWebActivity viewer(String name, int index, boolean fullscreen) {
        Item item = new Item();
        item.setId("103");
        item.setName(name);
        item.setFilesCount(3);
        return viewer(new Intent().putExtra("id", "103").putExtra("item", item).putExtra("filesCount", 3)
                .putExtra("index", index).putExtra("fullscreen", fullscreen));
    }

    private static WebView page(DetailWebActivity viewer) {
        return (WebView) ((LinearLayout) viewer.findViewById(R.id.linearLayout3)).getChildAt(0);
    }

    /** The index that the next started viewer shows, or null when none was started. */
    private static Integer started(DetailWebActivity viewer) {
        // Taking the next started intent also removes it, so each call sees only what happened
        // since the previous call. A started intent without an index gives -1.
        Intent next = shadowOf(viewer).getNextStartedActivity();
        return next == null ? null : next.getIntExtra("index", -1);
    }

    private static Integer swipe(DetailWebActivity viewer, float fromX, float toX) {
        fling(viewer, fromX, toX);
        return started(viewer);
    }

    private static void fling(DetailWebActivity viewer, float fromX, float toX) {
        // All three events share one start time, so they form a single gesture: down at fromX, a
        // move to the midpoint, up at toX, 20 ms apart, all at y 100. For example, fling(viewer,
        // 50, 300) moves 250 px to the right through x 175.
        long t = SystemClock.uptimeMillis();
        WebView page = page(viewer);
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static Integer click(DetailWebActivity viewer, int button) {
        viewer.findViewById(button).performClick();
        return started(viewer);
    }

    @Test
    public void everyRowPathOpensTheViewerWhichLoadsTheImageThroughTheProvider() throws Exception {
        // Row 2's intent is gathered three ways: through its imageButton1, a click on the row
        // view, and the list's item click. Each intent is popped right after its action so the
        // three don't mix.
        CatalogActivity catalog = FavoritesTest.catalog();
        ListView list = catalog.findViewById(R.id.listView1);
        row(catalog, 2).findViewById(R.id.imageButton1).performClick();
        Intent button = shadowOf(catalog).getNextStartedActivity();
        row(catalog, 2).performClick();
        Intent rowClick = shadowOf(catalog).getNextStartedActivity();
        list.performItemClick(row(catalog, 2), 2, 0);
        Intent itemClick = shadowOf(catalog).getNextStartedActivity();
        for (Intent intent : new Intent[] {button, rowClick, itemClick}) {
            assertEquals(DetailWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("103", intent.getStringExtra("id"));
            assertEquals(3, intent.getIntExtra("filesCount", 0));
        }

        DetailWebActivity viewer = viewer(itemClick);
        assertEquals("1/3", ((Button) viewer.findViewById(R.id.button1)).getText().toString());
        // The page is loaded as data, so its HTML is read back from the shadow WebView, and the
        // first src attribute gives the URI the image is served from.
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(shadowOf(page(viewer)).getLastLoadData().data);
        assertTrue(src.find());
        Item item = (Item) itemClick.getSerializableExtra("item");
        byte[] served;
        // Reading that URI through the content resolver must give exactly the bytes fetched
        // directly from file(item, 0).
        try (InputStream in = viewer.getContentResolver().openInputStream(Uri.parse(src.group(1)))) {
            served = in.readAllBytes();
        }
        try (InputStream in = new URL(file(item, 0)).openStream()) {
            assertArrayEquals(in.readAllBytes(), served);
        }

        Cache cache = new Cache(viewer);
        // The second file must not be cached before the page reports finished. The shadow WebView
        // renders nothing, so the test calls onPageFinished itself and then polls with waitFor
        // until file 1 is in the cache.
        assertTrue(!cache.contains(file(item, 1)));
        shadowOf(page(viewer)).getWebViewClient().onPageFinished(page(viewer), src.group(1));
        waitFor(() -> cache.contains(file(item, 1)));
    }

    @Test
    public void pagingButtonsAndSwipesStayWithinTheFiles() {
        // The viewer starts at index 0 of three files. imageButton1 and imageButton2 move toward
        // 0, imageButton3 and imageButton4 toward 2, a right swipe goes back and a left swipe
        // forward, and no move starts a viewer past either end. The same viewer follows each index
        // it starts: from 0, imageButton3 gives 1, a right swipe gives 0, and a left swipe gives 1
        // again.
        DetailWebActivity viewer = viewer("Old map", 0, false);
        assertNull(click(viewer, R.id.imageButton2));
        assertNull(click(viewer, R.id.imageButton1));
        assertNull(swipe(viewer, 50, 300));
        assertEquals(1, (int) click(viewer, R.id.imageButton3));
        assertEquals(0, (int) swipe(viewer, 50, 300));
        assertEquals(1, (int) swipe(viewer, 300, 50));
        assertEquals(2, (int) click(viewer, R.id.imageButton4));
        assertNull(click(viewer, R.id.imageButton3));
        assertNull(click(viewer, R.id.imageButton4));
        assertNull(swipe(viewer, 300, 50));
        assertEquals(1, (int) click(viewer, R.id.imageButton2));
        assertEquals(0, (int) click(viewer, R.id.imageButton1));
    }

    @Test
    public void fullscreenHidesTheBarsAndBackReturnsToTheSameFile() {
        DetailWebActivity small = viewer("Old map", 1, false);
        // Zoom in and out are only clicked here, with nothing checked; then the fullscreen button
        // starts a fullscreen viewer on the same index 1.
        small.findViewById(R.id.imageButtonIn).performClick();
        small.findViewById(R.id.imageButtonOut).performClick();
        small.findViewById(R.id.imageButtonFull).performClick();
        Intent full = shadowOf(small).getNextStartedActivity();
        assertTrue(full.getBooleanExtra("fullscreen", false));
        assertEquals(1, full.getIntExtra("index", -1));

        DetailWebActivity viewer = viewer(full);
        // In fullscreen the three bars are GONE, the window carries FLAG_FULLSCREEN, and the
        // WebView shows its built-in zoom controls.
        for (int bar : new int[] {R.id.linearLayout2, R.id.linearLayout5, R.id.imageView3})
            assertEquals(View.GONE, viewer.findViewById(bar).getVisibility());
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(page(viewer).getSettings().getBuiltInZoomControls());
        // Back starts a normal viewer on the same file, index 1, and a left swipe in fullscreen
        // starts a viewer that stays fullscreen.
        viewer.onBackPressed();
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(false, back.getBooleanExtra("fullscreen", true));
        assertEquals(1, back.getIntExtra("index", -1));
        fling(viewer, 300, 50);
        assertTrue(shadowOf(viewer).getNextStartedActivity().getBooleanExtra("fullscreen", false));
    }

    private static AlertDialog menu(View opener) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void contextMenuSharesShowsInfoAndAddsToFavorites() {
        // Thirty copies of "Old map" with the outer spaces trimmed give a 239-character name, so
        // the tweet text must be cut.
        String name = "Old map ".repeat(30).trim();
        DetailWebActivity viewer = viewer(name, 0, false);
        View more = viewer.findViewById(R.id.imageView3);
        shadowOf(menu(more)).clickOnItem(0);
        // Item 0 of the menu opens a mobile.twitter.com link whose status is exactly 140
        // characters: tweet1, then the name cut with an ellipsis, then tweet2.
        Uri tweet = shadowOf(viewer).getNextStartedActivity().getData();
        assertEquals("mobile.twitter.com", tweet.getHost());
        // Uri.getQueryParameter decodes percent escapes but leaves plus signs, so these are turned
        // back into spaces before the text is compared.
        String status = tweet.getQueryParameter("status").replace('+', ' ');
        assertEquals(140, status.length());
        assertTrue(status.startsWith(viewer.getString(R.string.tweet1) + " Old map Old map"));
        assertTrue(status.endsWith("… " + viewer.getString(R.string.tweet2)));

        // A long press on the page also opens a menu; its item 1 shares to m.facebook.com and
        // carries the whole name.
        page(viewer).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("m.facebook.com", share.getData().getHost());
        assertTrue(share.getData().getQueryParameter("t").replace('+', ' ').contains(name));

        // Item 2 starts InfoActivity with the same Item. Item 3 saves the item as a favorite,
        // which shows in the toast and as id 103 in FavoriteDatabase.
        shadowOf(menu(more)).clickOnItem(2);
        Intent info = shadowOf(viewer).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(name, ((Item) info.getSerializableExtra("item")).getName());

        shadowOf(menu(more)).clickOnItem(3);
        assertEquals(viewer.getString(R.string.addedtofavorite), ShadowToast.getTextOfLatestToast());
        assertTrue(new FavoriteDatabase(viewer).containsItem("103", null));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void infoAndTextDetailShowTheRowsItem() {
        CatalogActivity catalog = FavoritesTest.catalog();
        Item item = (Item) CatalogTest.adapter(catalog).getItem(2);
        row(catalog, 2).findViewById(R.id.imageButton4).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().get();
        // fields and views are parallel arrays: the name fills both title views, and the category
        // view is expected to read Maps for row 2.
        String[] fields = {item.getName(), item.getName(), item.getOriginDate(), item.getOriginPlace(),
                item.getAuthor(), "Maps", item.getType(), item.getSignature(), item.getDescription()};
        int[] views = {R.id.textViewTitle, R.id.TextViewTitle2, R.id.TextViewDate, R.id.TextViewOrigine,
                R.id.TextViewAutor, R.id.TextViewCat, R.id.TextViewType, R.id.TextViewSignature, R.id.textViewDetail};
        for (int i = 0; i < views.length; i++)
            assertEquals(fields[i], text(info, views[i]));

        row(catalog, 2).findViewById(R.id.imageButton2).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().get();
        assertEquals(item.getName(), text(detail, R.id.txtTitle));
        assertEquals(item.getDescription(), text(detail, R.id.textViewText));
    }
}
