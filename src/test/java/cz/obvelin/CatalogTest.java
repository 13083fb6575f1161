package cz.obvelin;

import static cz.obvelin.CatalogStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void standIn() throws Exception {
        CatalogStandIn.start();
    }

    static ItemAdapter adapter(BaseActivity screen) {
        return (ItemAdapter) ((ListView) screen.findViewById(R.id.listView1)).getAdapter();
    }

    /** Binds the last row, as scrolling to it does, and waits for the next page or its absence. */
    static void bindLastRow(BaseActivity screen, int expectedCount) {
        ItemAdapter adapter = adapter(screen);
        adapter.getView(adapter.getCount() - 1, null, screen.findViewById(R.id.listView1));
        waitFor(() -> adapter.getCount() == expectedCount
                && screen.findViewById(R.id.linearLayoutBottomProgress).getVisibility() == View.GONE);
    }

    @Test
    public void categoryListsItsItemsInPagesWithThumbnails() throws Exception {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        Spinner spinner = catalog.findViewById(R.id.spinner1);
        waitFor(() -> spinner.getCount() == 4 && adapter(catalog).getCount() == 10);
        assertEquals(catalog.getString(R.string.allcategory), spinner.getItemAtPosition(0).toString());
        assertEquals("Maps", spinner.getItemAtPosition(1).toString());

        spinner.setSelection(2, false);
        waitFor(() -> adapter(catalog).getCount() == 6);
        for (int i = 0; i < 6; i++)
            assertEquals("Paintings", ((Item) adapter(catalog).getItem(i)).getCategoryString());

        spinner.setSelection(1, false);
        waitFor(() -> adapter(catalog).getCount() == 10);
        waitFor(() -> {
            for (int i = 0; i < 10; i++)
                if (((Item) adapter(catalog).getItem(i)).getImage() == null)
                    return false;
            return true;
        });
        bindLastRow(catalog, 20);
        bindLastRow(catalog, 26);
        bindLastRow(catalog, 26);
        assertEquals("Land survey", ((Item) adapter(catalog).getItem(25)).getName());
        assertEquals("Documents, Maps", ((Item) adapter(catalog).getItem(25)).getCategoryString());
    }

    private static SearchResultActivity search(String text, int category, int button) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Spinner spinner = search.findViewById(R.id.spinner1);
        waitFor(() -> spinner.getCount() == 4);
        spinner.setSelection(category, false);
        ((EditText) search.findViewById(R.id.editText1)).setText(text);
        search.findViewById(button).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchResultActivity.class, started).setup().get();
    }

    @Test
    public void searchKeepsItsTextAndCategoryAcrossPages() throws Exception {
        SearchResultActivity result = search("old map", 1, R.id.ButtonSearch);
        waitFor(() -> adapter(result).getCount() == 10);
        bindLastRow(result, 20);
        bindLastRow(result, 25);
        for (int i = 0; i < 25; i++)
            assertTrue(((Item) adapter(result).getItem(i)).getName().startsWith("Old map of "));
        assertEquals(View.GONE, result.findViewById(R.id.textViewNotFound).getVisibility());
    }

    @Test
    public void allListsTheCategoryAndAnEmptySearchSaysNotFound() throws Exception {
        SearchResultActivity all = search("ignored", 3, R.id.buttonAll);
        waitFor(() -> adapter(all).getCount() == 5);
        assertEquals("Town charter", ((Item) adapter(all).getItem(0)).getName());

        SearchResultActivity none = search("no such thing", 0, R.id.ButtonSearch);
        waitFor(() -> none.findViewById(R.id.textViewNotFound).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(none).getCount());
    }
}
