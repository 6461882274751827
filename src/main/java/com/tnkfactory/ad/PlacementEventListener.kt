/*
 * Callbacks an AdPlacementView gives the app: data loaded, load failed, and ad item clicked.
 */
package com.tnkfactory.ad

/** What the app hears from an AdPlacementView. */
interface PlacementEventListener {
    fun didAdDataLoaded(placementId: String, custData: String)
    fun didFailedToLoad(message: String?)
    fun didAdItemClicked(appId: String, appName: String)
}
