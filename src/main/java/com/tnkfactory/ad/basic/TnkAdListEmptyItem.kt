/*
 * A list item that only takes up vertical space; bind sets the height of the recycled view every
 * time, so one layout serves every height.
 */
package com.tnkfactory.ad.basic

import com.tnkfactory.ad.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/** Empty space of the given height in pixels. */
class TnkAdListEmptyItem(private val height: Int) : Item<GroupieViewHolder>() {

    override fun getLayout(): Int = R.layout.com_tnk_offerwall_empty_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.layoutParams.height = height
    }
}
