/*
 * Shows one page in a WebView. The URL comes from the url extra, JavaScript is on, and file access
 * is allowed only when is_local is true.
 */
package net.dralatix.reader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.dralatix.reader.R;

/**
 * 网页页面：打开 URL；IS_LOCAL 为 true 时是 assets 里的本地页。
 */
public class SideWebViewActivity extends AppCompatActivity {
    public static final String URL = "url";
    public static final String IS_LOCAL = "is_local";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing is_local extra counts as false.
        webView.getSettings().setAllowFileAccess(getIntent().getBooleanExtra(IS_LOCAL, false));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
