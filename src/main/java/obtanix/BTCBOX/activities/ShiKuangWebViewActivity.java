/*
 * Shows a page in an in-app WebView with JavaScript on, loading the url extra from the starting
 * intent.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

/**
 * 实况图表页：用WebView打开intent里的url。
 */
public class ShiKuangWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shikuang_webview);
        setBackVisible();
        setOption(10);
        WebView webView = (WebView) findViewById(R.id.shikuang_wb);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // getStringExtra returns null when the intent has no url extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
