package com.igaworks.adpopcorn.renewal;

/** Offerwall settings, set by the app before it opens the offerwall. */
public class ApRewardConfig {
    /** 1: the app key, hash key and campaign filter come with the Intent that opens the offerwall. */
    public static int mediaMode = 0;
}
