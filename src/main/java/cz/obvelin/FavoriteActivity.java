/*
 * Lists the items stored in the favorites database, reusing the search-result layout with its list
 * view and adapter. Each item is marked offline when the cache holds its first image, and a
 * thumbnail download is requested for it. handlerMessage then passes each delivered thumbnail to
 * the adapter to update that item's row.
 */
package cz.obvelin;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.obvelin.data.FavoriteDatabase;
import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;
import cz.obvelin.io.Cache;
import cz.obvelin.io.DataLoader;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity {
	
	private Cache cache;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchresult);
        ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.fav_picto);
        ((TextView)findViewById(R.id.textView1)).setText(R.string.favorites);
        // No search runs here, so the progress bar is hidden at once.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        ListView listView = (ListView)findViewById(R.id.listView1);
        adapter = new ItemAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        FavoriteDatabase db = new FavoriteDatabase(this);
        ArrayList<Item> items = db.getFavorites();
        adapter.setProgramItems(items);
        
        cache = new Cache(this);
        for(Item item : items)
        {
        	String url = DataLoader.APIImageURL;
        	// Same URL that DetailWebActivity builds for index 0, so the cache lookup matches the
        	// key of the first image it downloads.
        	url += String.format("&type=%s&itemID=%s&raw=1&index=0", "image", item.getId());
        	item.setOffline(cache.contains(url));
        	loader.downloadImage(item.getId(),Resource.TYPE_THUMBNAIL);
        }
    }
    
    @Override
	protected void handlerMessage(Message msg, Resource res) {
    	switch(res.getType())
        {
        case Resource.TYPE_THUMBNAIL:
        	adapter.updateItemImage(res);
        	break;
        }
	}

}
