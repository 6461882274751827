/*
 * Receives the result of an ad click: either the ad and whether its app is installed, or the
 * error.
 */
package com.tnkfactory.ad.off

import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.off.data.AdListVo

/** The outcome of one ad click. */
interface AdEventListener {
    fun onComplete(adItem: AdListVo, isInstalled: Boolean)
    fun onError(result: TnkError)
}
