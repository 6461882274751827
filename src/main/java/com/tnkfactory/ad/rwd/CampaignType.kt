/*
 * Keeps a shared map from campaign type numbers to names, filled from the ad service and read by
 * getCampaignName.
 */
package com.tnkfactory.ad.rwd

import android.content.Context
import com.tnkfactory.ad.rwd.data.ResultState

/** Names of the campaign types, as the ad service lists them at a placement's ctype_surl. */
object CampaignType {

    private val names = HashMap<Int, String>()

    /**
     * Unknown types give an empty name; the lock keeps reads consistent with an update running on
     * another thread.
     */
    fun getName(type: Int): String = synchronized(names) { names[type] ?: "" }

    /** Reads the names from the given address; a failed read keeps the names known so far. */
    fun updateCampaignType(context: Context, url: String) {
        val result = TnkCore.serviceTask.request(url)
        if (result is ResultState.Success) {
            synchronized(names) {
                // Only keys that parse as integers are kept: {"3":"A","b":"B"} adds 3 as A and
                // skips b. Names are added or replaced here, never removed.
                result.value.forEach { (type, name) -> type.toIntOrNull()?.let { names[it] = name.toString() } }
            }
        }
    }
}
