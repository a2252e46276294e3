/*
 * Shows a titled screen with a back control whose WebView, with JavaScript on and UTF-8 as the
 * default text encoding, loads whatever address the caller passed in the URL intent extra.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

public class ActivityRule extends BaseActivity {

    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        setBackVisible();
        setOption((Integer) 10);
        setBarTitle(getString(R.string.rule_title));

        WebView webView = (WebView) findViewById(R.id.rule_webview);
        WebSettings webSettings  = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The page comes only from the URL extra, so a caller must put it there before starting
        // this screen.
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
