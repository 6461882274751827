/*
 * A list header built from a keyword and a match count. The text is made in bind, so setKeyword
 * takes effect only when the item is bound again. Before setKeyword is called, it shows an empty
 * keyword and 0.
 */
package com.tnkfactory.ad.basic

import android.widget.TextView
import com.tnkfactory.ad.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/** Heads the CPS search results: the keyword and how many ads matched. */
class TnkCpsSearchResultHeader : Item<GroupieViewHolder>() {

    private var keyword = ""
    private var count = 0

    fun setKeyword(keyword: String, count: Int) {
        this.keyword = keyword
        this.count = count
    }

    override fun getLayout(): Int = R.layout.com_tnk_offerwall_search_result_header

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.com_tnk_search_result_tv_title).text = "'$keyword' 검색결과 ${count}건"
    }
}
