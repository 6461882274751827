package com.tnkfactory.ad.style

import android.widget.TextView
import android.widget.Toast
import com.tnkfactory.ad.R
import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.off.AdEventListener
import com.tnkfactory.ad.off.data.AdListVo
import com.xwray.groupie.GroupieViewHolder

/** The plain ad item: the ad's name and its reward or price; a tap is an ad click. */
class TnkOffAdItem : ITnkOffAdItem() {

    override fun getLayout(): Int = R.layout.com_tnk_offerwall_ad_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val item = adItem
        viewHolder.itemView.findViewById<TextView>(R.id.com_tnk_off_ad_title).text = item.title.ifEmpty { item.app_nm }
        viewHolder.itemView.findViewById<TextView>(R.id.com_tnk_off_ad_point).text =
            if (item.adType == 4) "${item.prd_price}원" else "+${item.pointAmount} ${item.pointUnit}"
        viewHolder.itemView.setOnClickListener {
            tnkContext.eventHandler.onItemSelected(item, object : AdEventListener {
                override fun onComplete(adItem: AdListVo, isInstalled: Boolean) {}
                override fun onError(result: TnkError) {
                    Toast.makeText(tnkContext.activity, result.message, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
