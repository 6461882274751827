package com.synetor.catjump.coupang;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class CoupangWebView$ShowRunnable implements Runnable {
    public final long generation;
    public final String baseUrl;
    public final Activity activity;
    public final String gameObject;
    public final String token;
    public final float leftFraction;
    public final float topFraction;
    public final float widthFraction;
    public final float heightFraction;
    public final String html;
    
    public CoupangWebView$ShowRunnable(long generation, String baseUrl, Activity activity, String gameObject, String token, float leftFraction, float topFraction, float widthFraction, float heightFraction, String html) {
        super();
        this.generation = generation;
        this.baseUrl = baseUrl;
        this.activity = activity;
        this.gameObject = gameObject;
        this.token = token;
        this.leftFraction = leftFraction;
        this.topFraction = topFraction;
        this.widthFraction = widthFraction;
        this.heightFraction = heightFraction;
        this.html = html;
    }

    @Override
    public void run() {
        long currentGeneration = CoupangWebView.generationCounter.get();
        // A later show or dispose has already taken the counter, so this show must not build a
        // view.
        if (generation != currentGeneration) {
            Log.i(CoupangWebView.TAG, "show skipped: superseded before the UI thread ran it");
        } else {
            // The previous view and popup are torn down first, so at most one mainView exists.
            CoupangWebView.destroyViews();
            // pageHost is the same-origin reference for handleNavigation. A baseUrl without a host
            // makes every load count as off-origin.
            String pageHost = Uri.parse(baseUrl).getHost();
            WebView view = new WebView(activity);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // These two settings route window.open into PopupChromeClient.onCreateWindow, which
            // still requires a user gesture.
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
            settings.setMediaPlaybackRequiresUserGesture(true);
            view.setWebViewClient(new CoupangWebView.PageWebViewClient(gameObject, token, pageHost));
            view.setWebChromeClient(new CoupangWebView.PopupChromeClient(gameObject, token));
            view.setOnKeyListener(new CoupangWebView$ShowRunnable$BackKeyListener(this));
            // Stay hidden until reveal() is called for this token.
            view.setVisibility(View.INVISIBLE);
            ViewGroup parent = activity.findViewById(android.R.id.content);
            // addView appends, so the parent's first child stays the size reference rather than
            // this view.
            FrameLayout.LayoutParams layoutParams = CoupangWebView.computeLayoutParams(parent, leftFraction, topFraction, widthFraction, heightFraction);
            parent.addView(view, layoutParams);
            // Publish the view identity before loading so every
            // subsequent callback can check that it belongs to this view.
            CoupangWebView.mainView = view;
            CoupangWebView.currentToken = token;
            CoupangWebView.activeGeneration = generation;
            // baseUrl sets the document's origin and the base for relative URLs.
            view.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        }
    }
}
