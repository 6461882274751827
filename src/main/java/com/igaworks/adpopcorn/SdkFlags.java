/*
 * Reads booleans from a named private SharedPreferences file through one shared instance.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

/** Reads the SDK's stored flags. */
public class SdkFlags {

    private static final SdkFlags instance = new SdkFlags();

    public static SdkFlags getInstance() {
        return instance;
    }

    public boolean getBoolean(Context context, String prefsName, String key, boolean defaultValue) {
        // Returns defaultValue when the file or the key is absent.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
