package com.applovin.impl.sdk;

import android.view.WindowInsetsController;

/** Dark navigation bar icons, for a light navigation bar. */
public class s_2 {
    public static void f(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
