/*
 * Names the classes that draw ads: a LayoutInfo for each list type, filled in through
 * TnkAdConfig.getLayoutInfo, and a placement layout for each placement id.
 */
package com.tnkfactory.ad

import com.tnkfactory.ad.basic.PlacementViewLayout
import com.tnkfactory.ad.rwd.data.layout.TnkLayoutType
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.tnkfactory.ad.style.TnkOffAdItem
import kotlin.reflect.KClass

/** Which classes show ads: per placement id, and per list type. */
class TnkAdLayoutConfig {

    /** Layout of a list: the class of its ad items. */
    open class LayoutInfo(var viewClass: KClass<out ITnkOffAdItem> = TnkOffAdItem::class)

    /** Layout of a placement: the view that lays out its ads, and the class of its ad items. */
    class TnkPlacementAdListLayout(
        var viewLayout: KClass<out PlacementViewLayout> = PlacementViewLayout::class,
        viewClass: KClass<out ITnkOffAdItem> = TnkOffAdItem::class,
    ) : LayoutInfo(viewClass)

    /**
     * The map values are typed Any, so a reader has to cast them to the type it expects.
     */
    class PlacementAdConfig {
        /** Placement id to its TnkPlacementAdListLayout. */
        val placementLayout = HashMap<String, Any>()
    }

    val placementAdConfig = PlacementAdConfig()

    /**
     * Empty until a type is looked up or set; a type that is missing here falls back to the plain
     * TnkOffAdItem.
     */
    val layoutInfo = HashMap<TnkLayoutType, LayoutInfo>()
}
