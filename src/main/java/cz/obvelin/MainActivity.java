/*
 * Shows a splash screen, then a main menu, both inside one ViewSwitcher, and uses one Handler to
 * drive the screen change and the news refresh results. onCreate posts START at once, or posts
 * SHOW_START after a 3 second splash so the user can tap the enter button. START flips to the
 * menu, wires its buttons and may show a warning dialog. The refresh button passes the same
 * Handler to a DataLoader, and any message other than START or SHOW_START is treated as a download
 * result. The "news" preference key "lastNews" links each refresh request to the newest item time
 * already recorded.
 */
package cz.obvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.obvelin.data.Item;
import cz.obvelin.io.Cache;
import cz.obvelin.io.DataLoader;
import cz.obvelin.io.Resource;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Holds the splash layout as child 0 and the menu layout as child 1, so showNext moves from
	 * splash to menu.
	 */
	private ViewSwitcher switcher;
	
	/**
	 * Message codes for the handler below; any other what value falls through to the
	 * download-result branch.
	 */
	private final int START = 1;
	private final int SHOW_START = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switcher = new ViewSwitcher(this);
		// Both layouts are inflated and added before setContentView, so findViewById reaches the
		// splash enter button and the menu buttons from the start.
		switcher.addView(getLayoutInflater().inflate(R.layout.splash, null));
		switcher.addView(getLayoutInflater().inflate(R.layout.main, null));
		setContentView(switcher);
		
		findViewById(R.id.buttonEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(START);
			}
		});
		
		// An intent with nosplash set to true skips the splash delay; START is still posted rather
		// than run directly, so it is handled after onCreate returns.
		boolean nosplash = getIntent().getBooleanExtra("nosplash", false);
		if (nosplash) {
			handler.sendEmptyMessage(START);
		} else {
			// Any default locale whose ISO3 country is not "CZE" gets the English logo; for
			// example a US locale gives "USA" and switches the image.
			String lang = Locale.getDefault().getISO3Country();
			if (!"CZE".equals(lang))
				((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.logo_big_en);
			// The enter button becomes visible only after 3000 ms, when SHOW_START arrives.
			handler.sendEmptyMessageDelayed(SHOW_START, 3000);
		}
	}
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so its
	 * messages run on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				switcher.setInAnimation(MainActivity.this, R.anim.fade);
				switcher.setOutAnimation(MainActivity.this, R.anim.hold);
				// The fade and hold animations are set before showNext so that the menu fades in
				// over a splash that stays in place.
				switcher.showNext();
				initButtons();
				final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				int count = prefs.getInt("runedcount", 0);
				// the warning is shown on the first runs only
				if (count <= 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setMessage(getString(R.string.warningmessage))
				.setTitle(getString(R.string.warning));
				builder.setCancelable(false);
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							MainActivity.this.finish();

						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							MainActivity.this.finish();

						}
					});

					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.show();
					// The count is stored right after show, not when a button is pressed, so the
					// run still counts if the user then cancels.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("runedcount", prefs.getInt("runedcount", 0)+1);
					editor.commit();
				}
				break;
			case SHOW_START:
				findViewById(R.id.buttonEnter).setVisibility(View.VISIBLE);
				break;
			default:
				// result of the news download started by the refresh button
				if (msg.arg1 == DataLoader.STATUS_OK){
				// The result carries the list of new items; their number is shown as a badge on
				// the menu.
				Resource res = (Resource)msg.obj;
				ArrayList<Item> items = (ArrayList<Item>)res.getData();
				if (items.size() > 0) {
					SharedPreferences pref = getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// The first item's news time becomes the starting point of the next refresh
					// request.
					editor.putLong("lastNews", items.get(0).getNewsTime());
					editor.commit();
					int size = items.size();
					String ssize = String.valueOf(size);
					// The badge holds one character; for example 7 items shows "7" and 12 items
					// shows "*".
					if (size > 9) ssize = "*";
					findViewById(R.id.linearLayoutNews).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textViewNews)).setText(ssize);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.actualized), Toast.LENGTH_SHORT).show();
				}}
					else {
				// Any exception thrown while building or showing the error dialog is printed and
				// otherwise ignored.
				try {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setMessage(getString(R.string.connectionerror))
				.setTitle(getString(R.string.error));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setCancelable(true);
				builder.show();
				} catch (Exception e)
				{
				e.printStackTrace();
					
				}}
			}
		}
	};

	/**
	 * Called from the START branch, once the menu layout is on screen.
	 */
	protected void initButtons() {
        findViewById(R.id.btnSearch)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        findViewById(R.id.btnFav)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
            }
        });
        
        findViewById(R.id.btnNews)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The badge is hidden when the user opens the news list, which counts as having
            	// seen the new items.
            	findViewById(R.id.linearLayoutNews).setVisibility(View.GONE);
            	startActivity(new Intent(MainActivity.this, NewsActivity.class));
            	
            }
        });
        
        findViewById(R.id.btnHlp)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent i = new Intent(MainActivity.this, HelpActivity.class);
            	i.putExtra("help", true);
            	startActivity(i);
            }
        });
        
        findViewById(R.id.btnRefresh)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Toast.makeText(view.getContext(), getString(R.string.actualize), Toast.LENGTH_SHORT).show();
            	DataLoader dl = new DataLoader(new Cache(view.getContext()),
						handler, view.getContext());             	
            	SharedPreferences pref = getSharedPreferences("news", MODE_PRIVATE);
            	// If no news time has been stored yet, 0 is sent. The loader gets this activity's
            	// handler, so its result is handled by the default branch.
            	long last = pref.getLong("lastNews", 0);
            	dl.downloadNews(String.valueOf(last));
            }
        });
        
        findViewById(R.id.btncat)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
		startActivity(new Intent(MainActivity.this, CatalogActivity.class));
            }
        });
        
        findViewById(R.id.btnabout)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
		TextView message = new TextView(view.getContext());
		message.setPadding(10, 10, 10, 10);
		message.setTextSize(16);
		// The text is abouttext1, a space, the version name and then abouttext; Linkify turns web
		// addresses in it into link spans.
		SpannableString s = new SpannableString(getString(R.string.abouttext1) + " " + getVersion() + getString(R.string.abouttext));
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		// LinkMovementMethod makes those link spans respond to taps inside the dialog.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setView(message)
				.setTitle(getString(R.string.about));

				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.show();
            }
        });        
    }
	
	/**
	 * Returns an empty string if the package manager cannot find this app's own package.
	 */
	private String getVersion() {
		String versionName = "";
		try {
			versionName = this.getPackageManager()
                       .getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
}
