/*
 * Lists all news items in a ListView and opens DetailActivity for a tapped item. It requests news
 * with "0" through the inherited loader; when a TYPE_NEWS result arrives, it hides the progress
 * bar, fills the adapter and stores the first item's time. That is the same "lastNews" value
 * MainActivity sends with its refresh request.
 */
package cz.obvelin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.obvelin.data.Item;
import cz.obvelin.data.NewsAdapter;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

public class NewsActivity extends BaseActivity{

	private NewsAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		ListView listView = (ListView)findViewById(R.id.listView1);
		adapter = new NewsAdapter(this);
		listView.setAdapter(adapter);
		loader.downloadNews("0");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(NewsActivity.this, DetailActivity.class);
				Item item = (Item)adapter.getItem(position);
				i.putExtra("title", item.getName());
				// The detail text is the description, a blank line, and then the full text.
				i.putExtra("text", item.getDescription()+"\n\n"+item.getText());
				i.putExtra("date", item.getDate());
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void handlerMessage(Message msg, Resource res) {
		switch (res.getType()) {
		case Resource.TYPE_NEWS:
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			// The adapter is filled even for an empty list, but lastNews is only updated when at
			// least one item came back.
			ArrayList<Item> items = (ArrayList<Item>)res.getData();
			adapter.setProgramItems(items);
			if (items.size() > 0) {
				SharedPreferences pref = getSharedPreferences("news", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("lastNews", items.get(0).getNewsTime());
				editor.commit();
			}
			
			break;

		default:
			break;
		}
	}
}
