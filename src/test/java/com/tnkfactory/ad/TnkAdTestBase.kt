/*
 * Gives each test a fresh server and activity, and ways to wait on asynchronous work. startServer
 * points TnkCore's service at the new server and empties the repository's ad, curation and news
 * lists, which TnkCore keeps across tests, before it builds the activity. await and openNews drive
 * the main looper by hand.
 */
package com.tnkfactory.ad

import adserver.StandInAdServer
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.tnkfactory.ad.basic.AdDetailNewsDialog
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.tnkfactory.ad.rwd.TnkCore
import java.nio.file.Paths
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The calling app's part: an AppCompatActivity, and the stand-in ad server with the sample data. */
abstract class TnkAdTestBase {

    lateinit var server: StandInAdServer
    lateinit var activity: AppCompatActivity

    @Before
    fun startServer() {
        server = StandInAdServer(Paths.get(System.getProperty("ads", "stubs/adserver/sample-ads.json")))
        TnkCore.serviceTask.baseUrl = server.baseUrl()
        TnkCore.offRepository.adList.clear()
        TnkCore.offRepository.curiation.clear()
        TnkCore.offRepository.newsList.clear()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the ad service answers on another thread). */
    fun await(condition: () -> Boolean) {
        // Allows ten seconds of wall time, after which the assertion fails the test with timed
        // out.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Moves the looper clock 20 ms so delayed posts fire, then sleeps 5 ms to give the
            // answering thread time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Taps the list's first news ad, which opens its page. */
    fun openNews(list: AdListViewImpl): AdDetailNewsDialog {
        val item = list.newsList.adapter.getItem(0) as ITnkOffAdItem
        // The adapter uses each item's layout as its view type, so this builds the matching
        // holder; binding runs the item's bind before the click.
        val holder = list.newsList.adapter.createViewHolder(list.newsList.recyclerview, item.getLayout())
        list.newsList.adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        await { activity.supportFragmentManager.findFragmentByTag("tnk_news_detail") != null }
        return activity.supportFragmentManager.findFragmentByTag("tnk_news_detail") as AdDetailNewsDialog
    }
}
