/*
 * Shows one HTML page in a WebView placed over the current Unity activity and reports what happens
 * to a Unity game object as "token|event|payload" messages. The static entry points may be called
 * from any thread. Each captures or bumps generationCounter and posts a runnable to the UI thread,
 * which compares the captured value with the counter so that work queued before a newer show or
 * dispose is skipped. show and dispose increment the counter, while setFrame, reveal, hide and
 * evaluate only read it. ShowRunnable sets mainView, currentToken and activeGeneration on the UI
 * thread, and destroyViews clears the view state; the WebView callbacks compare their view against
 * these fields to ignore events from replaced views.
 */
package com.synetor.catjump.coupang;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.concurrent.atomic.AtomicLong;

public final class CoupangWebView {

    static final String TAG = "CoupangWebView";
    /**
     * For example, show captures 4 and then a dispose call raises the counter to 5. When the
     * queued show runnable finally runs, it sees 4 != 5 and builds nothing.
     */
    public static final AtomicLong generationCounter = new AtomicLong();
    /**
     * The attached page view, or null. Each callback compares its own view with this reference so
     * that events from a replaced or destroyed view are dropped.
     */
    public static WebView mainView;
    public static WebView popupView;
    /**
     * Token of the show that built mainView; reveal and CTA requests must carry the same token to
     * act.
     */
    public static String currentToken;
    /**
     * Generation of the show that built mainView; dispose compares against it instead of against
     * the counter.
     */
    public static long activeGeneration;
    public static final class PopupChromeClient extends WebChromeClient {
        public final String token;
        public final String gameObject;

        public PopupChromeClient(String gameObject, String token) {
            super();
            this.gameObject = gameObject;
            this.token = token;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Only a non-dialog window opened by a user gesture in the current main view is
            // accepted. Returning false tells WebView that no window was created.
            boolean acceptedRequest = view == CoupangWebView.mainView && isUserGesture && !isDialog;
            if (acceptedRequest) {
                // Only one popup is kept; a previous popup is destroyed before it is replaced.
                if (CoupangWebView.popupView != null) {
                    CoupangWebView.popupView.destroy();
                }
                // The popup view is never added to a layout; it only receives the new window's
                // navigations, which its client turns into "click" events. Setting it on the
                // transport and sending resultMsg completes the page's window request.
                WebView popupView = new WebView(view.getContext());
                popupView.setWebViewClient(new PopupWebViewClient(this.gameObject, this.token));
                CoupangWebView.popupView = popupView;
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupView);
                resultMsg.sendToTarget();
            }
            return acceptedRequest;
        }

        public static final class PopupWebViewClient extends WebViewClient {
            public final String token;
            public final String gameObject;

            public PopupWebViewClient(String gameObject, String token) {
                super();
                this.gameObject = gameObject;
                this.token = token;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every popup navigation is cancelled by returning true; only those from the
                // current popup are reported.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The request overload owns handling on modern runtimes.
                    handled = false;
                } else {
                    // Below API 24, this overload does the same reporting and cancellation as the
                    // request overload.
                    if (view == CoupangWebView.popupView) {
                        CoupangWebView.sendToUnity(gameObject, token, "click", url);
                    }
                    handled = true;
                }
                return handled;
            }
        }
    }
    public static final class PageWebViewClient extends WebViewClient {
        /**
         * Host of the show's baseUrl. If baseUrl has no host, this is null and no navigation
         * counts as same-origin.
         */
        public final String pageHost;
        public final String token;
        public final String gameObject;

        public PageWebViewClient(String gameObject, String token, String pageHost) {
            super();
            this.gameObject = gameObject;
            this.token = token;
            this.pageHost = pageHost;
        }

        // Returns true to cancel the load: loads on the page's own host proceed,
        // off-host gesture clicks are sent to Unity and main-frame departures
        // without a gesture are blocked.
        public boolean handleNavigation(WebView view, String url, boolean mainFrame, boolean hasGesture) {
            // A view other than mainView gets false, so its load proceeds untouched. For example,
            // with pageHost "a" and a tap to host "b", "token|click|url" is sent and true cancels
            // the load.
            boolean acceptedRequest = view == CoupangWebView.mainView;
            if (acceptedRequest) {
                Uri parsed = Uri.parse(url);
                String host = parsed.getHost();
                // The comparison ignores case but is exact otherwise, so a subdomain counts as
                // another host.
                boolean sameOrigin = host != null && this.pageHost != null && host.equalsIgnoreCase(this.pageHost);
                if (sameOrigin) {
                    // Loads on the page's own host proceed.
                    acceptedRequest = false;
                } else if (hasGesture) {
                    // acceptedRequest stays true, so the tapped off-host link is reported and not
                    // loaded in the view.
                    CoupangWebView.sendToUnity(this.gameObject, this.token, "click", url);
                } else if (mainFrame) {
                    // Main-frame navigation to another host without a gesture is cancelled.
                    Log.i(CoupangWebView.TAG, "cancelled main-frame departure without gesture host=" + host);
                } else {
                    // Other off-host subframe loads without a gesture proceed.
                    acceptedRequest = false;
                }
            }
            return acceptedRequest;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures of the current view are reported, with the numeric WebView
            // error code as payload; subresource errors are ignored.
            if (view == CoupangWebView.mainView && request.isForMainFrame()) {
                String errorCode = String.valueOf(error.getErrorCode());
                CoupangWebView.sendToUnity(this.gameObject, this.token, "loadfailed", errorCode);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == CoupangWebView.mainView) {
                Log.i(CoupangWebView.TAG, "onPageFinished hardwareAccelerated=" + view.isHardwareAccelerated());
                // Sends "token|loaded|" with an empty payload, once for each page that finishes in
                // the main view, including same-host navigations.
                CoupangWebView.sendToUnity(this.gameObject, this.token, "loaded", "");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Below API 24 the String overload handles navigation.
            boolean acceptedRequest;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                acceptedRequest = false;
            } else {
                // The request supplies real main-frame and gesture flags, unlike the legacy String
                // overload.
                acceptedRequest = handleNavigation(view, request.getUrl().toString(), request.isForMainFrame(), request.hasGesture());
            }
            return acceptedRequest;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean acceptedRequest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                acceptedRequest = false;
            } else {
                // The legacy path has no request flags, so it assumes a main frame without a
                // gesture. Off-host navigations are then cancelled without a "click" event, and
                // same-host ones proceed.
                acceptedRequest = handleNavigation(view, url, true, false);
            }
            return acceptedRequest;
        }
    }
    public static final class ShowRunnable implements Runnable {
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

        public ShowRunnable(long generation, String baseUrl, Activity activity, String gameObject, String token, float leftFraction, float topFraction, float widthFraction, float heightFraction, String html) {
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
            // A newer show or dispose ran between posting and running, so building this view would
            // resurrect a superseded page.
            if (generation != currentGeneration) {
                Log.i(CoupangWebView.TAG, "show skipped: superseded before the UI thread ran it");
            } else {
                // Any previous page and popup are torn down before the new view replaces them.
                CoupangWebView.destroyViews();
                String pageHost = Uri.parse(baseUrl).getHost();
                WebView view = new WebView(activity);
                WebSettings settings = view.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                // Multiple-window support and automatic window opening let page script open
                // windows, which reach PopupChromeClient.onCreateWindow.
                settings.setSupportMultipleWindows(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setUseWideViewPort(false);
                settings.setLoadWithOverviewMode(false);
                settings.setMediaPlaybackRequiresUserGesture(true);
                view.setWebViewClient(new CoupangWebView.PageWebViewClient(gameObject, token, pageHost));
                view.setWebChromeClient(new CoupangWebView.PopupChromeClient(gameObject, token));
                view.setOnKeyListener(new BackKeyListener(this));
                // Stay hidden until reveal() is called for this token.
                view.setVisibility(View.INVISIBLE);
                ViewGroup parent = activity.findViewById(android.R.id.content);
                // Size and margins are fractions of the first content child, as worked out in
                // computeLayoutParams.
                FrameLayout.LayoutParams layoutParams = CoupangWebView.computeLayoutParams(parent, leftFraction, topFraction, widthFraction, heightFraction);
                parent.addView(view, layoutParams);
                // Publish the view identity before loading so every
                // subsequent callback can check that it belongs to this view.
                CoupangWebView.mainView = view;
                CoupangWebView.currentToken = token;
                CoupangWebView.activeGeneration = generation;
                // Loading with baseUrl as origin makes relative URLs resolve against it and makes
                // same-host checks compare with pageHost.
                view.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
            }
        }

        public static final class BackKeyListener implements View.OnKeyListener {
            public final ShowRunnable outer;

            public BackKeyListener(ShowRunnable outer) {
                super();
                this.outer = outer;
            }

            @Override
            public boolean onKey(View node, int keyCode, KeyEvent event) {
                boolean consumed;
                // Every back event, down and up, is consumed so the WebView never walks its own history.
                // Only the up event from the current main view is sent as "back".
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    consumed = false;
                } else {
                    // Presses from a replaced view or down events are still consumed, but they
                    // send nothing.
                    if (event.getAction() == KeyEvent.ACTION_UP && node == CoupangWebView.mainView) {
                        CoupangWebView.sendToUnity(this.outer.gameObject, this.outer.token, "back", "");
                    }
                    consumed = true;
                }
                return consumed;
            }
        }
    }

    public static final class CtaRunnable implements Runnable {
        public final long generation;
        public final String ctaId;
        public final String token;
        public final String script;
        public final Activity activity;
        public final String gameObject;

        public CtaRunnable(long generation, String token, String gameObject, String ctaId, Activity activity, String script) {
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
            // The result is stale if the generation changed, no view exists, or the token is null
            // or differs from the shown one. For example, ctaId "buy" gives payload
            // "buy|stale-view|0|".
            if (generation != currentGeneration || CoupangWebView.mainView == null || token == null || !token.equals(CoupangWebView.currentToken)) {
                CoupangWebView.sendToUnity(gameObject, token, "cta", ctaId + "|stale-view|0|");
            } else if (!activity.hasWindowFocus()) {
                CoupangWebView.sendToUnity(gameObject, token, "cta", ctaId + "|background|0|");
            } else {
                WebView view = CoupangWebView.mainView;

                // The callback keeps the exact view the script ran in, so its later identity check
                // can tell whether that view was replaced.
                view.evaluateJavascript(script, new CtaResultCallback(this, view));
            }
        }

        public static final class CtaResultCallback implements ValueCallback<String> {
            public final CtaRunnable outer;
            public final WebView view;

            public CtaResultCallback(CtaRunnable outer, WebView view) {
                super();
                this.outer = outer;
                this.view = view;
            }

            @Override
            public void onReceiveValue(String raw) {
                // evaluateJavascript returns the result JSON-encoded. Only a result that decodes to a JSON
                // string is used; any other type or a malformed value keeps the "invalid-result|0|"
                // fallback.
                // The callback arrives after the script has run, so generation and view identity are
                // checked again. A JS result of "ok|1|" is sent as payload "ctaId|ok|1|".
                boolean main = outer.generation == CoupangWebView.generationCounter.get() && view == CoupangWebView.mainView;
                if (main) {
                    StringBuilder payload = new StringBuilder();
                    payload.append(outer.ctaId).append("|");
                    String result = "invalid-result|0|";
                    if (raw != null) {
                        try {
                            Object decoded = new JSONTokener(raw).nextValue();
                            // A JS null arrives as "null", which decodes to JSONObject.NULL, not a
                            // String, so the fallback is sent; a number such as "42" falls back
                            // the same way.
                            if (decoded instanceof String) {
                                result = (String) decoded;
                            }
                        } catch (JSONException malformed) {
                            Log.w(CoupangWebView.TAG, "CTA result decode: " + malformed.getClass().getSimpleName());
                        }
                    }
                    payload.append(result);
                    CoupangWebView.sendToUnity(outer.gameObject, outer.token, "cta", payload.toString());
                } else {
                    Log.i(CoupangWebView.TAG, "dropped CTA result for a superseded view");
                }
            }
        }
    }

    /**
     * Nothing happens and the counter is not bumped when there is no current activity. The counter
     * is incremented on the caller's thread before posting, so runnables queued earlier are
     * already stale when this one runs.
     */
    public static void show(String gameObject, String token, String html, String baseUrl, float leftFraction, float topFraction, float widthFraction, float heightFraction) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            long generation = CoupangWebView.generationCounter.incrementAndGet();
            activity.runOnUiThread(new ShowRunnable(generation, baseUrl, activity, gameObject, token, leftFraction, topFraction, widthFraction, heightFraction, html));
        }
    }

    public static void setFrame(float leftFraction, float topFraction, float widthFraction, float heightFraction) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            // Captures the current generation, so the new frame is applied only if no show or
            // dispose happens before it runs; otherwise it is dropped silently.
            long generation = CoupangWebView.generationCounter.get();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    long currentGeneration = CoupangWebView.generationCounter.get();
                    if (generation == currentGeneration && CoupangWebView.mainView != null) {
                        ViewGroup parent = activity.findViewById(android.R.id.content);
                        FrameLayout.LayoutParams layoutParams = CoupangWebView.computeLayoutParams(parent, leftFraction, topFraction, widthFraction, heightFraction);
                        CoupangWebView.mainView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    public static void reveal(String token) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            long generation = CoupangWebView.generationCounter.get();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    long currentGeneration = CoupangWebView.generationCounter.get();
                    // Reveal needs both the same generation and the token of the shown page, so a
                    // reveal from an earlier show cannot make a newer page visible.
                    boolean current = generation == currentGeneration && CoupangWebView.mainView != null && token != null && token.equals(CoupangWebView.currentToken);
                    if (current) {
                        CoupangWebView.mainView.setVisibility(View.VISIBLE);
                    } else {
                        Log.i(CoupangWebView.TAG, "reveal skipped: view/token superseded before the UI thread ran it");
                    }
                }
            });
        }
    }

    public static void hide() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            long generation = CoupangWebView.generationCounter.get();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    long currentGeneration = CoupangWebView.generationCounter.get();
                    boolean unsuperseded = generation == currentGeneration;
                    if (unsuperseded && CoupangWebView.mainView != null) {
                        // GONE also removes the view from layout; it is not destroyed, and a later
                        // reveal with the current token shows it again.
                        CoupangWebView.mainView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public static void evaluate(String gameObject, String token, String ctaId, String script) {
        Activity activity = UnityPlayer.currentActivity;
        // A null ctaId or script drops the request with no event sent back. A null token still
        // reaches CtaRunnable, but its reply is discarded by sendToUnity.
        if (activity != null && ctaId != null && script != null) {
            long generation = CoupangWebView.generationCounter.get();
            activity.runOnUiThread(new CtaRunnable(generation, token, gameObject, ctaId, activity, script));
        }
    }

    /**
     * Runs on the calling thread. Returns true once startActivity returns, and false for a null
     * activity or url, a missing handler or any other runtime failure.
     */
    public static boolean openExternal(String url) {
        Activity activity = UnityPlayer.currentActivity;
        boolean opened = false;
        if (activity != null && url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException noBrowser) {
                Log.w(TAG, "openExternal: activity not found");
            } catch (RuntimeException malformedIntent) {
                Log.w(TAG, "openExternal: " + malformedIntent.getClass().getSimpleName());
            }
        }
        return opened;
    }

    public static void dispose() {
        // The counter is bumped before the activity check, so pending runnables are invalidated
        // even when no activity exists to post the teardown.
        long generation = CoupangWebView.generationCounter.incrementAndGet();
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // An older destroy request must not tear down a view that
                    // just belongs to a newer generation.
                    boolean superseded = CoupangWebView.mainView != null && CoupangWebView.activeGeneration > generation;
                    if (superseded) {
                        Log.i(CoupangWebView.TAG, "dispose skipped: a newer show owns the current view");
                    } else {
                        CoupangWebView.destroyViews();
                    }
                }
            });
        }
    }

    /**
     * Measures against the content frame's first child, or against the frame itself when it has no
     * children, and falls back to the parent's size while the reference is unmeasured. With a
     * 1080x1920 reference at (0,0) and fractions 0.1, 0.2, 0.8, 0.5, the result is 864x960 at
     * margins 108, 384. Width and height never drop below 1 px, and the reference's position is
     * added to the margins.
     */
    public static FrameLayout.LayoutParams computeLayoutParams(ViewGroup parent, float leftFraction, float topFraction, float widthFraction, float heightFraction) {
        int childCount = parent.getChildCount();
        View reference = childCount > 0 ? parent.getChildAt(0) : parent;
        int referenceWidth = reference.getWidth() > 0 ? reference.getWidth() : parent.getWidth();
        int referenceHeight = reference.getHeight() > 0 ? reference.getHeight() : parent.getHeight();
        int leftOffset = reference == parent ? 0 : reference.getLeft();
        int topOffset = reference == parent ? 0 : reference.getTop();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.max(1, Math.round(widthFraction * referenceWidth)), Math.max(1, Math.round(heightFraction * referenceHeight)));
        layoutParams.leftMargin = Math.round(leftFraction * referenceWidth) + leftOffset;
        layoutParams.topMargin = Math.round(topFraction * referenceHeight) + topOffset;
        return layoutParams;
    }

    public static void sendToUnity(String gameObject, String token, String event, String payload) {
        // Messages without a game object or token are dropped. The payload may itself contain
        // pipes, as in "t1|cta|buy|ok|1|", so the receiver should split on the first two
        // separators.
        if (gameObject != null && token != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(token).append("|").append(event).append("|").append(payload);
            // UnitySendMessage asks Unity to call OnNativeMessage on the named game object with
            // the joined string.
            UnityPlayer.UnitySendMessage(gameObject, "OnNativeMessage", sb.toString());
        }
    }

    public static void destroyViews() {
        if (popupView != null) {
            popupView.destroy();
            popupView = null;
        }
        currentToken = null;
        // The static reference is cleared before teardown, so callbacks fired while the view stops
        // fail their identity checks. The plain WebViewClient and null chrome client and key
        // listener keep further events away from Unity. The view is detached from its parent
        // before destroy; the popup is only destroyed because it was never attached.
        if (mainView != null) {
            WebView view = mainView;
            mainView = null;
            view.stopLoading();
            view.setWebViewClient(new WebViewClient());
            view.setWebChromeClient(null);
            view.setOnKeyListener(null);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.destroy();
        }
    }
}
