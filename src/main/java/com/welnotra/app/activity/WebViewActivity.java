/*
 * Shows the service page in a WebView and acts as the hub that other screens drive: onCreate
 * registers this instance with ActivityManager, starts ForecdTerminationService, and loads
 * serverURI. Before that load, the session cookie saved in preferences is put back onto serverURI,
 * and each finished page saves it again, so the session survives restarts. The page reaches native
 * code through the object bound as "native", which starts VodActivity or InappActivity.
 * closeAllPopup, dismissVodAndGo, onLogin and reloadWebview all use webView, which is set only in
 * onCreate, so they must not be called before it.
 */
package com.welnotra.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotra.app.R;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.app.service.ForecdTerminationService;

/**
 * Main screen: the service page in a WebView. The page opens the VOD player and the purchase screen
 * through the "native" bridge; the other screens and the notification buttons reach this one
 * through ActivityManager.
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private String serverURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Registration comes first so that screens and notification buttons going through
        // ActivityManager find this instance as soon as it exists.
        ActivityManager.getInstance().setWebViewActivity(this);
        startService(new Intent(this, ForecdTerminationService.class));

        webView = findViewById(R.id.view_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // The server sees the custom agent plus the device's ANDROID_ID and model, for example
        // "<agent> deviceId_<id> Model_<model>".
        webSettings.setUserAgentString(Api.USER_AGENT_CUSTOM + " deviceId_" + BaseUtil.getSSAID(this) + " Model_" + Build.MODEL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The session cookie is kept for Api and the other screens' WebViews.
                String cookie = CookieManager.getInstance().getCookie(url);
                // getCookie gives null when the URL has no cookie; skipping the save then keeps
                // the last stored session instead of wiping it.
                if (cookie != null) {
                    BaseUtil.setPreference(WebViewActivity.this, "COOKIE", cookie);
                }
            }
        });
        // Only methods marked @JavascriptInterface are callable from the page, as
        // window.native.vodplayer(...) and window.native.presentWebView(...). WebView runs them on
        // its own thread, not the main thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void vodplayer(long vodId, String mediaType, String mediaUrl, String infoUrl) {
                BaseUtil.log(TAG, "vodplayer " + vodId + " : " + mediaType + " : " + mediaUrl + " : " + infoUrl);
                Intent vodIntent = new Intent(getApplicationContext(), VodActivity.class);
                vodIntent.putExtra("vodId", vodId);
                vodIntent.putExtra("mediaType", mediaType);
                vodIntent.putExtra("mediaUrl", mediaUrl);
                vodIntent.putExtra("infoUrl", infoUrl);
                startActivity(vodIntent);
            }

            @JavascriptInterface
            public void presentWebView(String toUrl) {
                // toUrl is forwarded untouched, so a path such as "/wallet/charge" reaches
                // InappActivity as given.
                Intent intent = new Intent(getApplicationContext(), InappActivity.class);
                intent.putExtra("url", toUrl);
                startActivity(intent);
            }
        }, "native");

        // getPreference returns "" when serverURI was never stored, so the cookie and the load
        // below then use an empty URL.
        serverURI = BaseUtil.getPreference(this, "serverURI");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The stored cookie is attached before loadUrl so the very first request already carries
        // the session; with nothing stored, the value set is "".
        cookieManager.setCookie(serverURI, BaseUtil.getPreference(this, "COOKIE"));
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl(serverURI);
    }

    @Override
    protected void onDestroy() {
        // A newer WebViewActivity may have registered itself meanwhile, so the slot is cleared
        // only while it still points here.
        if (ActivityManager.getInstance().getWebViewActivity() == this) {
            ActivityManager.getInstance().setWebViewActivity(null);
        }
        super.onDestroy();
    }

    public void closeAllPopup() {
        // This only works if the loaded page defines jQuery's $; every element with class
        // btn-popup-close gets a click.
        webView.loadUrl("javascript:$('.btn-popup-close').click();");
    }

    public void dismissVodAndGo(String url) {
        webView.loadUrl(url);
    }

    public void onLogin() {
        webView.loadUrl(serverURI);
    }

    public void reloadWebview() {
        webView.reload();
    }

    /**
     * Nothing is done with API results on this screen.
     */
    @Override
    public void apiCallBack(Bundle bundle) {
    }
}
