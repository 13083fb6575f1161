/*
 * Shows search results for a category and search text taken from the launching intent, loading
 * them ten at a time. onCreate wires an ItemAdapter whose listener is this activity and asks the
 * loader for the first page. handlerMessage receives each page and each thumbnail. onScrollDone is
 * called by the adapter when its last row is drawn, and it requests the next page.
 */
package cz.obvelin;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity
{
	private String category;
	private String search;
	private int offset;
	private boolean haveNextItems;
	
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle bundle) 
    {
        super.onCreate(bundle);        
        setContentView(R.layout.searchresult);
        
        // A missing search extra becomes the empty string, while category is passed on to the
        // loader exactly as given.
        category = getIntent().getExtras().getString("category");
        search = getIntent().getExtras().getString("search");       
        if (search==null)
        	search = "";
        
        //initialize list adapter
        ListView listView = (ListView)findViewById(R.id.listView1);
        adapter = new ItemAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        loader.search(category, search, offset);
    }
           
    protected void handlerMessage(Message msg, Resource res)
    {
    	switch (res.getType()) 
    	{
    	case Resource.TYPE_SEARCH:
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutBottomProgress).setVisibility(View.GONE);
			ArrayList<Item> data = (ArrayList<Item>)res.getData();
			adapter.setProgramItems(data);
			// A page of exactly ten means more may follow: with pages of 10 and then 4, paging
			// stops after the second.
			haveNextItems = data.size()==10;
          
			for (Item item:data) loader.downloadImage(item.getId(), Resource.TYPE_THUMBNAIL);
			if (data.size()==0)
				findViewById(R.id.textViewNotFound).setVisibility(View.VISIBLE);
			else findViewById(R.id.textViewNotFound).setVisibility(View.GONE);
			break;
		case Resource.TYPE_THUMBNAIL:
          adapter.updateItemImage(res);
          break;
		}
    }
    
	public void onScrollDone() 
	{
		// A visible bottom progress bar marks a request in flight, so repeated scrolls to the end
		// don't send the same offset twice; handlerMessage hides it again when the page arrives.
		if (haveNextItems && findViewById(R.id.linearLayoutBottomProgress).getVisibility()==View.GONE) {
			findViewById(R.id.linearLayoutBottomProgress).setVisibility(View.VISIBLE);
			offset += 10;
			loader.search(category, search, offset);
		}
	}    
}
