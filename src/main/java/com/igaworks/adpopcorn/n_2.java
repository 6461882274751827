package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

/** The SDK's log: level is a android.util.Log priority (3 is DEBUG). */
public class n_2 {

    public static void a(Context context, String tag, String message, int level) {
        Log.println(level, tag, message);
    }
}
