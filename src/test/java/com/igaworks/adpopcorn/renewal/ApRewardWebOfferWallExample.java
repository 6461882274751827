package com.igaworks.adpopcorn.renewal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

import com.igaworks.adpopcorn.OfferWallManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part B example: opens the offerwall with an Intent built from system properties (pageType,
 * pageParam, mediaMode, appKey, hashKey, filter as a comma list, lightIcons) and prints the page
 * URL, the system bars and what the manager received through resume, back, pause and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class ApRewardWebOfferWallExample {

    @Test
    public void run() {
        int pageType = Integer.parseInt(System.getProperty("pageType", "0"));
        String[] extras = {null, null, "offerwallOpenURL", "bridgePlacementId", null, "cKey"};
        Intent intent = ApRewardWebOfferWallActivityTest.intent(pageType, extras[pageType], System.getProperty("pageParam"))
                .putExtra("offerwallAppKey", System.getProperty("appKey"))
                .putExtra("offerwallHashKey", System.getProperty("hashKey"));
        if (System.getProperty("filter") != null) {
            intent.putStringArrayListExtra("offerwallFilterCampaignList", new ArrayList<>(Arrays.asList(System.getProperty("filter").split(","))));
        }
        ApRewardConfig.mediaMode = Integer.parseInt(System.getProperty("mediaMode", "1"));
        ApRewardStyle.useSystemBarLightIcon = Boolean.parseBoolean(System.getProperty("lightIcons", "false"));

        ActivityController<ApRewardWebOfferWallActivity> controller = ApRewardWebOfferWallActivityTest.open(intent);
        ApRewardWebOfferWallActivity activity = controller.get();
        OfferWallManager offerWall = OfferWallManager.getInstance((Context) activity);
        Window window = activity.getWindow();
        System.out.println("page url: " + shadowOf(ApRewardWebOfferWallActivityTest.webView(activity)).getLastLoadedUrl());
        System.out.println("system bars: decorFits=" + ReflectionHelpers.getField(window, "mDecorFitsSystemWindows")
                + " appearance=" + window.getInsetsController().getSystemBarsAppearance()
                + " windowFlags=0x" + Integer.toHexString(window.getAttributes().flags));
        System.out.println("after resume: manager activity=" + (offerWall.activity == activity) + " keys=" + offerWall.keys);
        activity.onBackPressed();
        System.out.println("after back: closed=" + offerWall.closed + " finishing=" + activity.isFinishing());
        controller.pause();
        System.out.println("after pause: paused=" + offerWall.paused);
        controller.stop().destroy();
        System.out.println("after destroy: manager activity=" + offerWall.activity + " handed cKey=" + offerWall.handedCKey);
    }
}
