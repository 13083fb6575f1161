/*
 * Shows the bundled help page from the app's assets in a web view added to the help layout.
 */
package cz.obvelin;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class HelpActivity extends BaseActivity {
    
    private Spinner categorySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // The web view is created in code and appended to linearLayout1 after its load starts.
        WebView w = new WebView(this);
        w.loadUrl("file:///android_asset/ObveLin_Help.html");
        ((LinearLayout)findViewById(R.id.linearLayout1)).addView(w);
    }
}
