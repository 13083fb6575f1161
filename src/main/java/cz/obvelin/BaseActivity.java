/*
 * Shared base for the app's screens. It owns a DataLoader whose replies come back through a
 * handler, and it supplies the list-click, item-button and options-menu behaviour that subclasses
 * inherit. A reply whose status is not OK becomes an error dialog. A successful reply is passed as
 * a Resource to handlerMessage, which subclasses override to react by resource type. Subclasses
 * must go through super.onCreate so the loader exists, and must set the adapter field before list
 * clicks arrive.
 */
package cz.obvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cz.obvelin.data.ButtonListItemListener;
import cz.obvelin.data.FavoriteDatabase;
import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;
import cz.obvelin.io.Cache;
import cz.obvelin.io.DataLoader;
import cz.obvelin.io.Resource;

public class BaseActivity extends Activity implements ButtonListItemListener, AdapterView.OnItemClickListener{
	protected DataLoader loader;
	protected ItemAdapter adapter;
	/**
	 * handleMessage reads the status from arg1 and the Resource from obj, so any message sent to
	 * this handler must use that layout.
	 */
	Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	if (msg.arg1 == DataLoader.STATUS_OK){
        		handlerMessage(msg, (Resource)msg.obj);	        		
        	}else{
        		showError(getString(R.string.connectionerror));
        	}
        }
    };
    
    /**
     * Hook for successful loads. It is empty here, so a screen that does not override it ignores
     * every result.
     */
    protected void handlerMessage(Message msg, Resource res){
    }
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets the handler above, so replies reach handleMessage and, on success,
        // handlerMessage.
        loader = new DataLoader(new Cache(this),handler,this);
    }
    
	protected void showAlert(String title, String message){
		showAlert(android.R.drawable.ic_dialog_info,title,message);
	}
	
	protected void showError(String message){
		try {
			 AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.error));
			 b.setIcon(android.R.drawable.ic_dialog_alert);
			 b.setCancelable(true);
			 // Cancelling the error dialog, for example with the back key, runs onBackPressed, so
			 // the screen that failed to load is left as well.
			 b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					onBackPressed();
				}
			});
			b.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void showAlert(int icon,String title, String message){
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(message).setTitle(title);
			b.setIcon(icon);
			b.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onScrollDone() {
	}

	public void onButtonClick(ItemAdapter adapter, Item item, int buttonId) {
		switch (buttonId) {
		case R.id.imageButton1://TIS
			Intent i = new Intent(this,DetailWebActivity.class);
			i.putExtra("id", item.getId());
			i.putExtra("item", item);
			i.putExtra("filesCount", item.getFilesCount());			
			startActivity(i);	
			break;
		case R.id.imageButton2://DETAIL
			i = new Intent(this,DetailActivity.class);
			i.putExtra("title", item.getName());
			// Text and description are joined with nothing between them, and the date is empty. No
			// help extra is set, so DetailActivity shows its normal detail layout.
			i.putExtra("text", item.getText()+item.getDescription());
			i.putExtra("date", "");
			startActivity(i);
			break;
		case R.id.imageButton3://FAVORITE
			FavoriteDatabase fdb = new FavoriteDatabase(this);
			// Toggles membership: an item not found is added and one that is found is deleted,
			// with a toast saying which happened.
			if (!fdb.containsItem(item.getId(), null)){
				Toast.makeText(this, getString(R.string.addedtofavorite), Toast.LENGTH_SHORT).show();
				fdb.addItem(item);
			}else{
				Toast.makeText(this, getString(R.string.deletedfromfavorite), Toast.LENGTH_SHORT).show();
				fdb.deleteItem(item.getId());
			}	
			// This is the adapter passed in, not the field, so the adapter that raised the click
			// is the one notified.
			adapter.notifyDataSetChanged();
			break;
		case R.id.imageButton4://INFO
			i = new Intent(this,InfoActivity.class);
			i.putExtra("item", item);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	public void onItemClick(Item item) {
		Intent i = new Intent(this,DetailWebActivity.class);
		i.putExtra("id", item.getId());	
		i.putExtra("item", item);
		i.putExtra("filesCount", item.getFilesCount());			
		startActivity(i);	
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent i = new Intent(this,DetailWebActivity.class);
		// arg2 is the clicked position, looked up in the adapter field, which must be the adapter
		// set on the list that reported the click.
		i.putExtra("id", ((Item)adapter.getItem(arg2)).getId());
		i.putExtra("item", (Item)adapter.getItem(arg2));
		i.putExtra("filesCount", ((Item)adapter.getItem(arg2)).getFilesCount());
		startActivity(i);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 here must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, getString(R.string.cataloq)).setIcon(R.drawable.quickmenu_cat);
		menu.add(0, 1, 0, getString(R.string.search)).setIcon(R.drawable.quickmenu_search);
		menu.add(0, 2, 0, getString(R.string.favorites)).setIcon(R.drawable.quickmenu_fav);
		menu.add(0, 3, 0, getString(R.string.dashboard)).setIcon(R.drawable.quickmenu_home);

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0: // KATALOG
			startActivity(new Intent(this,CatalogActivity.class));
			break;
		case 1:
			startActivity(new Intent(this,SearchActivity.class));
			break;
		case 2:
			startActivity(new Intent(this,FavoriteActivity.class));
			break;
		case 3:
			// CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the
			// dashboard entry returns to it rather than stacking another screen.
			startActivity(new Intent(this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("nosplash", true));
			break;
		default:
			// Unknown ids fall back to the framework's handling and its result.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
