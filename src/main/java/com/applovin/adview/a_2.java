package com.applovin.adview;

import android.view.Window;

/** Edge-to-edge: the window draws behind the system bars. */
public class a_2 {
    public static void c(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
