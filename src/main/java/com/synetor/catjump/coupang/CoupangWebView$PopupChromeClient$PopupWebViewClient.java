package com.synetor.catjump.coupang;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class CoupangWebView$PopupChromeClient$PopupWebViewClient extends WebViewClient {
    public final String token;
    public final String gameObject;
    
    public CoupangWebView$PopupChromeClient$PopupWebViewClient(String gameObject, String token) {
        super();
        this.gameObject = gameObject;
        this.token = token;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every popup navigation is cancelled, so the popup never loads a page itself. Only the
        // current popupView forwards the URL to Unity as "click".
        if (view == CoupangWebView.popupView) {
            String url = request.getUrl().toString();
            CoupangWebView.sendToUnity(gameObject, token, "click", url);
        }
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled;
        // On API 24 and up the request overload handles the navigation, so this one lets it
        // through untouched.
        if (Build.VERSION.SDK_INT >= 24) {
            // The request overload owns handling on modern runtimes.
            handled = false;
        } else {
            if (view == CoupangWebView.popupView) {
                CoupangWebView.sendToUnity(gameObject, token, "click", url);
            }
            handled = true;
        }
        return handled;
    }
}
