/*
 * Shows the basket web page inside a WebView, reached with an encrypted token built from stored
 * preferences. When the activity is created, getUrl puts three stored values into a JSON object
 * and AES-encrypts it. The result is URL-encoded, stripped of encoded line breaks, and joined with
 * the stored login ID as query parameters on Url.basketUrl. The header title is set and its info
 * icon hidden before init runs. init configures the WebView, handles back navigation, downloads
 * and links, then loads that URL, so the url field must be built before init is called. Exceptions
 * in both stages go to Crashlytics instead of propagating.
 */
package rs.webrest.com.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.net.URLEncoder;

import org.json.JSONObject;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

public class FragBasketWebView extends Fragment //WebView for the basket screen
{
    private WebView webView;
    private String url;
    private String TAG = "BASKET";
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views in this layout are later found through getActivity().findViewById, which only
        // works once this view is attached, so lookups wait for onActivityCreated.
        return inflater.inflate(R.layout.links_webview,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            text = "Basket ";

            String loginID = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

            // UTF-8 form encoding escapes characters such as '+', '/' and '=' and turns any
            // newline in the ciphertext into %0A. If getUrl failed, it returned an empty string,
            // and the request still goes out with an empty brokerToken.
            String encodedBrokerToken = URLEncoder.encode(getUrl(),"UTF-8");
            // strip encoded line breaks from the token
            String noncedBrokerToken = encodedBrokerToken.replace("%0A","");

            // Example result: basketUrl + "?brokerToken=<token>&clientCode=<loginID>".
            url = Url.basketUrl + "?brokerToken=" + noncedBrokerToken + "&clientCode=" + loginID;

            if (getActivity() == null){
                return;
            }

            TextView tvTitleMH = (TextView) getActivity().findViewById(R.id.tvTitleMH);
            tvTitleMH.setText(text);
            ((ImageView) getActivity().findViewById(R.id.ivInfoMH)).setVisibility(View.GONE);

            init();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * The PEM header, footer and newlines are removed so that only the key body goes into
     * publicKey4. On any exception the error is reported and an empty string is returned instead
     * of ciphertext.
     */
    private String getUrl() {
        JSONObject obj = new JSONObject();
        try {
            String publicKey =
                    StatMethod.getStrPref(getActivity(), StatVar.publicKey_pref, StatVar.publicKey_pref)
                            .replace("-----BEGIN PUBLIC KEY-----", "")
                            .replace("-----END PUBLIC KEY-----", "")
                            .replace("\n", "");
            String pubkey = StatMethod.getStrPref(getActivity(), StatVar.tomcatVersion, StatVar.tomcatVersion);
            obj.put("publicKey3", StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref));
            obj.put("publicKey4", publicKey);
            obj.put("tomcat", pubkey);

            String str = obj.toString();
            String encryptedData = StatMethod.encryptStringAES(str);
            return encryptedData;
        }
        catch (Exception e){
            StatMethod.sendCrashlytics(e);
            return "";
        }
    }

    private void init()
    {
        try
        {
            if(getActivity() == null){
                return;
            }

            // The WebView is looked up through the activity, so the fragment layout must already
            // be in the activity's view tree.
            webView = (WebView) getActivity().findViewById(R.id.linksWebViewLBW);

            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key-down half is handled, so one back press steps back at most one
                    // page. If there is no page history, false lets the activity handle the back
                    // key normally.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        WebView webView = (WebView) v;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }

                    return false;
                }
            });

            // Blanks the view before settings are applied and the basket URL is loaded.
            webView.loadUrl("about:blank");

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);

            webSettings.setDomStorageEnabled(true);

            // Pinch zoom works, but the on-screen zoom buttons stay hidden.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            // The page is laid out at its viewport width and zoomed out to fit the screen.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            // The WebView never fetches downloads itself. The URL goes to whichever app handles
            // ACTION_VIEW, and if none exists the exception is only logged.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String uRI, String arg1, String contentDisposition, String mimetype, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uRI));
                    Log.e(TAG, "Download URL================" + uRI);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient()
            {
                // Loading the URL here and returning true keeps every link click inside this
                // WebView rather than opening an external browser.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url){
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.loadUrl(url);

        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
}
