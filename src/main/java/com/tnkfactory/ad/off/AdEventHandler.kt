/*
 * Reports an ad click to the ad service off the main thread, then acts on the answer on the main
 * thread. An accepted click is recorded in Settings, opens the news page when the ad has a content
 * type, and goes to both the app's listener and the caller's listener. A refused click marks the
 * ad so that isRemoved hides it, and the error goes to the caller.
 */
package com.tnkfactory.ad.off

import androidx.lifecycle.lifecycleScope
import com.tnkfactory.ad.TnkContext
import com.tnkfactory.ad.basic.AdDetailNewsDialog
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.off.data.isInstalled
import com.tnkfactory.ad.rwd.Settings
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.data.ResultState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Handles a click on an ad: reports it to the ad service, then opens a news ad's page. */
class AdEventHandler(private val tnkContext: TnkContext) {

    interface OnAdEventListener {
        fun onClick(adid: String, appName: String)
    }

    /**
     * Holds at most one listener: setting another replaces it, and setting null stops the calls.
     */
    private var onAdEventListener: OnAdEventListener? = null

    fun setOnAdEventListener(listener: OnAdEventListener?) {
        onAdEventListener = listener
    }

    /** The result comes on the main thread; a refused click marks the ad onError. */
    fun onItemSelected(item: AdListVo, listener: AdEventListener) {
        val activity = tnkContext.activity
        // The click request blocks, so it runs on an IO thread; the coroutine is tied to the
        // activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val result = TnkCore.serviceTask.click(item.appId)
            withContext(Dispatchers.Main) {
                when (result) {
                    is ResultState.Success -> {
                        // Recorded before the listeners run, so hasValidClick is already true
                        // inside them.
                        Settings.setUserClicked(activity, item.appId)
                        // Only news ads have a cntsType above 0, so only they open the reading
                        // dialog.
                        if (item.cntsType > 0) {
                            AdDetailNewsDialog.newInstance(item).show(activity.supportFragmentManager, "tnk_news_detail")
                        }
                        onAdEventListener?.onClick(item.appId.toString(), item.app_nm)
                        listener.onComplete(item, item.isInstalled(activity))
                    }
                    is ResultState.Error -> {
                        item.onError = true
                        listener.onError(result.e)
                    }
                }
            }
        }
    }
}
