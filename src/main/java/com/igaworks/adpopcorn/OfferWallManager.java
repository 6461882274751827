/*
 * Holds the process-wide offerwall state in one instance that is made on first use: the open
 * activity, string keys, and flags that the activity sets as it pauses or is closed.
 * ApRewardWebOfferWallLayout reads the app key and hash key from keys when it builds its page
 * address. onOpened clears the pause and close flags, so each opening starts fresh, while keys and
 * handedCKey carry over from one opening to the next.
 */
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
public class OfferWallManager {

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static OfferWallManager instance;

    /** Keys given through putKey(key, value), read by the offerwall layout. */
    public final Map<String, String> keys = new HashMap<>();
    /** The offerwall activity while it is open, else null. */
    public Activity activity;
    public boolean paused;
    /** Set when the user closed the offerwall (back), with the message that came with it. */
    public boolean closed;
    public String closeMessage;
    /** The cKey handed over when a cKey page (type 5) was torn down. */
    public String handedCKey;

    /**
     * Synchronized, so two threads calling it for the first time at once still share one instance.
     */
    public static synchronized OfferWallManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfferWallManager();
        }
        return instance;
    }

    /** The offerwall activity opened. */
    public void onOpened(Activity activity) {
        // Clears pause and close state left from an earlier opening; keys and handedCKey stay as
        // they were.
        this.activity = activity;
        this.paused = false;
        this.closed = false;
        this.closeMessage = null;
    }

    /** Is the offerwall shown in portrait? */
    public boolean isPortrait(Activity activity) {
        // Any orientation other than landscape counts as portrait, including an undefined one.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void putKey(String key, String value) {
        // A second put with the same key replaces the first value; the layout reads
        // adpopcorn_app_key and adpopcorn_hash_key from here.
        keys.put(key, value);
    }

    /** The user closed the offerwall. */
    public void onClosed(String message) {
        closed = true;
        closeMessage = message;
    }

    /** Sets whether the offerwall is open; false releases its activity. */
    public void setOpen(boolean open) {
        // Only closing has an effect: it drops the reference to the activity, while opening leaves
        // activity as onOpened set it.
        if (!open) {
            activity = null;
        }
    }

    public void handOverCKey(String cKey) {
        // Only the latest handed-over cKey is kept, and nothing here clears it.
        handedCKey = cKey;
    }

    /** The offerwall activity paused. */
    public void onPaused() {
        // Stays true until the next onOpened, because nothing here sets it back on resume.
        paused = true;
    }
}
