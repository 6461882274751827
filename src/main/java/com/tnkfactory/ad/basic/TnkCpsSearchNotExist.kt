/*
 * Renders the header row shown when a search finds nothing: the searched keyword in darker text,
 * followed by a lighter fixed suffix.
 */
package com.tnkfactory.ad.basic

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.tnkfactory.ad.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class TnkCpsSearchNotExist(val title: String) : Item<GroupieViewHolder>() {
    override fun getLayout(): Int = R.layout.com_tnk_offerwall_search_not_exist_header
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        (viewHolder.itemView.findViewById<View>(R.id.com_tnk_search_not_exist_tv_title) as? TextView)?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // htmlEncode escapes the keyword, so a search containing < or & shows as text. The
                // flag overload needs API 24, so older versions use the one-argument form.
                it.text = Html.fromHtml("<font color='#505050'>${TextUtils.htmlEncode(title)}</font><font color='#808080'>에 대한 검색결과는 없지만</font>", Html.FROM_HTML_MODE_LEGACY)
            } else {
                it.text = Html.fromHtml("<font color='#505050'>${TextUtils.htmlEncode(title)}</font><font color='#808080'>에 대한 검색결과는 없지만</font>")
            }
        }
    }
}
