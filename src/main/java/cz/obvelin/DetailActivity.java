/*
 * Shows either the help text or an item's title, date and text, chosen by the help extra of the
 * starting intent, which must carry extras.
 */
package cz.obvelin;

import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

public class DetailActivity extends BaseActivity{
	
	private Spinner categorySpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing help extra reads as false, so callers that pass only title, text and date get
		// the detail layout.
		boolean isHelp = getIntent().getExtras().getBoolean("help");
		if (isHelp){
			setContentView(R.layout.help);
			((TextView)findViewById(R.id.textViewText)).setText(R.string.help_text);
			
		}else{
			setContentView(R.layout.detail);
			((TextView)findViewById(R.id.txtTitle)).setText(getIntent().getExtras().getString("title"));
			((TextView)findViewById(R.id.textViewDate)).setText(getIntent().getExtras().getString("date"));
			((TextView)findViewById(R.id.textViewText)).setText(getIntent().getExtras().getString("text"));
		}
	}
}
