package com.tnkfactory.ad.style

import com.tnkfactory.ad.TnkContext
import com.tnkfactory.ad.off.data.AdListVo
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlin.reflect.KClass

/** A list item showing one ad; the item classes of TnkAdLayoutConfig extend it. */
abstract class ITnkOffAdItem : Item<GroupieViewHolder>() {

    lateinit var tnkContext: TnkContext
    lateinit var adItem: AdListVo
    /** 0-based place of the item in its list. */
    var itemPosition = 0

    open fun onItemInit(tnkContext: TnkContext, adItem: AdListVo) {
        this.tnkContext = tnkContext
        this.adItem = adItem
    }

    fun setPosition(position: Int) {
        itemPosition = position
    }

    companion object {
        /** An item of the given class (it needs a no-argument constructor) for the ad. */
        fun newInstance(tnkContext: TnkContext, viewClass: KClass<out ITnkOffAdItem>, adItem: AdListVo): ITnkOffAdItem =
            viewClass.java.newInstance().apply { onItemInit(tnkContext, adItem) }
    }
}
