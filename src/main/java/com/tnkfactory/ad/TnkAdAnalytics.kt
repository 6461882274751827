/*
 * Writes each analytics event, with its parameters, to the Android info log.
 */
package com.tnkfactory.ad

import android.util.Log

/** Logs the SDK's analytics events. */
object TnkAdAnalytics {
    fun logEvent(name: String, params: Map<String, String>) {
        Log.i("TnkAdAnalytics", "$name $params")
    }
}
