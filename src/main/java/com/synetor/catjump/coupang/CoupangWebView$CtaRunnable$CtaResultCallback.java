package com.synetor.catjump.coupang;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONTokener;

public final class CoupangWebView$CtaRunnable$CtaResultCallback implements ValueCallback {
    public final CoupangWebView$CtaRunnable outer;
    public final WebView view;
    
    public CoupangWebView$CtaRunnable$CtaResultCallback(CoupangWebView$CtaRunnable outer, WebView view) {
        super();
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void onReceiveValue(Object value) {
        // evaluateJavascript returns the result JSON-encoded. Only a result that decodes to a JSON
        // string is used; any other type or a malformed value keeps the "invalid-result|0|"
        // fallback.
        String raw = (String) value;
        CoupangWebView$CtaRunnable outer = this.outer;
        // The callback arrives after the script has run, so generation and view identity are
        // checked again. A JS result of "ok|1|" is sent as payload "ctaId|ok|1|".
        boolean main = outer.generation == CoupangWebView.generationCounter.get() && view == CoupangWebView.mainView;
        if (main) {
            StringBuilder payload = new StringBuilder();
            payload.append(outer.ctaId).append("|");
            String json = "invalid-result|" + 0 + "|";
            if (raw != null) {
                try {
                    Object decoded = new JSONTokener(raw).nextValue();
                    if (decoded instanceof String) {
                        json = (String) decoded;
                    }
                } catch (JSONException malformed) {
                    Log.w(CoupangWebView.TAG, "CTA result decode: " + malformed.getClass().getSimpleName());
                }
            }
            payload.append(json);
            CoupangWebView.sendToUnity(outer.gameObject, outer.token, "cta", payload.toString());
        } else {
            Log.i(CoupangWebView.TAG, "dropped CTA result for a superseded view");
        }
    }
}
