package com.synetor.catjump.coupang;

import android.app.Activity;
import android.webkit.WebView;

public final class CoupangWebView$CtaRunnable implements Runnable {
    public final long generation;
    public final String ctaId;
    public final String token;
    public final String script;
    public final Activity activity;
    public final String gameObject;
    
    public CoupangWebView$CtaRunnable(long generation, String token, String gameObject, String ctaId, Activity activity, String script) {
        super();
        this.generation = generation;
        this.token = token;
        this.gameObject = gameObject;
        this.ctaId = ctaId;
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void run() {
        long currentGeneration = CoupangWebView.generationCounter.get();
        // Every path replies to Unity with "cta" and a payload of the form "ctaId|status|0|". Here
        // the reason is a newer generation, no view, or a token that does not match.
        if (generation != currentGeneration || CoupangWebView.mainView == null || token == null || !token.equals(CoupangWebView.currentToken)) {
            CoupangWebView.sendToUnity(gameObject, token, "cta", ctaId + "|stale-view|" + 0 + "|");
        } else if (!activity.hasWindowFocus()) {
            CoupangWebView.sendToUnity(gameObject, token, "cta", ctaId + "|" + "background|" + 0 + "|");
        } else {
            WebView view = CoupangWebView.mainView;

            // The result is handled in CtaResultCallback, which re-checks the generation and view.
            view.evaluateJavascript(script, new CoupangWebView$CtaRunnable$CtaResultCallback(this, view));
        }
    }
}
