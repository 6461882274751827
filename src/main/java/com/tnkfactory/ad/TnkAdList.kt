/*
 * Builds the offerwall ad list view, either plain or scrolled to one ad.
 */
package com.tnkfactory.ad

import android.view.ViewGroup

/** The offerwall ad list view; with an app id, that ad is brought into view. */
interface TnkAdList {
    fun showListview(): ViewGroup
    fun showListview(appId: Long): ViewGroup
}
