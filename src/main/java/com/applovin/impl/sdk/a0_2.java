package com.applovin.impl.sdk;

import android.view.WindowInsetsController;

/** Dark status bar icons, for a light status bar. */
public class a0_2 {
    public static void e(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
