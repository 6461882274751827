/*
 * Fills its frame with one WebView that shows the offerwall page. The activity first sets the
 * orientation flag, then calls initOfferwallLayout with the page type and parameter, and then
 * setFilterCampaignKeyList. The page address is built from these values and from the keys in
 * OfferWallManager, but only when onResume first runs. Back presses step through the page history
 * before the activity is allowed to close.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.igaworks.adpopcorn.OfferWallManager;
import com.igaworks.adpopcorn.R;

import java.util.ArrayList;

/**
 * The offerwall screen: one WebView showing the offerwall page of the page type. The page is
 * loaded on the first onResume, once the activity has handed over the keys and the filter.
 */
public class ApRewardWebOfferWallLayout extends FrameLayout {

    private final WebView webView;
    private boolean portrait = true;
    private int pageType;
    private String pageParam;
    private ArrayList<String> filterCampaignKeyList;
    /**
     * False until the first onResume after initOfferwallLayout, so the page is not reloaded on
     * every resume.
     */
    private boolean loaded;

    public ApRewardWebOfferWallLayout(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links that the page follows load inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setApOfferWallOrientation(boolean portrait) {
        // Must be set before setOfferwallActivity, which reads it; it is portrait unless set
        // otherwise.
        this.portrait = portrait;
    }

    /** Keeps the offerwall in the orientation it opened in: a recreated offerwall activity closes. */
    public void setOfferwallActivity(Activity activity, Activity hostActivity) {
        // Locks the activity to the flag from setApOfferWallOrientation: true gives portrait and
        // false gives landscape.
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Page types: 0 the default list, 2 the URL in pageParam, 3 a bridge placement id, 5 a cKey. */
    public void initOfferwallLayout(int pageType, String pageParam) {
        this.pageType = pageType;
        this.pageParam = pageParam;
        // Clearing loaded makes the next onResume load the page for the new type.
        this.loaded = false;
    }

    public void setFilterCampaignKeyList(ArrayList<String> filterCampaignKeyList) {
        this.filterCampaignKeyList = filterCampaignKeyList;
    }

    /** The URL of the page of this layout's page type; parameters without a value are left out. */
    private String pageUrl() {
        // Type 2 loads pageParam exactly as given, with no keys or filter added.
        if (pageType == 2) {
            return pageParam;
        }
        OfferWallManager offerWall = OfferWallManager.getInstance(getContext());
        // A flat array of name and value pairs with the names at even indexes; a value is null
        // where it does not apply to the page type, for example ckey for any type other than 5.
        String[] params = {
                "page_type", String.valueOf(pageType),
                "app_key", offerWall.keys.get("adpopcorn_app_key"),
                "hash_key", offerWall.keys.get("adpopcorn_hash_key"),
                "bridge_placement_id", pageType == 3 ? pageParam : null,
                "ckey", pageType == 5 ? pageParam : null,
                "filter_campaign_keys", filterCampaignKeyList == null ? null : TextUtils.join(",", filterCampaignKeyList)};
        Uri.Builder url = Uri.parse(getContext().getString(R.string.adpopcorn_offerwall_url)).buildUpon();
        // Steps over the pairs two at a time, and a null or empty value drops its name. With no
        // filter list or an empty one, filter_campaign_keys is left out. For example, type 3 with
        // param p1, both keys set and filter [a, b] gives page_type, app_key, hash_key,
        // bridge_placement_id and filter_campaign_keys, with ckey omitted.
        for (int i = 0; i < params.length; i += 2) {
            if (!TextUtils.isEmpty(params[i + 1])) {
                // appendQueryParameter percent-encodes each value, so the commas from the join
                // reach the page encoded.
                url.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return url.build().toString();
    }

    /** Goes back in the page's history while it has one; returns whether the activity may close. */
    public boolean onBackPressed() {
        // Returns false, keeping the activity open, while the WebView still has a previous page to
        // show; returns true once the history is at its start.
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    public void onResume() {
        // The WebView is resumed on every call, but the page loads only once per
        // initOfferwallLayout.
        webView.onResume();
        if (!loaded) {
            loaded = true;
            webView.loadUrl(pageUrl());
        }
    }
}
