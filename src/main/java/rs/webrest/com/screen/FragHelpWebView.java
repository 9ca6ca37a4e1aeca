/*
 * Loads the learn address into a WebView inside the host activity and sets up the activity's
 * shared header for it, as the other Main fragments do. The address goes through
 * FragLinksWebView.webAddress, so http links go through Url.local and other addresses load
 * unchanged. Back key presses on the web view step through its page history before the activity
 * handles them. Any exception during web view setup is reported with sendCrashlytics and leaves
 * the page unloaded.
 */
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

/**
 * The "Learn" page of FragMore: the broker's help pages (R.string.learnUrl) in a WebView inside
 * Main.
 */
public class FragHelpWebView extends Fragment {
    /**
     * Kept as a field so the key listener can ask it about history and step back.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.links_webview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity the header and the web view cannot be reached, so setup stops here.
        if (getActivity() == null) {
            return;
        }
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.learn));
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the fragment is detached or hidden are ignored.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });

        try {
            webView = (WebView) getActivity().findViewById(R.id.linksWebViewLBW);
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down counts, so one press moves back one page; with no history,
                    // returning false lets the back press reach the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                            && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            WebSettings webSettings = webView.getSettings();
            // Pages that rely on scripts or DOM local storage need both of these enabled.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    // Loading the link here and returning true keeps every followed link inside
                    // this view instead of handing it to another app.
                    view.loadUrl(link);
                    return true;
                }
            });
            webView.loadUrl(FragLinksWebView.webAddress(getString(R.string.learnUrl)));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }
}
