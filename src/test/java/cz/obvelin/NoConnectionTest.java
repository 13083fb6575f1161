package cz.obvelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    private static void assertConnectionError(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.connectionerror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ListView list = screen.findViewById(R.id.listView1);
        if (list != null)
            assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void everyDownloadScreenShowsTheConnectionError() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Class<?>[] screens = {CatalogActivity.class, SearchActivity.class, NewsActivity.class, SearchResultActivity.class};
        for (Class<?> screen : screens)
            assertConnectionError(Robolectric.buildActivity((Class<? extends Activity>) screen,
                    new Intent().putExtra("search", "map")).setup().get());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int button : new int[] {R.id.ButtonSearch, R.id.buttonAll}) {
            search.findViewById(button).performClick();
            assertEquals("", shadowOf(search).getNextStartedActivity().getStringExtra("category"));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("nosplash", true)).setup().get();
        main.findViewById(R.id.btnRefresh).performClick();
        assertConnectionError(main);
    }
}
