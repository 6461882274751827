/*
 * Builds the offerwall list screen as a vertical stack: a search button that opens
 * TnkCpsSearchDialog, the embedded news list, and a RecyclerView of ads that fills the rest of the
 * height. Creating the view starts a load of the ad list on an IO thread in the activity's
 * lifecycle scope. On success the ads are shown and the list scrolls to the stored receive app id;
 * on failure the error message appears in a toast.
 */
package com.tnkfactory.ad

import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tnkfactory.ad.basic.TnkCpsSearchDialog
import com.tnkfactory.ad.basic.TnkEmbedNewList
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.rwd.Settings
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.data.layout.TnkLayoutType
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The offerwall list: a button that opens the CPS search, the news ads, and the ads of the ad
 * service. The ad whose id Settings.setReceiveAppId stored is brought into view.
 */
class AdListViewImpl(private val tnkContext: TnkContext) : LinearLayout(tnkContext.activity) {

    val searchButton = Button(context).apply { text = "검색" }
    val newsList = TnkEmbedNewList(tnkContext)
    val recyclerView = RecyclerView(context)
    val adapter = GroupAdapter<GroupieViewHolder>()

    init {
        orientation = VERTICAL
        searchButton.setOnClickListener { TnkCpsSearchDialog(tnkContext.activity).show() }
        addView(searchButton)
        addView(newsList)
        // A height of 0 with weight 1 gives the list whatever height the button and the news list
        // leave.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val activity = tnkContext.activity
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // execute runs the request and its callbacks on this IO thread, so both callbacks move
            // to the UI thread before they touch any views.
            TnkCore.offRepository.loadAdData()
                .setOnSuccess { list -> activity.runOnUiThread { show(list) } }
                .setOnError { e -> activity.runOnUiThread { Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show() } }
                .execute()
        }
    }

    private fun show(list: List<AdListVo>) {
        // The item class comes from the AD_LIST layout, which is TnkOffAdItem unless the app set
        // another.
        val viewClass = TnkAdConfig.getLayoutInfo(TnkLayoutType.AD_LIST).viewClass
        adapter.update(list.map { ITnkOffAdItem.newInstance(tnkContext, viewClass, it) })
        val appId = Settings.getReceiveAppId(context)
        // When no ad has the stored id, the result is -1 and the list stays where it is; otherwise
        // the matching ad is scrolled into view.
        val index = list.indexOfFirst { it.appId == appId }
        if (index >= 0) {
            recyclerView.scrollToPosition(index)
        }
    }
}
