package com.synetor.catjump.coupang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives CoupangWebView through its static methods as the engine does and plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public class CoupangWebViewTest {

    static final String GO = "Bridge";
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        CoupangWebView.destroyViews();
    }

    /** The engine calls from its own thread, so runnables are posted and run when the main looper idles. */
    static void fromEngine(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        t.join();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView show(String token) {
        CoupangWebView.show(GO, token, "<p>hi</p>", "https://shop.example.com/page", 0.1f, 0.2f, 0.8f, 0.5f);
        return CoupangWebView.mainView;
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    static WebResourceRequest request(String url, boolean mainFrame, boolean gesture) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getUrl": return Uri.parse(url);
                        case "isForMainFrame": return mainFrame;
                        case "hasGesture": return gesture;
                        default: return null;
                    }
                });
    }

    /** The view's key listener, which WebView's own key dispatch does not reach under Robolectric. */
    static View.OnKeyListener keyListener(WebView view) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
    }

    static void assertMessages(String... expected) {
        assertEquals(Arrays.asList(expected), UnityPlayer.messages);
    }

    @Test
    public void showLoadsHiddenViewAndReportsLoadedAndMainFrameErrors() {
        WebView view = show("t1");
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals("https://shop.example.com/page", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>hi</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        client(view).onPageFinished(view, "https://shop.example.com/page");
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "no host"; }
        };
        client(view).onReceivedError(view, request("https://cdn.example.com/a.png", false, false), error);
        client(view).onReceivedError(view, request("https://shop.example.com/page", true, false), error);
        assertMessages(GO + ".OnNativeMessage: t1|loaded|", GO + ".OnNativeMessage: t1|loadfailed|-2");
    }

    @Test
    public void setFrameRevealAndHideActOnTheCurrentView() {
        WebView view = show("t1");
        CoupangWebView.setFrame(0.5f, 0f, 0.25f, 0.25f);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        ViewGroup root = activity.findViewById(android.R.id.content);
        assertEquals(CoupangWebView.computeLayoutParams(root, 0.5f, 0f, 0.25f, 0.25f).width, lp.width);
        assertEquals(CoupangWebView.computeLayoutParams(root, 0.5f, 0f, 0.25f, 0.25f).leftMargin, lp.leftMargin);

        CoupangWebView.reveal("other");
        assertEquals(View.INVISIBLE, view.getVisibility());
        CoupangWebView.reveal("t1");
        assertEquals(View.VISIBLE, view.getVisibility());
        CoupangWebView.hide();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void evaluateRepliesWithDecodedResultOrReason() {
        WebView view = show("t1");
        CoupangWebView.evaluate(GO, "t1", "c1", "cta()");
        assertEquals("cta()", shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok|1|\"");
        CoupangWebView.evaluate(GO, "t1", "c2", "cta()");
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        CoupangWebView.evaluate(GO, "t1", "c3", "cta()");
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("{bad");
        CoupangWebView.evaluate(GO, "old", "c4", "cta()");
        CoupangWebView.evaluate(GO, "t1", null, "cta()");
        controller.windowFocusChanged(false);
        CoupangWebView.evaluate(GO, "t1", "c5", "cta()");
        assertMessages(GO + ".OnNativeMessage: t1|cta|c1|ok|1|",
                GO + ".OnNativeMessage: t1|cta|c2|invalid-result|0|",
                GO + ".OnNativeMessage: t1|cta|c3|invalid-result|0|",
                GO + ".OnNativeMessage: old|cta|c4|stale-view|0|",
                GO + ".OnNativeMessage: t1|cta|c5|background|0|");
    }

    @Test
    public void navigationKeepsSameHostAndForwardsGestureClicks() {
        WebView view = show("t1");
        WebViewClient client = client(view);
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://SHOP.example.com/next", true, true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://ad.example.org/x", true, true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://ad.example.org/auto", true, false)));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://ad.example.org/frame", false, false)));
        assertFalse(client.shouldOverrideUrlLoading(new WebView(activity), request("https://ad.example.org/y", true, true)));
        assertMessages(GO + ".OnNativeMessage: t1|click|https://ad.example.org/x");
    }

    @Test
    public void popupOnlyForGestureAndItsNavigationsBecomeClicks() {
        WebView view = show("t1");
        CoupangWebView.PopupChromeClient chrome = (CoupangWebView.PopupChromeClient) shadowOf(view).getWebChromeClient();
        Handler handler = new Handler(Looper.getMainLooper());
        assertFalse(chrome.onCreateWindow(view, false, false, Message.obtain(handler)));
        assertFalse(chrome.onCreateWindow(view, true, true, Message.obtain(handler)));
        assertNull(CoupangWebView.popupView);

        Message msg = Message.obtain(handler);
        WebView.WebViewTransport transport = view.new WebViewTransport();
        msg.obj = transport;
        assertTrue(chrome.onCreateWindow(view, false, true, msg));
        WebView popup = transport.getWebView();
        assertSame(CoupangWebView.popupView, popup);
        assertTrue(client(popup).shouldOverrideUrlLoading(popup, request("https://ad.example.org/p", true, false)));
        assertMessages(GO + ".OnNativeMessage: t1|click|https://ad.example.org/p");
    }

    @Test
    public void backKeyIsConsumedAndSentOnRelease() {
        WebView view = show("t1");
        View.OnKeyListener keys = keyListener(view);
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        assertMessages(GO + ".OnNativeMessage: t1|back|");
    }

    @Test
    public void openExternalStartsBrowsableViewOrFails() {
        assertTrue(CoupangWebView.openExternal("https://ad.example.org/x"));
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://ad.example.org/x"), started.getData());
        assertTrue(started.hasCategory(android.content.Intent.CATEGORY_BROWSABLE));
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(CoupangWebView.openExternal("https://ad.example.org/x"));
        assertFalse(CoupangWebView.openExternal(null));
    }

    @Test
    public void disposeTearsDownButAnOlderDisposeSparesANewerView() throws Exception {
        WebView first = show("t1");
        CoupangWebView.dispose();
        assertNull(CoupangWebView.mainView);
        assertNull(first.getParent());
        client(first).onPageFinished(first, "https://shop.example.com/page");
        assertEquals(Collections.emptyList(), UnityPlayer.messages);

        fromEngine(CoupangWebView::dispose);
        WebView second = show("t2");
        idle();
        assertSame(second, CoupangWebView.mainView);
        assertEquals("t2", CoupangWebView.currentToken);
    }

    @Test
    public void supersededCallsFromTheEngineAreDropped() throws Exception {
        fromEngine(() -> show("t1"));
        fromEngine(() -> CoupangWebView.reveal("t1"));
        fromEngine(() -> CoupangWebView.evaluate(GO, "t1", "c1", "x()"));
        fromEngine(() -> show("t2"));
        idle();
        WebView view = CoupangWebView.mainView;
        assertNotNull(view);
        assertEquals("t2", CoupangWebView.currentToken);
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertMessages(GO + ".OnNativeMessage: t1|cta|c1|stale-view|0|");

        CoupangWebView.evaluate(GO, "t2", "c2", "x()");
        android.webkit.ValueCallback<String> late = shadowOf(view).getLastEvaluatedJavascriptCallback();
        show("t3");
        late.onReceiveValue("\"late\"");
        assertMessages(GO + ".OnNativeMessage: t1|cta|c1|stale-view|0|");
    }

    @Test
    public void layoutFallsBackToTheRootSizeAndClampsToOnePixel() {
        FrameLayout root = new FrameLayout(activity);
        root.layout(0, 0, 1000, 2000);
        FrameLayout.LayoutParams lp = CoupangWebView.computeLayoutParams(root, 0.1f, 0.2f, 0.8f, 0.5f);
        assertEquals(800, lp.width);
        assertEquals(1000, lp.height);
        assertEquals(100, lp.leftMargin);
        assertEquals(400, lp.topMargin);

        View child = new View(activity);
        root.addView(child);
        child.layout(50, 60, 50, 60);
        lp = CoupangWebView.computeLayoutParams(root, 0.1f, 0.2f, 0f, 0.5f);
        assertEquals(1, lp.width);
        assertEquals(150, lp.leftMargin);
        assertEquals(460, lp.topMargin);

        child.layout(10, 20, 210, 420);
        lp = CoupangWebView.computeLayoutParams(root, 0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(100, lp.width);
        assertEquals(110, lp.leftMargin);
    }

    @Test
    public void noMessageForANullToken() {
        WebView view = show(null);
        client(view).onPageFinished(view, "https://shop.example.com/page");
        CoupangWebView.reveal(null);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
    }
}
