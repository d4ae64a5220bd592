package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.BaseActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * A web page in a WebView: the address in extra key_webview_url, the title in key_webview_title.
 * The session cookie that log-in handed to the WebView cookie manager goes with it.
 */
public class WebviewActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String title = getIntent().getStringExtra("key_webview_title");
        if (title != null) {
            setTitleText(title);
        }
        setLeftClickListener(0, v -> finish());

        CookieManager.getInstance().setAcceptCookie(true);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("key_webview_url"));
    }

}
