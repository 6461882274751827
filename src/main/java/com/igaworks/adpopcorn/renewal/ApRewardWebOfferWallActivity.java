/*
 * Hosts a web offer wall as a full-screen activity. On a fresh start, onCreate reads a page type
 * and, for types 2, 3 and 5, one matching string extra. It then registers the activity with the
 * OfferWallManager singleton, styles the window's system bars, and sets a configured
 * ApRewardWebOfferWallLayout as the content. Recreation is tracked by an "app_restart" flag that
 * onSaveInstanceState writes: a restored instance skips manager setup and finishes on its first
 * resume. Back presses go to the layout first, and onDestroy tells the manager the wall is closed.
 */
package com.igaworks.adpopcorn.renewal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import compat.SystemBarCompat;

import com.igaworks.adpopcorn.OfferWallManager;
import com.igaworks.adpopcorn.SdkFlags;
import com.igaworks.adpopcorn.SdkLog;
import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout;

import java.util.ArrayList;

public class ApRewardWebOfferWallActivity extends Activity {

    private final String logTag = "ApRewardWebOfferWallActivity";
    private ApRewardWebOfferWallLayout offerWallLayout;
    private OfferWallManager offerWall;
    /**
     * True when this instance was rebuilt from a saved bundle. It decides whether onCreate sets up
     * the manager, whether onDestroy calls setOpen(false), and whether onResume finishes at once.
     */
    private boolean restarted = false;
    private Context context;
    /**
     * Chooses which intent extra fills pageParam: 2 reads "offerwallOpenURL", 3 reads
     * "bridgePlacementId" and 5 reads "cKey". Any other type keeps the empty string, and both
     * values go to initOfferwallLayout.
     */
    private int pageType = 0;
    private String pageParam = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.restarted = false;
        this.context = this;
        this.pageParam = "";
        try {
            Intent intent = getIntent();

            if (savedInstanceState != null) {
                // onSaveInstanceState only ever writes true under this key, so any restored bundle
                // marks the instance as restarted.
                this.restarted = savedInstanceState.getBoolean("app_restart", false);
                SdkLog.log(this.context, logTag, "savedInstanceState >> app_restart : " + this.restarted, Log.DEBUG);
            }

            // Stays false for a restored instance, so the layout is then told the wall is not in
            // portrait.
            boolean isPortraitMode = false;
            if (!this.restarted) {
                this.pageType = intent.getIntExtra("offerwallWebPageType", 0);
                if (this.pageType == 2) {
                    // getStringExtra returns null when the extra is absent, so pageParam may
                    // become null here; onDestroy checks for null before handing a type 5 key
                    // back.
                    this.pageParam = intent.getStringExtra("offerwallOpenURL");
                } else if (this.pageType == 3) {
                    this.pageParam = intent.getStringExtra("bridgePlacementId");
                } else if (this.pageType == 5) {
                    this.pageParam = intent.getStringExtra("cKey");
                }

                getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                this.offerWall = OfferWallManager.getInstance(this.context);
                // Registers this activity with the shared manager; onClosed, onPaused and
                // setOpen(false) in the later callbacks are the matching calls.
                this.offerWall.onOpened(this);

                isPortraitMode = this.offerWall.isPortrait(this);
            }

            Window window = getWindow();
            // There are three window setups. On API 35+ with enableEdgeToEdge, content draws
            // behind transparent bars and is padded by insets. On API 35+ without it,
            // SystemBarCompat fits the window to the system bars. Below API 35, the window gets a
            // white status bar with dark icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (window != null && ApRewardStyle.enableEdgeToEdge) {
                    window.setDecorFitsSystemWindows(false);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                    try {
                        WindowInsetsController insetsController = getWindow().getInsetsController();
                        if (insetsController != null) {
                            // With light icons, the helper sets the bars and the call below passes
                            // value 0 with the light-navigation mask, which clears that bit.
                            // Otherwise both light-appearance bits are set, giving dark icons on
                            // both bars.
                            if (ApRewardStyle.useSystemBarLightIcon) {
                                SystemBarCompat.setLightSystemBars(insetsController);
                                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                            } else {
                                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    // Because the decor no longer fits system windows, it pads itself instead. For
                    // example, a status-bar top of 80 px and a navigation-bar bottom of 48 px give
                    // padding (0, 80, 0, 48); side insets are not applied.
                    window.getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
                        android.graphics.Insets statusBarInsets = insets.getInsets(android.view.WindowInsets.Type.statusBars());
                        android.graphics.Insets navigationBarInsets = insets.getInsets(android.view.WindowInsets.Type.navigationBars());
                        view.setPadding(0, statusBarInsets.top, 0, navigationBarInsets.bottom);
                        return insets;
                    });
                } else if (window != null) {
                    SystemBarCompat.fitSystemWindows(window);
                }
            } else if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // The flag is read from stored SDK flags and defaults to false, so the wall shows over
            // the lock screen only when it is enabled.
            if (SdkFlags.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            this.offerWallLayout = new ApRewardWebOfferWallLayout(ApRewardWebOfferWallActivity.this);
            this.offerWallLayout.setApOfferWallOrientation(isPortraitMode);
            this.offerWallLayout.setOfferwallActivity(this, ApRewardWebOfferWallActivity.this);
            this.offerWallLayout.initOfferwallLayout(this.pageType, this.pageParam);

            // Media mode 1 also takes the app key and hash key from the intent into the manager
            // and passes a campaign filter list to the layout.
            if (ApRewardConfig.mediaMode == 1) {
                ArrayList<String> filterCampaignKeyList = intent.getStringArrayListExtra("offerwallFilterCampaignList");
                String appKey = intent.getStringExtra("offerwallAppKey");
                String hashKey = intent.getStringExtra("offerwallHashKey");
                this.offerWall.putKey("adpopcorn_app_key", appKey);
                this.offerWall.putKey("adpopcorn_hash_key", hashKey);
                this.offerWallLayout.setFilterCampaignKeyList(filterCampaignKeyList);
            }

            this.setContentView(this.offerWallLayout);

        } catch (Exception e) {
            // Any exception during setup is only logged at debug level, and the content view is
            // then not set.
            SdkLog.log(this.context, logTag, "onCreate Exception", Log.DEBUG);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The activity closes only when the layout's onBackPressed returns true; otherwise the
            // layout has consumed the press. Passing 0, 0 removes the exit animation.
            if (this.offerWallLayout != null && this.offerWallLayout.onBackPressed()) {
                super.onBackPressed();
                if (this.offerWall != null) this.offerWall.onClosed(null);

                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // offerWall.setOpen(false) runs only for an instance that was not restored.
            if (!restarted) {
                if (this.offerWall != null) this.offerWall.setOpen(false);
            }
            // The key read from "cKey" is handed back whenever a type 5 activity is destroyed,
            // restored or not.
            if (this.pageType == 5) {
                if (this.offerWall != null && this.pageParam != null) {
                    this.offerWall.handOverCKey(this.pageParam);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            offerWall.onPaused();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // finish() does not return early, so the layout's onResume below still runs on this
            // pass.
            if (this.restarted) this.finish();

            if (this.offerWallLayout != null) this.offerWallLayout.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Every save writes true, so any instance built from this bundle takes the restarted
            // path.
            outState.putBoolean("app_restart", true);
        } catch (Exception e) {
        }
    }
}
