/*
 * Adapter for news rows, each showing an Item's name, description and date in the news_item
 * layout. setProgramItems replaces the whole list instead of appending. updateItemImage stores
 * thumbnails on items whose id matches the resource owner, though getView draws no image.
 */
package cz.obvelin.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.obvelin.R;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

/**
 * List adapter for displaying news items
 *
 */
public class NewsAdapter extends BaseAdapter  
{	
	/**
	 * Null until setProgramItems is called, and getCount then reports 0.
	 */
	ArrayList<Item> items;
	private ButtonListItemListener listener;
    private LayoutInflater mInflater;
    private Context mContext;
    
   
    public NewsAdapter(Context context)
    {
    	mContext = context;
    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
    	return items!=null?items.size():0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(final int pos, View view, ViewGroup parent) 
    {
    	View v = view;
    	
    	// A recycled row is reused and all three text views are rewritten, so no text from its
    	// previous item remains.
    	if (v == null) {
            v = mInflater.inflate(R.layout.news_item, parent, false);
        }
    	  	
		
		// Positions come from getCount, which is items.size(), so they stay in range.
		final Item item = items.get(pos);
		
		TextView title = (TextView) v.findViewById(R.id.txtTitle);
    	title.setText(item.getName());
    	TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
    	subtitle.setText(item.getDescription());
    	TextView date = (TextView) v.findViewById(R.id.textViewDate);
    	date.setText(item.getDate());
	    	
        return v;
    }
    
	public void setProgramItems(ArrayList<Item> items) 
	{
		// The caller's list itself becomes the adapter's list.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void updateItemImage(Resource res)
	{
		for (Item item:items) 
			if (item.getId().equals(res.getOwnerItem()) && res.getImage()!=null) {
				BitmapDrawable bd = new BitmapDrawable(res.getImage()); 
				bd.setTargetDensity(res.getImage().getDensity());
				item.setImage(bd);	
				notifyDataSetChanged();
			}
	}
}
