package com.igaworks.adpopcorn.renewal;

/** Look of the offerwall screen, set by the app before it opens the offerwall. */
public class ApRewardStyle {
    /** On API 35 and up, draw behind the system bars and pad the content instead. */
    public static boolean enableEdgeToEdge = true;
    /** Light (white) system bar icons, for a dark offerwall; else dark icons. */
    public static boolean useSystemBarLightIcon = false;
}
