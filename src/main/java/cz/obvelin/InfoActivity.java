/*
 * Fills the info layout with the Item passed in the "item" extra: its name in two title views, its
 * date, origin, author, category, type, signature and description, plus its image when it has one.
 */
package cz.obvelin;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.obvelin.data.Item;

public class InfoActivity extends BaseActivity {
    
    private Spinner categorySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // getExtras() must be non-null; without an item extra the layout keeps its default texts.
        Item item = (Item)getIntent().getExtras().get("item");
        if(item != null)
        {
        	((TextView)findViewById(R.id.textViewTitle)).setText(
        			item.getName());
        	((TextView)findViewById(R.id.TextViewTitle2)).setText(
        			item.getName());
        	((TextView)findViewById(R.id.TextViewDate)).setText(
        			item.getOriginDate());
        	((TextView)findViewById(R.id.TextViewOrigine)).setText(
        			item.getOriginPlace());
        	((TextView)findViewById(R.id.TextViewAutor)).setText(
        			item.getAuthor());
        	((TextView)findViewById(R.id.TextViewCat)).setText(
        			item.getCategoryString());
        	((TextView)findViewById(R.id.TextViewType)).setText(
        			item.getType());
        	((TextView)findViewById(R.id.TextViewSignature)).setText(
        			item.getSignature());
        	((TextView)findViewById(R.id.textViewDetail)).setText(
        			item.getDescription());
        	// Set only when the item has an image, so the layout's default picture stays
        	// otherwise.
        	if(item.getImage() != null)
        		((ImageView)findViewById(R.id.imageView3)).
        	setImageDrawable(item.getImage());
        }
        
    }
}
