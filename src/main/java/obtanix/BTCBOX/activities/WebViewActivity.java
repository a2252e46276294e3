/*
 * In-app browser: start puts the address under the URL key and launches this screen. The screen
 * loads the address in a WebView with JavaScript on, keeps link navigation inside the view, and
 * replaces the bar title with each page's title as it arrives.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

/**
 * 网页显示：打开 url，页面内的链接也在本页打开，标题栏显示网页标题。
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Extra key shared by start and onCreate; launching through start keeps the key matched.
     */
    public static final String URL = "url";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setBackVisible();
        setOption(10);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Applies only to pages that declare no charset of their own.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called on every title change, so the bar shows the latest page's title, not the
                // first.
                setBarTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
