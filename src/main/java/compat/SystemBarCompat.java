package compat;

import android.view.Window;
import android.view.WindowInsetsController;

/** System bar helpers for API 30 and up. */
public class SystemBarCompat {

    /** Light (white) status bar icons. */
    public static void setLightSystemBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /** Content is laid out inside the system bars. */
    public static void fitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
