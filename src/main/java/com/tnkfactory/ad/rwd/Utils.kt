package com.tnkfactory.ad.rwd

import android.content.Context
import android.os.Build
import com.tnkfactory.ad.off.data.AdListVo

object Utils {
    /** Does the ad target this device? It names the lowest Android API level it runs on. */
    fun checkTargeting(context: Context, adItem: AdListVo): Boolean = Build.VERSION.SDK_INT >= adItem.minOsVer
}
