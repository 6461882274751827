package com.igaworks.adpopcorn;

import android.content.Context;

/** Reads the SDK's stored flags. */
public class B {

    private static final B instance = new B();

    public static B a() {
        return instance;
    }

    public boolean a(Context context, String prefsName, String key, boolean defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
