/*
 * Shows one image from an item's file set at a given index inside a web view, with first,
 * previous, next and last buttons, swipe gestures, zoom buttons, a share, info and favorite
 * context menu, and a fullscreen mode. Each move to another index or mode starts a new instance of
 * this activity rather than reloading in place. The extras carry the id, item, file count, index
 * and fullscreen flag, and FLAG_ACTIVITY_CLEAR_TOP is set. onCreate reads those extras and builds
 * the image URL, and showImage loads a small HTML page that wraps the image. When the page
 * finishes, a download of the next index's image is started. handlerMessage and onTouch put
 * delivered images into an image view with drag and pinch zoom.
 */
package cz.obvelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.obvelin.data.FavoriteDatabase;
import cz.obvelin.data.Item;
import cz.obvelin.data.ItemAdapter;
import cz.obvelin.io.Base64;
import cz.obvelin.io.DataLoader;
import cz.obvelin.io.Resource;
import cz.obvelin.ui.GestureListener;
import cz.obvelin.ui.SwipeGestureDetector;
import cz.obvelin.ui.SwipeImageView;
import cz.obvelin.ui.SwipeWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;

public class DetailWebActivity extends BaseActivity implements GestureListener, OnTouchListener {
	
	private static final String TAG = null;
	private SwipeWebView wv;
	private SwipeImageView iv;
	private String url;
	private int index;
	private int filesCount;
	private ItemAdapter adapter;
	private ProgressBar pb;
	private String html;
	private Item dataItem;
	/**
	 * The web view's scale right after creation. Swipes change the image only while the current
	 * scale still equals it, so a swipe on a zoomed page is ignored.
	 */
	private float originalScale;
	SwipeGestureDetector gestureDetector;
	/**
	 * True when the fullscreen extra is set: the views below are hidden, built-in zoom controls
	 * are turned on, and Back returns to the normal view.
	 */
	private boolean fullscreen;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getIntent().getExtras().getBoolean("fullscreen"))
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.webdetail);
        
        // getExtras() must be non-null: the activity expects the id, filesCount, index, item and
        // fullscreen extras, as the show methods below supply them.
        String id = getIntent().getExtras().getString("id");
        filesCount = getIntent().getExtras().getInt("filesCount");
        index = getIntent().getExtras().getInt("index");
        fullscreen = getIntent().getExtras().getBoolean("fullscreen");
        if(fullscreen)
        {

        	// showNext and showPrev later test linearLayout2's visibility to carry the fullscreen
        	// mode into the next instance.
        	findViewById(R.id.linearLayout2).setVisibility(View.GONE);
        	findViewById(R.id.linearLayout5).setVisibility(View.GONE);
        	findViewById(R.id.imageView3).setVisibility(View.GONE);

        }
		
        dataItem = (Item)getIntent().getExtras().get("item");
        // Base URL for this item's images. Each image is addressed by appending &index=N, so index
        // 2 gives url + "&index=2".
        url = DataLoader.APIImageURL;
        url += String.format("&type=%s&itemID=%s&raw=1", "image", id);
        
        ((Button)findViewById(R.id.button1)).setText((index + 1) + "/" + filesCount);
  
        findViewById(R.id.imageButton1).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				if(index > 0)
				{
					// Jumps to the first image through showPrev, so the slide-right transition
					// plays.
					index = 0;
					showPrev(index);
				}
			}
		});
        
        findViewById(R.id.imageButton2).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if(index > 0)
				{
					// The field is decremented before the call, so this instance's index changes
					// too, even though a new instance takes over.
					showPrev(--index);
				}
			}
		});
        findViewById(R.id.imageButton3).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// At the last index (filesCount - 1) the button does nothing.
				if(index < filesCount - 1)
				{
					showNext(++index);
				}
			}
		});
		
		findViewById(R.id.imageButton4).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				if(index < filesCount - 1)
				{
					// Jumps straight to the last image through showNext, so the slide-left
					// transition plays.
					index = filesCount - 1;
					showNext(index);
				}
			}
		});
        
        findViewById(R.id.imageButtonFull).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				showFull(index);
			}
		});
        
        findViewById(R.id.imageView3).setOnClickListener(new OnClickListener() {
	
			public void onClick(View arg0) {
				// The context menu is registered on the web view, so this icon opens the same menu
				// as a long press on the image.
				wv.showContextMenu();
			}
		});
        
        ImageButton zoomin = (ImageButton)findViewById(R.id.imageButtonIn);
        zoomin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				wv.zoomIn();
			}
		});
        
        ImageButton zoomout = (ImageButton)findViewById(R.id.imageButtonOut);
        zoomout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				wv.zoomOut();
			}
		});
		
		wv = new SwipeWebView(this, this);
		registerForContextMenu(wv);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setUseWideViewPort(true);
        if(fullscreen)
        {
        	wv.getSettings().setBuiltInZoomControls(true);
        }
         
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setBackgroundColor(Color.BLACK);
        
        // Read before any page is loaded, so this is the starting scale the swipe handlers compare
        // against.
        originalScale = wv.getScale(); 
        iv = new SwipeImageView(this,this);
        iv.setOnTouchListener(this);
        
        ((LinearLayout)findViewById(R.id.linearLayout3)).addView(wv);
        // getLayoutParams returns the LinearLayout params only after addView, so they are read and
        // resized after the view is added.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)wv.getLayoutParams();
        params.height = LayoutParams.FILL_PARENT;
        params.width = LayoutParams.FILL_PARENT;
        wv.setLayoutParams(params);
 
        
        pb = (ProgressBar)findViewById(R.id.progressBar1);
        
        // showImage posts its load, so the WebViewClient set just below is in place before the
        // page loads.
        showImage(index);
        
        
        wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				
				// Posted so the progress bar change and the prefetch run on the UI thread queue.
				pb.post(new Runnable() {
					
					public void run() {
						pb.setVisibility(View.GONE);
						// Unless this is the last image, a download of index + 1 is started
						// through a DataLoader built on the shared loader cache.
						if(index < filesCount - 1)
						new DataLoader(loader.getCache(), null, DetailWebActivity.this).downloadResource
						(new Resource(url + "&index=" +(index+1), 0, Resource.TYPE_IMAGE));	
					}
				});
				
			}
		});

        // The four reflective calls below turn on optional web view features only where the
        // runtime class has these methods. getMethod throws when a method is missing, so each
        // failure is swallowed and the other calls still run.
        try
        {
        	// enable multi touch
        	Method m = wv.getClass().getMethod("enableMultiTouch");
        	if (m != null) {
        	    m.invoke(wv);
        	}
        }    
        catch (Exception e)
        {
        	// Ignore if the method is not available.
        }    
        
        
        try
        {
        	// enable multi touch relow
        	Method m = wv.getClass().getMethod("enableMultiTouchTextRelow",Boolean.TYPE);
        	if (m != null) {
        	    m.invoke(wv, Boolean.valueOf(false));
        	}
        }    
        catch (Exception e)
        {
        	// Ignore if the method is not available.
        } 
        
        try
        {
        	Method m = wv.getClass().getMethod("setIsCacheDrawBitmap",Boolean.TYPE);
        	if (m != null) {
        	    m.invoke(wv, Boolean.valueOf(false));
        	}
        }    
        catch (Exception e)
        {
        	// Ignore if the method is not available.
        } 
        
        try
        {
        	// smart zoom
        	Method m = wv.getClass().getMethod("enableSmartZoom");
        	if (m != null) {
        	    m.invoke(wv);
        	}
        }    
        catch (Exception e)
        {
        	// Ignore if the method is not available.
        } 
        
        
	}

	/**
	 * Updates the counter, shows the progress bar and clears the old page, then loads a page whose
	 * single img points at this index; onPageFinished hides the bar again. The parameter shadows
	 * the field, so the posted Runnable uses the value passed in.
	 */
	private void showImage(final int index) {
		
		((Button)findViewById(R.id.button1)).setText((index + 1) + "/" + filesCount);
		pb.setVisibility(View.VISIBLE); 
		wv.clearView();
		wv.invalidate();
		wv.post(new Runnable() {
			
			public void run() {
				// The file URL is Base64-encoded into a content URI under the cz.obvelin authority,
				// so the page loads the image through the app's provider.
				final String urlImage = 
					"content://cz.obvelin/" + Base64.encodeString(url + "&index=" +(index));
				// Fixed width for the img tag; the viewport meta sets the page width to the device
				// width.
				final int width = 320;
				
				final String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body style=\"margin: 0; padding: 0;background-color:#000000\"><center><img width=\""+width+"\" src=\"" + urlImage +  "\" /></center></body></html>";
				wv.loadData(html, "text/html", "UTF-8");
			}
		});
		
	}
	
	/**
	 * Starts a fullscreen instance at the given index. With CLEAR_TOP, an existing instance of
	 * this activity in the task is finished and recreated together with everything above it, so
	 * instances do not pile up.
	 */
	private void showFull(final int index) {
		
		Intent i = new Intent(DetailWebActivity.this, DetailWebActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", dataItem.getId());
		i.putExtra("filesCount", dataItem.getFilesCount());
		i.putExtra("index", index);
		i.putExtra("item", dataItem);
		i.putExtra("fullscreen",true);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	/**
	 * Uses the same extras as showFull but with fullscreen false; onBackPressed uses it to leave
	 * fullscreen at the current index.
	 */
	private void showSmall(final int index) {
		
		Intent i = new Intent(DetailWebActivity.this, DetailWebActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", dataItem.getId());
		i.putExtra("filesCount", dataItem.getFilesCount());
		i.putExtra("index", index);
		i.putExtra("item", dataItem);
		i.putExtra("fullscreen",false);
		startActivity(i);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	private void showNext(final int index) {
		
		Intent i = new Intent(DetailWebActivity.this, DetailWebActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", dataItem.getId());
		i.putExtra("filesCount", dataItem.getFilesCount());
		i.putExtra("index", index);
		i.putExtra("item", dataItem);
		// Keeps the current mode: fullscreen if the field says so or if linearLayout2 is hidden.
		i.putExtra("fullscreen",this.fullscreen || (findViewById(R.id.linearLayout2).getVisibility() == View.GONE));
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void showPrev(final int index) {
		
		Intent i = new Intent(DetailWebActivity.this, DetailWebActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", dataItem.getId());
		i.putExtra("item", dataItem);
		i.putExtra("filesCount", dataItem.getFilesCount());
		i.putExtra("index", index);
		// Here the mode comes only from linearLayout2's visibility, which onCreate hides in
		// fullscreen.
		i.putExtra("fullscreen",(findViewById(R.id.linearLayout2).getVisibility() == View.GONE));
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {

    	// Item ids 0 to 3 must match the cases in onContextItemSelected.
    	menu.setHeaderTitle(getString(R.string.moznosti));
    	menu.add(0, 0, 0, "Twitter");
    	menu.add(0, 1, 0, "Facebook");
    	menu.add(0, 2, 0, getString(R.string.infoabout));
    	menu.add(0, 3, 0, getString(R.string.addtofavorite));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        Intent i;

        // URL-encoded share text used only by the Facebook case. The one-argument
        // URLEncoder.encode uses the platform default charset.
        String shareText = 
        	URLEncoder.encode(
        			getString(R.string.share1)
        			+ " "
        			+ dataItem.getName() 
        			+ " "
        			+ getString(R.string.share2)
        			);
 
        switch (item.getItemId()) {
        case 0:

        	String tweet1 = getString(R.string.tweet1);
        	String tweet2 = getString(R.string.tweet2);
        	
        	// Room left for the name in a 140-character tweet after both fixed texts and three
        	// added characters: two spaces and the ellipsis. Texts of 40 and 30 characters leave
        	// 67.
        	int maxln = 140 - tweet1.length() - tweet2.length() - 3; 
        	
        	String name = dataItem.getName();
        	// Longer names are cut to maxln characters; the ellipsis is appended in every case.
        	if(name.length() > maxln)
        		name = name.substring(0, maxln);
        	
			String text = 
        			tweet1
        			+ " "
        			+ name 
        			+ "… "
        			+ tweet2;
			
        	// The tweet goes in the status query parameter and opens in whichever app handles the
        	// link.
        	Uri uri = Uri.parse("http://mobile.twitter.com/home?status=" + URLEncoder.encode(text));
        	i = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(i);
        	break;

        case 1:           

        	uri = Uri.parse("http://m.facebook.com/sharer.php?u=" + URLEncoder.encode("http://www.share.example/app/")
            		+ "&t=" + shareText);
        	i = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(i);
        	break;
        	
        case 2:   
        	
        	i = new Intent(this, InfoActivity.class);
        	i.putExtra("item", dataItem);
        	startActivity(i);
        	break;
        	
        case 3:
        	
        	Toast.makeText(this, getString(R.string.addedtofavorite), Toast.LENGTH_SHORT).show();
        	FavoriteDatabase db = new FavoriteDatabase(this);
        	db.addItem(dataItem);
        	break;

        default:
            // Unknown ids return false so the selection is not consumed.
            result = false;
        }
        
        return result;
    }
    
	@Override
    public void onBackPressed() {
    	
    	// In fullscreen, Back reopens the normal view at the current index instead of finishing.
    	if(fullscreen)
    		showSmall(index);
    	else
    		super.onBackPressed();
    }

	/**
	 * Handles delivered resources of image type only. A non-null bitmap is shown in the image view
	 * and fitted to it; then the progress bar is hidden and the next index is requested, so each
	 * delivered image starts a request for the one after it.
	 */
	@Override
	protected void handlerMessage(Message msg, Resource res) {
				
        switch(res.getType())
        {
        case Resource.TYPE_IMAGE:
        	Bitmap image = res.getImage();
        	if(image != null)
        	{
	        	iv.setImageBitmap(image);
	        	
				Matrix m = iv.getImageMatrix();
				RectF drawableRect = new RectF(0, 0, image.getWidth(), image.getHeight());
				RectF viewRect = new RectF(0, 0, iv.getWidth(), iv.getHeight());
				// CENTER scales uniformly to fit and then centres. A 640x480 bitmap in a 320x480
				// view gets scale 0.5 and is drawn 320x240, shifted down by 120 pixels.
				m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
				iv.setImageMatrix(m);
        	}
        	
        	pb.setVisibility(View.GONE);
        	    	
        	if(index < filesCount - 1)
			new DataLoader(loader.getCache(), null, this).downloadResource
			(new Resource(url + "&index=" +(index+1), 0, Resource.TYPE_IMAGE));	

			break;
        }
	}

	public void onMoveLeftGesture() {
		
		// Swiping navigates only at the starting web view scale, so a zoomed image is not replaced
		// by a swipe.
		if(index < filesCount - 1 && originalScale == wv.getScale())
			showNext(++index);
	}

	public void onMoveRightGesture() {
		
		if(index > 0 && originalScale == wv.getScale())
			showPrev(--index);
	}

	
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	
	/**
	 * matrix is the current image transform and savedMatrix its copy at gesture start. Each move
	 * rebuilds matrix from the copy, so changes do not build up from one event to the next.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;	
	/**
	 * DOWN starts a drag from the touch point. A second finger switches to zoom if the two fingers
	 * are more than 10 pixels apart, any finger lifting ends the gesture, and MOVE applies the
	 * offset or the scale. Returns true to consume every event.
	 */
	public boolean onTouch(View v, MotionEvent evt) {
		ImageView view = (ImageView) v;
		switch (evt.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(evt.getX(), evt.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(evt);
			Log.d(TAG, "oldDist=" + oldDist);
			// The 10-pixel threshold keeps oldDist away from zero, since it is the divisor for the
			// zoom scale.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, evt);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		// Falls through, so lifting the last finger or an extra finger both reset the mode to
		// NONE.
		case MotionEvent.ACTION_UP:
			
			
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(evt.getX() - start.x, evt.getY()
						- start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(evt);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is relative to the distance at pinch start: fingers moving from
					// 100 to 150 pixels apart give 1.5, applied about the midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Applied on every event, including DOWN and UP, where the matrix is unchanged.
		view.setImageMatrix(matrix);
		
	
		return true;
	}
	
	/**
	 * Euclidean distance between pointers 0 and 1; it is only called on POINTER_DOWN or while in
	 * ZOOM mode, when two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into the caller's PointF instead of allocating
	 * one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
