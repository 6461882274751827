/*
 * Checks the offerwall list, and what it opens, against the server's sample data. showList waits
 * until both the offer and news adapters have rows. search types into the latest
 * TnkCpsSearchDialog and returns every row, and ads keeps only the ad rows' app ids, so header and
 * empty-result rows are checked apart. Some checks read private fields through ReflectionHelpers.
 */
package com.tnkfactory.ad

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.view.ViewGroup
import android.webkit.JsResult
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.tnkfactory.ad.basic.TnkCpsSearchDialog
import com.tnkfactory.ad.basic.TnkCpsSearchNotExist
import com.tnkfactory.ad.basic.TnkCpsSearchResultHeader
import com.tnkfactory.ad.basic.TnkEmbedNewList
import com.tnkfactory.ad.off.TnkAdListImpl
import com.tnkfactory.ad.rwd.Settings
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.style.ITnkOffAdItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The offerwall list, the CPS search dialog, the news list and a news ad's page, as the program joins them. */
@RunWith(RobolectricTestRunner::class)
class TnkOfferwallTest : TnkAdTestBase() {

    fun showList(appId: Long = 0): AdListViewImpl {
        // 0 means no received ad and takes the overload without an app id.
        val list = (if (appId == 0L) TnkAdListImpl(TnkContext(activity)).showListview()
            else TnkAdListImpl(TnkContext(activity)).showListview(appId)) as AdListViewImpl
        await { list.adapter.itemCount > 0 && list.newsList.adapter.itemCount > 0 }
        return list
    }

    fun search(keyword: String): List<Any> {
        val dialog = ShadowDialog.getLatestDialog() as TnkCpsSearchDialog
        dialog.searchItem(keyword)
        return (0 until dialog.adapter.itemCount).map { dialog.adapter.getItem(it) }
    }

    fun ads(items: List<Any>) = items.filterIsInstance<ITnkOffAdItem>().map { it.adItem.appId }

    @Test
    fun offerwallListBringsTheReceivedAdIntoViewAndOpensTheSearch() {
        val list = showList(104)
        // With 104 received, the list is expected to hold 6 rows, store 104 and scroll row 3 into
        // view, which is read from the layout manager's pending position.
        assertEquals(6, list.adapter.itemCount)
        assertEquals(104L, Settings.getReceiveAppId(activity))
        assertEquals(3, ReflectionHelpers.getField<Int>(list.recyclerView.layoutManager as LinearLayoutManager, "mPendingScrollPosition"))
        assertEquals(listOf(103L, 104L), TnkCore.offRepository.curiation.single().app_id_list)
        list.searchButton.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TnkCpsSearchDialog)
    }

    @Test
    fun searchMatchesAppIdOrCpsTextElseRecommends() {
        showList().searchButton.performClick()
        // A match on CPS text gives a result header, then ad 102; a keyword equal to an app id
        // finds that ad.
        val found = search("사료")
        assertTrue(found[0] is TnkCpsSearchResultHeader)
        assertEquals(listOf(102L), ads(found))
        assertEquals(listOf(101L), ads(search("101")))
        // No match gives a not-exist row, then the curation ads 103 and 104.
        val none = search("강아지")
        assertTrue(none[0] is TnkCpsSearchNotExist)
        assertEquals(listOf(103L, 104L), ads(none))
        // The curation now reads 103, 104, 101, 102, 201, yet the result is expected as 101 to 104
        // in that order, without 201.
        TnkCore.offRepository.curiation.single().app_id_list.addAll(listOf(101L, 102L, 201L))
        assertEquals(listOf(101L, 102L, 103L, 104L), ads(search("강아지")))
        TnkCore.offRepository.curiation.clear()
        // With no curation at all, the result is expected as 102, 103 and 104.
        assertEquals(listOf(102L, 103L, 104L), ads(search("강아지")))
        // Each of the five searches above carries a keyword and is expected to send one cps_search
        // request.
        await { server.requests.count { it.startsWith("cps_search") } == 5 }

        search("")
        assertEquals("검색어를 입력하세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun recentKeywordsKeepTenNewestWithoutRepeats() {
        showList().searchButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as TnkCpsSearchDialog
        (1..11).forEach { dialog.saveCpsSearchResultKeyword("k$it") }
        dialog.saveCpsSearchResultKeyword("k5")
        // The all-digit keyword is expected to stay out of the stored list.
        dialog.saveCpsSearchResultKeyword("147359123258")
        assertEquals(listOf("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), Settings.loadCpsSearchResultKeyword(activity))
        dialog.inputMode(true)
        assertEquals(10, dialog.keywordAdapter.itemCount)
        // Removing a keyword updates both the adapter and the stored list.
        dialog.removeKeyword("k11")
        assertEquals(9, dialog.keywordAdapter.itemCount)
        assertFalse(Settings.loadCpsSearchResultKeyword(activity).contains("k11"))
    }

    @Test
    fun newsListLoadsAndPopularFiltersAndOrders() {
        val news = TnkEmbedNewList(TnkContext(activity))
        await { news.adapter.itemCount == 2 }
        val (first, second) = TnkCore.offRepository.newsList
        assertEquals(listOf(201L, 202L), news.getPopular().map { it.appId })
        // A joined ad is expected to come first.
        Settings.setUserJoined(activity, 202, null)
        assertEquals(listOf(202L, 201L), news.getPopular().map { it.appId })
        // minOsVer 99 removes 202, and hideInstalled with its package installed removes 201.
        second.minOsVer = 99
        first.hideInstalled = "Y"
        first.pkgName = "com.example.news"
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.news" })
        assertEquals(emptyList<Long>(), news.getPopular().map { it.appId })
        // Once 201 is recorded as clicked, it is expected back despite its installed package, but
        // only while onError is false.
        Settings.setUserClicked(activity, 201)
        first.onError = true
        assertEquals(emptyList<Long>(), news.getPopular().map { it.appId })
        first.onError = false
        assertEquals(listOf(201L), news.getPopular().map { it.appId })
    }

    @Test
    fun dataSignalObserversEndWithTheSearchDialogAndTheNewsListsActivity() {
        // Counts the observers on dataChanged through its private mObservers field.
        val observers = { ReflectionHelpers.callInstanceMethod<Int>(ReflectionHelpers.getField(TnkCore.offRepository.dataChanged, "mObservers"), "size") }
        val before = observers()
        val dialog = TnkCpsSearchDialog(activity).apply { show() }
        assertEquals(before + 1, observers())
        dialog.dismiss()
        assertEquals(before, observers())

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val news = TnkEmbedNewList(TnkContext(screen.get()))
        screen.get().setContentView(news)
        (news.parent as ViewGroup).removeView(news)
        assertEquals(before + 1, observers())
        screen.destroy()
        assertEquals(before, observers())
    }

    @Test
    fun newsAdIsRewardedOnceAfterItsTimer() {
        val list = showList()
        val dialog = openNews(list)
        // 1500 ms on the looper clock is expected to bring the timer's progress to half.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(50, dialog.progressCircular.progress)
        await { dialog.tvNewsResult.text.isNotEmpty() }
        // The first pay_for_click for 201 gets ret_cd 0, so the ad is expected to be marked joined
        // and its arguments to get pay_yn true.
        assertEquals("적립 되었습니다.", dialog.tvNewsResult.text.toString())
        assertTrue(Settings.isUserJoined(activity, 201))
        assertTrue(dialog.requireArguments().getBoolean("pay_yn"))
        dialog.dismiss()
        await { activity.supportFragmentManager.findFragmentByTag("tnk_news_detail") == null }

        val again = openNews(list)
        await { again.tvNewsResult.text.isNotEmpty() }
        // A second reward for the same ad gets 103, and its message is expected in both the result
        // text and a toast.
        assertEquals("이미 적립된 광고입니다.적립 실패.", again.tvNewsResult.text.toString())
        assertEquals("이미 적립된 광고입니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageConfirmIsAnsweredOrCancelled() {
        val dialog = openNews(showList())
        val chrome = shadowOf(dialog.webView).webChromeClient!!
        val answered = JsResult {}
        val cancelled = JsResult {}
        for ((button, result) in listOf(DialogInterface.BUTTON_POSITIVE to answered, DialogInterface.BUTTON_NEGATIVE to cancelled)) {
            // The client takes the confirm and shows an alert; the positive button confirms the
            // first result and the negative button cancels the second.
            assertTrue(chrome.onJsConfirm(dialog.webView, "http://127.0.0.1/news/201", "계속할까요?", result))
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        assertTrue(answered.result)
        assertFalse(shadowOf(answered).wasCancelled())
        assertTrue(shadowOf(cancelled).wasCancelled())
    }
}
