/*
 * Shows a placement's title above a grid of ad items, and lets a subclass change how the view
 * attaches itself or lays out its items. The owner sets pubInfo, spanCount and pageRowCount, calls
 * initView to attach the view, and then calls update with the items.
 */
package com.tnkfactory.ad.basic

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tnkfactory.ad.PlacementEventListener
import com.tnkfactory.ad.off.data.PlacementPubInfo
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

/**
 * Lays out a placement's ads: its title over a grid of spanCount columns, showing at most
 * pageRowCount rows (all rows when 0). A placement layout may name a subclass.
 */
open class PlacementViewLayout(activity: Activity) : LinearLayout(activity) {

    var pubInfo: PlacementPubInfo? = null
    var placementEventListener: PlacementEventListener? = null

    val title = TextView(activity)
    val recyclerView = RecyclerView(activity)
    val adapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Starts with one column, which matches the spanCount default.
     */
    private val gridLayoutManager = GridLayoutManager(activity, 1)

    var spanCount: Int = 1
        set(value) {
            field = value
            // Keeps the grid's column count in step with spanCount.
            gridLayoutManager.spanCount = value
        }

    var pageRowCount: Int = 0

    init {
        orientation = VERTICAL
        addView(title)
        addView(recyclerView)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter
    }

    open fun initView(placementView: AdPlacementView) {
        // Adds this view at full width and as tall as its content; a subclass may attach it
        // differently.
        placementView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    open fun update(items: List<ITnkOffAdItem>) {
        title.text = pubInfo?.title
        // When pageRowCount is above 0, only the first spanCount * pageRowCount items are shown;
        // for example, 2 columns and 3 rows show 6. With no pubInfo the title is cleared.
        adapter.update(if (pageRowCount > 0) items.take(spanCount * pageRowCount) else items)
    }
}
