/*
 * Binds program items to list rows with a title, category, thumbnail, four image buttons and an
 * online/offline label. Row and button clicks go back to a ButtonListItemListener, and drawing the
 * last row signals the listener to load more. Tapping the label either downloads every file of the
 * item on a background thread into the cache and saves it as a favorite, or, after a confirmation
 * dialog, deletes those cached files. UI changes from the thread are posted to the row view.
 */
package cz.obvelin.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.obvelin.R;
import cz.obvelin.io.Cache;
import cz.obvelin.io.DataLoader;
import cz.obvelin.io.Resource;

import java.util.ArrayList;

/**
 * List adapter for displaying program items
 *
 */
public class ItemAdapter extends BaseAdapter implements View.OnClickListener
{	
	/**
	 * The list passed to the first setProgramItems call is kept itself and later batches are
	 * appended to it; until then it is null and getCount reports 0.
	 */
	ArrayList<Item> items;
	private ButtonListItemListener listener;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean hasNext;
    private FavoriteDatabase fdb;
    private Cache cache;
    
    
   
    public ItemAdapter(Context context, ButtonListItemListener listener)
    {
    	mContext = context;
    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.listener = listener;
    	fdb = new FavoriteDatabase(context);
    	cache = new Cache(mContext);
    }
    
    public void hasNextItems(boolean v) {
    	hasNext = v;
    }

    public int getCount() {
    	return items!=null?items.size():0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(final int pos, View view, ViewGroup parent) 
    {
    	View v = view;
    	
    	if (v == null) {
            v = mInflater.inflate(R.layout.list_item, parent, false);
        }
    	  	
    	// getCount equals items.size(), so positions normally take this branch; a bare progress
    	// bar stands in for any position past the list.
    	if (pos<items.size()) {
    		
    		final Item item = items.get(pos);
    		
    		TextView title = (TextView) v.findViewById(R.id.txtTitle);
        	title.setText(item.getName());
        	TextView date = (TextView) v.findViewById(R.id.txtDate);
        	date.setText(item.getCategoryString());
        	
        	ImageView iv = (ImageView) v.findViewById(R.id.imageView2);
        	// Without an image the row shows its spinner until updateItemImage supplies the
        	// drawable and refreshes the list.
        	if (item.getImage()!=null) {
        		iv.setImageDrawable(item.getImage());
        		v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        	}
        	else {
        		iv.setImageDrawable(null);
        		v.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        	}
        	v.setTag(item);
        	v.setOnClickListener(this);
        	
        	v.findViewById(R.id.imageButton1).setTag(item);
        	v.findViewById(R.id.imageButton1).setOnClickListener(this);
        	
        	v.findViewById(R.id.imageButton2).setTag(item);
        	v.findViewById(R.id.imageButton2).setOnClickListener(this);
        	
        	v.findViewById(R.id.imageButton3).setTag(item);
        	// Each bind queries the favorite database, which opens and closes it because no handle
        	// is passed.
        	v.findViewById(R.id.imageButton3).setSelected(fdb.containsItem(item.getId(), null));
        	v.findViewById(R.id.imageButton3).setOnClickListener(this);
        	
        	v.findViewById(R.id.imageButton4).setTag(item);
        	v.findViewById(R.id.imageButton4).setOnClickListener(this);
        	
        	TextView tv = (TextView) v.findViewById(R.id.textView1);
        	// The label carries its row as tag so onClick can reach the row's item, through
        	// imageButton1's tag, and its switcher.
        	tv.setTag(v);
        	// The label text "online" or "offline" is also the state that onClick branches on.
        	if (item.isOffline()) {
        		tv.setText("offline");
        		tv.setTextColor(Color.BLACK);
        	}
        	else {
        		tv.setText("online");
        		tv.setTextColor(0xFFCECECE);
        	}
        	tv.setOnClickListener(this);
        	
        	((ViewSwitcher) v.findViewById(R.id.viewSwitcher1)).setDisplayedChild(0);
        	
        	// Drawing the last row tells the listener the end was reached, which drives paging in
        	// the activity.
        	if (pos==items.size()-1)
        		listener.onScrollDone();
    	}
    	else {
    		v = new ProgressBar(mContext);
    	}
    	
        return v;
    }
    
	public void setProgramItems(ArrayList<Item> items) 
	{
		if (this.items==null) {
			this.items = items;
		}
		else {
			this.items.addAll(items);
		}
		
		notifyDataSetChanged();
	}
	
	public void updateItemImage(Resource res)
	{
		for (Item item:items) 
			if (item.getId().equals(res.getOwnerItem()) && res.getImage()!=null) {
				// Target density is set to the bitmap's own so it is drawn unscaled;
				// notifyDataSetChanged runs once per matching item.
				BitmapDrawable bd = new BitmapDrawable(res.getImage()); 
				bd.setTargetDensity(res.getImage().getDensity());
				item.setImage(bd);	
				notifyDataSetChanged();
			}
	}

	public void onClick(View v) 
	{
		if (v.getId()==R.id.textView1) {
			final View listitem = (View)v.getTag();
			final Item item = (Item)listitem.findViewById(R.id.imageButton1).getTag();
			
			if (((TextView)v).getText().toString().equals("online")) {
				final ViewSwitcher sv = (ViewSwitcher) listitem.findViewById(R.id.viewSwitcher1);
				// showNext moves the switcher off child 0, the one getView resets to; both
				// outcomes below call showNext again to switch back.
				sv.showNext();
				
				new Thread(new Runnable() {
					
					public void run() 
					{
						// Runs off the UI thread. A failed file ends the copy with an error, so
						// the item is saved as a favorite only when every file is cached.
						int count = item.getFilesCount();
						DataLoader dl = new DataLoader(cache, null, mContext);
						
						// Example: a count of 3 builds URLs for indices 0, 1 and 2, downloading
						// only those not already cached.
						for (int i=0; i<count; i++) 
						{
							String url = DataLoader.APIImageURL+String.format(
								"&type=%s&itemID=%s&raw=1&index=%s", "image", item.getId(), i);
							
							try {
								if (!cache.contains(url)) {
									dl.doDownloadResource(new Resource(url, 1, Resource.TYPE_IMAGE));
								}
							} catch (Exception e) {
								e.printStackTrace();
								listitem.post(new Runnable() {
									
									public void run() 
									{
										sv.showNext();
										Toast.makeText(mContext, mContext.getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
						}
						
						// Reached only when no file failed; a fresh FavoriteDatabase is opened on
						// this thread.
						FavoriteDatabase fdb = new FavoriteDatabase(mContext);
						fdb.addItem(item);
						item.setOffline(true);
						
						// View changes must run on the UI thread, so they are posted to the row
						// instead of done here.
						listitem.post(new Runnable() {
							
							public void run() 
							{
								notifyDataSetChanged();
								sv.showNext();
								((TextView)listitem.findViewById(R.id.textView1)).setText("offline");
								Toast.makeText(mContext, mContext.getResources().getString(R.string.dilo)
									+" "+item.getName()+" "+mContext.getResources().getString(R.string.downloaded), Toast.LENGTH_LONG).show();
							}
						});
					}
					
				}).start();
			}
			else {
				// Deleting asks first, and setCancelable(false) keeps back from dismissing the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.delete))
					   .setCancelable(false)
					   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                ((TextView)v).setText("online");
					                item.setOffline(false);
					                notifyDataSetChanged();
					                // Rebuilds the same URL pattern as the download so each cached
					                // file is found; a failed delete is printed and the loop
					                // continues.
					                int count = item.getFilesCount();
									for (int i=0; i<count; i++) 
									{
										String url = DataLoader.APIImageURL+String.format(
											"&type=%s&itemID=%s&raw=1&index=%s", "image", item.getId(), i);
										
										try {
											cache.delete(url);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									Toast.makeText(mContext, mContext.getResources().getString(R.string.dilo)
											+" "+item.getName()+" "+mContext.getResources().getString(R.string.deleted), Toast.LENGTH_LONG).show();
					           }
					       })
					   .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else 
		if (v instanceof ImageView)
			listener.onButtonClick(this, (Item)v.getTag(), v.getId());
		else {
			// Buttons, which are ImageViews, were sent to the listener with their view id above;
			// any other view reaching here is the row, tagged with its item in getView.
			v.requestFocus();
			listener.onItemClick((Item)v.getTag());
		}
		
	}
	
	/**
	 * Keeps the list object, so a later setProgramItems appends to the emptied list.
	 */
	public void clear() {
		if (items!=null) {
			items.clear();
			notifyDataSetChanged();
		}
	}	
}
