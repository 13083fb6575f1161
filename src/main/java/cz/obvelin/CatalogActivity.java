/*
 * Lists the items of a chosen category in pages of ten, after first fetching the categories to
 * fill a spinner. Picking a category clears the list and requests the first page. Each search
 * result fills the adapter, records whether a full page came back, and requests one thumbnail per
 * item; each thumbnail is then applied to the list when it arrives. Reaching the end of the list
 * asks for the next page by moving offset forward by ten.
 */
package cz.obvelin;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cz.obvelin.data.Category;
import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

public class CatalogActivity extends BaseActivity{
	private ListView listView;
	private Spinner categorySpinner;
	protected Category category;
	/**
	 * True only when the last page had exactly ten items. It starts false, so no paging happens
	 * before the first search result.
	 */
	private boolean haveNextItems;
	private ProgressBar progress;
	private int offset = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.katalog);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ItemAdapter(this, this);
		adapter.hasNextItems(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		progress = (ProgressBar)findViewById(R.id.progressBarCat);
		
		categorySpinner = (Spinner) findViewById(R.id.spinner1);
		// The spinner stays empty until the category reply arrives in handlerMessage.
		loader.downloadCategory();
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				progress.setVisibility(View.VISIBLE);
				progress.invalidate();
				adapter.clear();
				category =  (Category)categorySpinner.getItemAtPosition(arg2);
				// a new category starts paging from the beginning
				offset = 0;
				// Empty search text with offset 0 requests the first page. The progress bar shown
				// above stays visible until the search result hides it.
				loader.search(category.getId(), "", 0);
			}
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});
	}
	
	@Override
	protected void handlerMessage(Message msg, Resource res) {
		switch (res.getType()) {
		case Resource.TYPE_CATEGORY:
			ArrayList<Category> list = (ArrayList<Category>)res.getData();
			// An entry with an empty id is put first to stand for all categories, and that empty
			// id is what a search receives when it is selected.
			list.add(0, new Category("", getString(R.string.allcategory)));
			Category[] array = new Category[list.size()];
			array = list.toArray(array);	
			// This local adapter shadows the field, which is why the other cases write
			// this.adapter.
			ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, android.R.layout.simple_spinner_item, array);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(adapter);
			break;
		case Resource.TYPE_THUMBNAIL:
			this.adapter.updateItemImage(res);
			break;
		case Resource.TYPE_SEARCH:
			findViewById(R.id.progressBarCat).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutBottomProgress).setVisibility(View.GONE);
			ArrayList<Item> items = (ArrayList<Item>)res.getData();				
			this.adapter.setProgramItems(items);
			// A full page of ten means another request may be worthwhile. A page of seven items,
			// for example, ends paging for this category.
			haveNextItems = items.size() == 10;
			for (Item item : items) {
				loader.downloadImage(item.getId(),Resource.TYPE_THUMBNAIL);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollDone() {
		// The bottom progress bar is visible while a page request is pending, so this check stops
		// repeated scroll events from sending the request twice. Category is non-null here because
		// haveNextItems only turns true after a search, and a search only starts from a selection.
		if (haveNextItems && findViewById(R.id.linearLayoutBottomProgress).getVisibility() == View.GONE){
			findViewById(R.id.linearLayoutBottomProgress).setVisibility(View.VISIBLE);
			// Offsets run 0, 10, 20 and so on, and a new selection resets the offset to 0.
			offset += 10;
			loader.search(category.getId(), "", offset);
		}
	}
}
