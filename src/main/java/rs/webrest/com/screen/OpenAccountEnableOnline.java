package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.webrest.com.global.StatMethod;

/**
 * Web page opened from the login screen: "OPEN AN ACCOUNT" and "ENABLE ONLINE". The caller puts
 * the header title under the extra "text" and the address under "url"; the page is loaded from
 * the configured server with the address's path (FragLinksWebView.webAddress).
 */
public class OpenAccountEnableOnline extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_account);
        init();
    }

    private void init() {
        String text = getIntent().getStringExtra("text");
        String url = getIntent().getStringExtra("url");

        ((TextView) findViewById(R.id.tvTitleOA)).setText(text == null ? "" : text);

        findViewById(R.id.ivBackOA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ProgressBar progress = (ProgressBar) findViewById(R.id.pbOA);
        webView = (WebView) findViewById(R.id.wvOA);

        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    view.loadUrl(link);
                    return true;
                }
            });
            // The bar shows the load progress and goes away when the page is complete.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progress.setProgress(newProgress);
                    progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });

            if (url != null && !url.equals("")) {
                webView.loadUrl(FragLinksWebView.webAddress(url));
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the page history before it leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
