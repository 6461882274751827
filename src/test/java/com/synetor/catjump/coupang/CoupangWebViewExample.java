package com.synetor.catjump.coupang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Part A example: does the engine's part (and the page's, where Robolectric's WebView does not)
 * and prints what the engine stand-in receives. System properties: html (a file), baseUrl,
 * ctaResult (what the page's script returns), click (an off-host link the user taps).
 */
@RunWith(RobolectricTestRunner.class)
public class CoupangWebViewExample {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        UnityPlayer.currentActivity = controller.get();
        String file = System.getProperty("html");
        String html = file != null ? new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                : "<html><body><a href='https://ad.example.org/item'>Buy</a></body></html>";
        String baseUrl = System.getProperty("baseUrl", "https://shop.example.com/");

        CoupangWebView.show("Bridge", "tok-1", html, baseUrl, 0f, 0.5f, 1f, 0.5f);
        WebView view = CoupangWebView.mainView;
        shadowOf(view).getWebViewClient().onPageFinished(view, baseUrl);
        CoupangWebView.reveal("tok-1");
        CoupangWebView.setFrame(0.1f, 0.6f, 0.8f, 0.4f);
        System.out.println("view: visible=" + (view.getVisibility() == View.VISIBLE) + " loaded="
                + shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        CoupangWebView.evaluate("Bridge", "tok-1", "cta-1", "document.title");
        shadowOf(view).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(org.json.JSONObject.quote(System.getProperty("ctaResult", "ok|1|")));
        String click = System.getProperty("click", "https://ad.example.org/item");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, CoupangWebViewTest.request(click, true, true));
        CoupangWebViewTest.keyListener(view).onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        CoupangWebView.hide();
        System.out.println("openExternal(" + click + ") = " + CoupangWebView.openExternal(click));
        CoupangWebView.dispose();
        System.out.println("disposed: mainView=" + CoupangWebView.mainView);
        shadowOf(view).getWebViewClient().onPageFinished(view, baseUrl);
        System.out.println("engine received " + UnityPlayer.messages.size() + " messages");
    }
}
