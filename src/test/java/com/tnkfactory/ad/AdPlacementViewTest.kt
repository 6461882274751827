/*
 * Drives an AdPlacementView against the StandInAdServer that TnkAdTestBase starts for each test.
 * createView gives main_bottom a list layout and sets a listener that writes each callback into
 * calls as one line, so a test compares the whole ordered list of callbacks. load starts a request
 * and runs the main looper until the first callback arrives. Later steps read adList, the JSON
 * exports and the PlacementViewLayout that showAdList adds.
 */
package com.tnkfactory.ad

import android.view.View
import com.tnkfactory.ad.basic.AdPlacementView
import com.tnkfactory.ad.basic.PlacementViewLayout
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.off.data.getDcRate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** AdPlacementView as an app uses it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner::class)
class AdPlacementViewTest : TnkAdTestBase() {

    val calls = ArrayList<String>()
    lateinit var view: AdPlacementView

    @Before
    fun createView() {
        // Only main_bottom gets a layout entry here; the other placement ids used below have none.
        TnkAdConfig.getLayoutConfig().placementAdConfig.placementLayout["main_bottom"] = TnkAdLayoutConfig.TnkPlacementAdListLayout()
        view = AdPlacementView(activity)
        view.placementEventListener = object : PlacementEventListener {
            override fun didAdDataLoaded(placementId: String, custData: String) { calls.add("loaded $placementId $custData") }
            override fun didFailedToLoad(message: String?) { calls.add("failed $message") }
            override fun didAdItemClicked(appId: String, appName: String) { calls.add("clicked $appId $appName") }
        }
    }

    fun load(placementId: String = "main_bottom") {
        view.loadAdList(placementId)
        // The wait ends on the first callback, so success and failure both stop it.
        await { calls.isNotEmpty() }
    }

    @Test
    fun loadsPlacementAndExportsItAsJson() {
        assertNull(view.getPubInfoJson())
        load()
        assertEquals(listOf("loaded main_bottom user-7"), calls)
        assertEquals(listOf(101L, 102L, 103L), view.adList.map { it.appId })
        val ads = JSONArray(view.getAdListJson())
        assertEquals("설치형", ads.getJSONObject(0).getString("cmpn_type_name"))
        assertEquals(25, ads.getJSONObject(1).getInt("sale_dc_rate"))
        assertEquals(9000, ads.getJSONObject(1).getInt("prd_price"))
        assertEquals(3, view.placementAdList.size)
        val pub = JSONObject(view.getPubInfoJson()!!)
        assertEquals("추천 광고", pub.getString("title"))
        assertEquals("main_bottom", pub.getString("plcmt_id"))
    }

    @Test
    fun nonZeroRetCodeIsReportedAsFailure() {
        // The server answers ret_cd 101 for this id, so its message is expected in didFailedToLoad
        // and adList stays empty.
        load("no_such_placement")
        assertEquals(listOf("failed 등록되지 않은 지면입니다."), calls)
        assertTrue(view.adList.isEmpty())
    }

    @Test
    fun placementWithoutCampaignTypeUrlIsReportedLoaded() {
        load("side_banner")
        assertEquals(listOf("loaded side_banner user-8"), calls)
    }

    @Test
    fun failedRequestIsReported() {
        // With the server closed no answer comes back, so only the failed prefix is checked.
        server.close()
        load()
        assertTrue(calls.single().startsWith("failed "))
        assertTrue(view.adList.isEmpty())
    }

    @Test
    fun showsOneItemPerAdAndUpdateDropsRemovedOnes() {
        load()
        view.spanCount = 2
        assertEquals(3, view.showAdList())
        val layout = view.getChildAt(0) as PlacementViewLayout
        assertEquals(layout, view.placementViewLayout)
        assertEquals(2, layout.spanCount)
        assertEquals(3, layout.adapter.itemCount)
        assertEquals("추천 광고", layout.title.text.toString())
        // One row of two columns fits 2 of the 3 ads; setting 0 afterwards makes the later counts
        // depend on errored ads alone.
        view.pageRowCount = 1
        layout.update(view.adListViewItem)
        assertEquals(2, layout.adapter.itemCount)
        view.pageRowCount = 0

        // update leaves out ads marked onError and returns how many are left: 3 minus 1 gives 2,
        // and with all three marked it gives 0 and hides the view.
        view.adList[0].onError = true
        assertEquals(2, view.update())
        assertEquals(2, layout.adapter.itemCount)
        view.adList.forEach { it.onError = true }
        assertEquals(0, view.update())
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun itemClickReachesTheServiceAndTheListener() {
        load()
        val results = ArrayList<String>()
        // The server knows 101, so the callback gets true and the listener adds a clicked line
        // after the loaded one.
        view.onItemClick(101) { ok, message -> results.add("$ok $message") }
        await { results.isNotEmpty() }
        await { calls.size == 2 }
        assertEquals(listOf("true success"), results)
        assertEquals("clicked 101 Cat Runner", calls[1])

        // 999 exists only in the local list and the server answers 102 for it, so the callback
        // gets false and the ad is marked onError.
        view.adList.add(AdListVo().apply { appId = 999 })
        view.onItemClick(999) { ok, message -> results.add("$ok $message") }
        await { results.size == 2 }
        assertEquals("false 종료된 광고입니다.", results[1])
        assertTrue(view.adList.last().onError)
        val requests = server.requests.size
        // 12345 is not in adList, so no request goes out and the callback never runs, even after
        // the looper has idled.
        view.onItemClick(12345) { _, _ -> results.add("never") }
        ShadowLooper.idleMainLooper()
        assertEquals(requests, server.requests.size)
        assertEquals(2, results.size)
    }

    @Test
    fun discountRate() {
        // 12000 down to 9000 is 3000 off, which is 25 percent; a zero original price, or a price
        // above the original, gives 0.
        assertEquals(25, getDcRate(AdListVo().apply { org_price = 12000; prd_price = 9000 }))
        assertEquals(0, getDcRate(AdListVo().apply { org_price = 0; prd_price = 9000 }))
        assertEquals(0, getDcRate(AdListVo().apply { org_price = 5000; prd_price = 6000 }))
    }
}
