package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.Url;

/**
 * Shows one web page inside Main. Callers pass the address under "url" and the header title
 * under "text" (FragMore, FragLinks, FragSettings). Web addresses are loaded through Url.local,
 * so they reach the server of the one server setting with their path kept.
 */
public class FragLinksWebView extends Fragment {
    private WebView webView;
    private String url = "";
    private String text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.links_webview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url", "");
            text = args.getString("text", "");
        }

        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(text);
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });

        init();
    }

    private void init() {
        try {
            webView = (WebView) getActivity().findViewById(R.id.linksWebViewLBW);

            // Back steps through the page history first.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                            && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            // Links open in this view rather than in a browser.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    view.loadUrl(link);
                    return true;
                }
            });

            webView.loadUrl(webAddress(url));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * http(s) addresses go to the configured server with their path and query; others (such as a
     * market: link) are loaded as given.
     */
    static String webAddress(String address) {
        if (address != null && address.toLowerCase().startsWith("http")) {
            return Url.local(address);
        }
        return address;
    }
}
