/*
 * Stores the SDK's per-device values in one private SharedPreferences file; values that belong to
 * one ad use keys built from the ad's app id. apply() writes to disk later, but reads see the new
 * value at once.
 */
package com.tnkfactory.ad.rwd

import android.content.Context
import org.json.JSONArray

/** What the SDK keeps on the device. */
object Settings {

    private fun prefs(context: Context) = context.getSharedPreferences("tnk_ad_settings", Context.MODE_PRIVATE)

    /** The app id the offerwall list brings into view. */
    fun setReceiveAppId(context: Context, appId: Long) = prefs(context).edit().putLong("receive_app_id", appId).apply()

    /**
     * Returns 0 when nothing has been stored.
     */
    fun getReceiveAppId(context: Context): Long = prefs(context).getLong("receive_app_id", 0)

    /** Recent CPS search keywords, newest first. */
    fun loadCpsSearchResultKeyword(context: Context): ArrayList<String> {
        // Stored as a JSON array string; when nothing is stored it reads [] and gives an empty
        // list.
        val json = JSONArray(prefs(context).getString("cps_search_keywords", "[]"))
        return ArrayList((0 until json.length()).map { json.getString(it) })
    }

    /**
     * Replaces the whole stored list and keeps the given order.
     */
    fun saveCpsSearchResultKeyword(context: Context, keywords: List<String>) =
        prefs(context).edit().putString("cps_search_keywords", JSONArray(keywords).toString()).apply()

    /** The user was rewarded for the ad (value: what came with the reward, if anything). */
    fun setUserJoined(context: Context, appId: Long, value: String?) =
        prefs(context).edit().putString("joined_$appId", value ?: "").apply()

    /**
     * Tests whether the key exists, not its value, so a reward stored with a null value (saved as
     * empty) still counts.
     */
    fun isUserJoined(context: Context, appId: Long) = prefs(context).contains("joined_$appId")

    /** The ad service accepted the user's click on the ad. */
    fun setUserClicked(context: Context, appId: Long) = prefs(context).edit().putBoolean("clicked_$appId", true).apply()

    /**
     * False until setUserClicked has run for this app id.
     */
    fun isUserClicked(context: Context, appId: Long) = prefs(context).getBoolean("clicked_$appId", false)
}
