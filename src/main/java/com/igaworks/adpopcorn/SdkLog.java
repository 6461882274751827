/*
 * Writes a message to the Android log under a tag, at the given priority.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

/** The SDK's log: level is an android.util.Log priority. */
public class SdkLog {

    public static void log(Context context, String tag, String message, int level) {
        Log.println(level, tag, message);
    }
}
