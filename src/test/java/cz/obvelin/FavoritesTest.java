package cz.obvelin;

import static cz.obvelin.CatalogStandIn.waitFor;
import static cz.obvelin.CatalogTest.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.obvelin.data.FavoriteDatabase;
import cz.obvelin.data.Item;
import cz.obvelin.io.Cache;
import cz.obvelin.io.DataLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void standIn() throws Exception {
        CatalogStandIn.start();
    }

    /** The shown row of the item at position, once the list has laid it out. */
    static View row(BaseActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listView1);
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static CatalogActivity catalog() {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        waitFor(() -> adapter(catalog).getCount() == 10);
        return catalog;
    }

    static String file(Item item, int index) {
        return DataLoader.APIImageURL + String.format("&type=%s&itemID=%s&raw=1&index=%s", "image", item.getId(), index);
    }

    @Test
    public void favoriteButtonTogglesTheStoredItem() throws Exception {
        CatalogActivity catalog = catalog();
        View row = row(catalog, 0);
        Item item = (Item) adapter(catalog).getItem(0);
        FavoriteDatabase db = new FavoriteDatabase(catalog);
        row.findViewById(R.id.imageButton3).performClick();
        assertEquals(catalog.getString(R.string.addedtofavorite), ShadowToast.getTextOfLatestToast());
        assertTrue(db.containsItem(item.getId(), null));
        waitFor(() -> row(catalog, 0).findViewById(R.id.imageButton3).isSelected());

        row(catalog, 0).findViewById(R.id.imageButton3).performClick();
        assertEquals(catalog.getString(R.string.deletedfromfavorite), ShadowToast.getTextOfLatestToast());
        assertFalse(db.containsItem(item.getId(), null));
        waitFor(() -> !row(catalog, 0).findViewById(R.id.imageButton3).isSelected());
    }

    @Test
    public void offlineCopyDownloadsEveryFileAndOfflineDeletesThem() throws Exception {
        CatalogActivity catalog = catalog();
        Item item = (Item) adapter(catalog).getItem(2);
        assertEquals(3, item.getFilesCount());
        TextView status = row(catalog, 2).findViewById(R.id.textView1);
        assertEquals("online", status.getText().toString());
        status.performClick();
        waitFor(() -> "offline".equals(((TextView) row(catalog, 2).findViewById(R.id.textView1)).getText().toString()));
        Cache cache = new Cache(catalog);
        for (int i = 0; i < 3; i++)
            assertTrue(cache.contains(file(item, i)));
        assertTrue(new FavoriteDatabase(catalog).containsItem(item.getId(), null));
        assertEquals("Item Old map of Olomouc 3 downloaded", ShadowToast.getTextOfLatestToast());

        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search", "Olomouc 3").putExtra("category", "1")).setup().get();
        assertEquals("offline", ((TextView) row(search, 0).findViewById(R.id.textView1)).getText().toString());

        ((TextView) row(catalog, 2).findViewById(R.id.textView1)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "online".equals(((TextView) row(catalog, 2).findViewById(R.id.textView1)).getText().toString()));
        for (int i = 0; i < 3; i++)
            assertFalse(cache.contains(file(item, i)));
    }

    @Test
    public void offlineCopyWithAFailedFileStaysOnlineAndIsNotStored() throws Exception {
        CatalogActivity catalog = catalog();
        Item item = (Item) adapter(catalog).getItem(2);
        item.setFilesCount(4);
        ((TextView) row(catalog, 2).findViewById(R.id.textView1)).performClick();
        waitFor(() -> catalog.getString(R.string.connectionerror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("online", ((TextView) row(catalog, 2).findViewById(R.id.textView1)).getText().toString());
        assertTrue(row(catalog, 2).findViewById(R.id.textView1).isShown());
        assertFalse(item.isOffline());
        assertFalse(new FavoriteDatabase(catalog).containsItem(item.getId(), null));
    }

    @Test
    public void favoritesListStoredItemsWithTheirFieldsThumbnailsAndOfflineState() throws Exception {
        CatalogActivity catalog = catalog();
        Item first = (Item) adapter(catalog).getItem(0);
        Item second = (Item) adapter(catalog).getItem(1);
        row(catalog, 0).findViewById(R.id.imageButton3).performClick();
        row(catalog, 1).findViewById(R.id.imageButton3).performClick();
        new Cache(catalog).saveContent(new byte[] {1}, file(second, 0));

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(2, adapter(favorites).getCount());
        Item stored = (Item) adapter(favorites).getItem(0);
        String[] expected = {first.getId(), first.getName(), first.getDescription(), first.getCategoryString(),
                first.getAuthor(), first.getOriginPlace(), first.getOriginDate(), first.getType(),
                first.getSignature(), String.valueOf(first.getFilesCount())};
        String[] actual = {stored.getId(), stored.getName(), stored.getDescription(), stored.getCategoryString(),
                stored.getAuthor(), stored.getOriginPlace(), stored.getOriginDate(), stored.getType(),
                stored.getSignature(), String.valueOf(stored.getFilesCount())};
        assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(actual));
        assertEquals("online", ((TextView) row(favorites, 0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("offline", ((TextView) row(favorites, 1).findViewById(R.id.textView1)).getText().toString());
        waitFor(() -> stored.getImage() != null && ((Item) adapter(favorites).getItem(1)).getImage() != null);
    }
}
