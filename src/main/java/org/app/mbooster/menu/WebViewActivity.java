package org.app.mbooster.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tlslaj.nativeweb.R;

/**
 * In-app browser for the "url" extra, titled with the "title" extra. The payment page is the other
 * screen, activities.WebViewActivity.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_web_view);

        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.app_title)).setText(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.mwva_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
