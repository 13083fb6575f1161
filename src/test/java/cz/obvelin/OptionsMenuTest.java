/*
 * Builds HelpActivity under Robolectric, fills a RoboMenu through onCreateOptionsMenu and checks
 * four things: the menu has four items, selecting each one is handled, the items start
 * CatalogActivity, SearchActivity, FavoriteActivity and MainActivity in that order, and the fourth
 * is titled with the dashboard string.
 */
package cz.obvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    @Test
    public void menuOpensCatalogSearchFavoritesAndDashboard() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        Class<?>[] screens = {CatalogActivity.class, SearchActivity.class, FavoriteActivity.class, MainActivity.class};
        for (int i = 0; i < 4; i++) {
            assertTrue(screen.onOptionsItemSelected(menu.getItem(i)));
            // getNextStartedActivity removes the intent from Robolectric's queue of started
            // activities, so each pass reads only the intent that its own selection started.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals(screen.getString(R.string.dashboard), menu.getItem(3).getTitle());
    }
}
