/*
 * Holds the single TnkAdLayoutConfig that every ad view reads. getLayoutInfo stores a default
 * LayoutInfo the first time a type is asked for, so later changes made to that object stick.
 */
package com.tnkfactory.ad

import com.tnkfactory.ad.rwd.data.layout.TnkLayoutType

/** The app's layout configuration, shared by every ad view. */
object TnkAdConfig {

    private val layoutConfig = TnkAdLayoutConfig()

    fun getLayoutConfig(): TnkAdLayoutConfig = layoutConfig

    /** The layout of a list type; the plain ad item unless the app set another. */
    fun getLayoutInfo(type: TnkLayoutType): TnkAdLayoutConfig.LayoutInfo =
        layoutConfig.layoutInfo.getOrPut(type) { TnkAdLayoutConfig.LayoutInfo() }
}
