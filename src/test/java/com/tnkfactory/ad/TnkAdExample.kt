/*
 * Prints what each step yields instead of asserting it, so any data file can be walked through.
 * Each step waits through await, so a step that never completes fails the run after ten seconds.
 * Later steps reuse the list from the offerwall step: its search button opens the dialog that gets
 * searched, and its news list gives the ad that openNews shows.
 */
package com.tnkfactory.ad

import com.tnkfactory.ad.basic.AdPlacementView
import com.tnkfactory.ad.basic.TnkCpsSearchDialog
import com.tnkfactory.ad.off.TnkAdListImpl
import com.tnkfactory.ad.style.ITnkOffAdItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Part C example, the calling app's part: the stand-in ad server answers from the data file named
 * by -Dads (else stubs/adserver/sample-ads.json). Loads and shows the placement -Dplacement, clicks
 * its first ad, shows the offerwall list, searches -Dkeyword and reads a news ad to its reward.
 */
@RunWith(RobolectricTestRunner::class)
class TnkAdExample : TnkAdTestBase() {

    /**
     * Ad rows print their app id and title, or app_nm when the title is empty; other rows, such as
     * headers, print their class name.
     */
    fun describe(items: List<Any>) = items.joinToString("; ") {
        if (it is ITnkOffAdItem) "${it.adItem.appId} ${it.adItem.title.ifEmpty { it.adItem.app_nm }}" else it.javaClass.simpleName
    }

    @Test
    fun run() {
        val placementId = System.getProperty("placement", "main_bottom")
        TnkAdConfig.getLayoutConfig().placementAdConfig.placementLayout[placementId] = TnkAdLayoutConfig.TnkPlacementAdListLayout()
        val view = AdPlacementView(activity)
        // Either load callback sets this, so the wait ends on success or failure alike.
        var done = false
        view.placementEventListener = object : PlacementEventListener {
            override fun didAdDataLoaded(placementId: String, custData: String) = println("didAdDataLoaded($placementId, $custData)").also { done = true }
            override fun didFailedToLoad(message: String?) = println("didFailedToLoad($message)").also { done = true }
            override fun didAdItemClicked(appId: String, appName: String) = println("didAdItemClicked($appId, $appName)")
        }
        view.loadAdList(placementId)
        await { done }
        println("shown items: ${view.showAdList()}: " + describe(view.adListViewItem))
        println("getAdListJson: " + view.getAdListJson())
        println("getPubInfoJson: " + view.getPubInfoJson())
        // Skipped when the placement has no ads.
        view.adList.firstOrNull()?.let { ad ->
            var clicked = false
            view.onItemClick(ad.appId) { ok, message -> println("click ${ad.appId}: $ok $message").also { clicked = true } }
            await { clicked }
        }

        val list = TnkAdListImpl(TnkContext(activity)).showListview() as AdListViewImpl
        // Both lists must hold rows before the run goes on, else await fails after ten seconds.
        await { list.adapter.itemCount > 0 && list.newsList.adapter.itemCount > 0 }
        println("offerwall list: " + describe((0 until list.adapter.itemCount).map { list.adapter.getItem(it) }))
        println("news list: " + describe((0 until list.newsList.adapter.itemCount).map { list.newsList.adapter.getItem(it) }))
        list.searchButton.performClick()
        // The search button is expected to have shown this dialog, so the latest dialog is taken
        // as it.
        val search = ShadowDialog.getLatestDialog() as TnkCpsSearchDialog
        search.searchItem(System.getProperty("keyword", "사료"))
        println("search: " + describe((0 until search.adapter.itemCount).map { search.adapter.getItem(it) }))
        search.dismiss()

        val detail = openNews(list)
        await { detail.tvNewsResult.text.isNotEmpty() }
        println("news ${detail.appId}: progress ${detail.progressCircular.progress}%, ${detail.tvNewsResult.text}")
    }
}
