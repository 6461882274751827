package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall manager, one instance for the process. It keeps the offerwall activity that is
 * open, the keys it is given (app key, hash key) and the state that the activity reports.
 */
public class I {

    private static I instance;

    /** Keys given through d(key, value), read by the offerwall layout. */
    public final Map<String, String> keys = new HashMap<>();
    /** The offerwall activity while it is open, else null. */
    public Activity activity;
    public boolean paused;
    /** Set when the user closed the offerwall (back), with the message that came with it. */
    public boolean closed;
    public String closeMessage;
    /** The cKey handed over when a cKey page (type 5) was torn down. */
    public String handedCKey;

    public static synchronized I a(Context context) {
        if (instance == null) {
            instance = new I();
        }
        return instance;
    }

    /** The offerwall activity opened. */
    public void a(Activity activity) {
        this.activity = activity;
        this.paused = false;
        this.closed = false;
        this.closeMessage = null;
    }

    /** Is the offerwall shown in portrait? */
    public boolean b(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void d(String key, String value) {
        keys.put(key, value);
    }

    /** The user closed the offerwall. */
    public void d(String message) {
        closed = true;
        closeMessage = message;
    }

    /** Sets whether the offerwall is open; false releases its activity. */
    public void c(boolean open) {
        if (!open) {
            activity = null;
        }
    }

    public void a(String cKey) {
        handedCKey = cKey;
    }

    /** The offerwall activity paused. */
    public void b() {
        paused = true;
    }
}
