/*
 * Lets the user pick a category and type a search phrase, then opens SearchResultActivity with
 * both. The spinner starts empty; categories are requested through the inherited loader, and when
 * a TYPE_CATEGORY result arrives the spinner is filled with an "all categories" entry followed by
 * the loaded ones. Both buttons pass the chosen category id, and only the search button also
 * passes the typed text.
 */
package cz.obvelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cz.obvelin.data.Category;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	private Spinner categorySpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		categorySpinner = (Spinner)findViewById(R.id.spinner1);
		findViewById(R.id.ButtonSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
				Object category = categorySpinner.getSelectedItem();
				// An empty id means no category filter; it is sent when nothing is selected, for
				// example before the categories have loaded, and also for the added "all" entry.
				i.putExtra("category", category==null ? "" : ((Category)category).getId());
				String text = ((EditText)findViewById(R.id.editText1)).getText().toString();
				i.putExtra("search", text);
				startActivity(i);
				
			}
		});
		findViewById(R.id.buttonAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
				Object category = categorySpinner.getSelectedItem();
				i.putExtra("category", category==null ? "" : ((Category)category).getId());
				// No "search" extra is sent here, so the result screen gets only the category.
				startActivity(i);
				
			}
		});
		loader.downloadCategory();
	}
	
	@Override
	protected void handlerMessage(Message msg, Resource res) {
		switch (res.getType()) {
		case Resource.TYPE_CATEGORY:
			ArrayList<Category> list = (ArrayList<Category>)res.getData();

			// The "all" entry is inserted at index 0 of the loaded list itself, so it becomes the
			// spinner's default selection.
			list.add(0, new Category("", getString(R.string.allcategory)));
			Category[] array = list.toArray(new Category[list.size()]);

			ArrayAdapter<Category> adapter =
			    new ArrayAdapter<Category>(this, android.R.layout.simple_spinner_item, array);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(adapter);
			break;

		default:
			break;
		}
	}
}
