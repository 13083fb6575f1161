package cz.obvelin;

import static cz.obvelin.CatalogStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final long NEWEST = 1773316800L;

    @Before
    public void standIn() throws Exception {
        CatalogStandIn.start();
    }

    @Test
    public void newsListsEveryItemAndOpensItsText() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == 11);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Thank you", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Eleven news so far.", ((TextView) row.findViewById(R.id.textViewSubtitle)).getText().toString());
        assertEquals("12. 3. 2026", ((TextView) row.findViewById(R.id.textViewDate)).getText().toString());
        assertEquals(NEWEST, news.getSharedPreferences("news", Context.MODE_PRIVATE).getLong("lastNews", 0));

        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(news).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        assertEquals("Eleven news so far.\n\nThank you for using the catalog.",
                ((TextView) detail.findViewById(R.id.textViewText)).getText().toString());
        assertEquals("12. 3. 2026", ((TextView) detail.findViewById(R.id.textViewDate)).getText().toString());
    }

    @Test
    public void preferencesOpenWhereWorldWritableFilesAreRefused() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        MainActivity main = MainActivityTest.enter();
        assertEquals(1, main.getPreferences(Context.MODE_PRIVATE).getInt("runedcount", 0));

        main.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> main.findViewById(R.id.linearLayoutNews).getVisibility() == View.VISIBLE);
        main.deleteSharedPreferences("news");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> ((ListView) news.findViewById(R.id.listView1)).getAdapter().getCount() == 11);
        assertEquals(NEWEST, news.getSharedPreferences("news", Context.MODE_PRIVATE).getLong("lastNews", 0));
    }

    private static MainActivity refresh(long lastNews) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("nosplash", true)).setup().get();
        main.getSharedPreferences("news", Context.MODE_PRIVATE).edit().putLong("lastNews", lastNews).commit();
        main.findViewById(R.id.btnRefresh).performClick();
        return main;
    }

    @Test
    public void refreshShowsTheCountOfNewerNewsOrActualized() throws Exception {
        MainActivity main = refresh(NEWEST - 2 * 7 * 86400);
        waitFor(() -> main.findViewById(R.id.linearLayoutNews).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.textViewNews)).getText().toString());

        MainActivity many = refresh(0);
        waitFor(() -> many.findViewById(R.id.linearLayoutNews).getVisibility() == View.VISIBLE);
        assertEquals("*", ((TextView) many.findViewById(R.id.textViewNews)).getText().toString());
        assertEquals(NEWEST, many.getSharedPreferences("news", Context.MODE_PRIVATE).getLong("lastNews", 0));

        many.findViewById(R.id.linearLayoutNews).setVisibility(View.GONE);
        many.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> many.getString(R.string.actualized).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, many.findViewById(R.id.linearLayoutNews).getVisibility());
    }
}
