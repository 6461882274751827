package com.applovin.impl.sdk;

import android.view.WindowInsetsController;

/** Light (white) navigation bar icons. */
public class y {
    public static void c(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
