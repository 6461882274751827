/*
 * Holds one ad as parsed by AdListParser, with helpers that derive values from the ad or from the
 * device. getDcRate truncates: an org_price of 3000 and a prd_price of 2000 give 33. It gives 0
 * when there is no original price or no discount.
 */
package com.tnkfactory.ad.off.data

import android.content.Context
import android.content.pm.PackageManager
import com.tnkfactory.ad.rwd.CampaignType
import com.tnkfactory.ad.rwd.Settings

/** One ad of the ad service. */
class AdListVo {
    var appId: Long = 0
    var app_nm: String = ""
    var title: String = ""
    var corp_desc: String = ""
    var imgUrl: String = ""
    var linkUrl: String = ""
    var pkgName: String = ""
    var pointAmount: Int = 0
    var org_pnt_amt: Int = 0
    var pointUnit: String = ""
    var prd_price: Int = 0
    var org_price: Int = 0
    var multiYn: String = "N"
    var like_yn: String = "N"
    var hideInstalled: String = "N"
    var campaignType: Int = 0
    /** 4: a CPS (shopping) ad. */
    var adType: Int = 0
    /** Content type of a news ad; 0 for other ads. */
    var cntsType: Int = 0
    /** Seconds a news page is read before it is rewarded. */
    var viewSec: Int = 0
    /** Lowest Android API level the ad targets. */
    var minOsVer: Int = 0
    /** Set when the ad service refused a click on this ad. */
    var onError: Boolean = false
}

/**
 * Empty until CampaignType has loaded a name for this type.
 */
fun getCampaignName(item: AdListVo): String = CampaignType.getName(item.campaignType)

/** Discount of the product price from its original price, in whole percent. */
fun getDcRate(item: AdListVo): Int =
    if (item.org_price > 0 && item.prd_price < item.org_price) (item.org_price - item.prd_price) * 100 / item.org_price else 0

/** An ad whose click the ad service refused is no longer shown. */
fun isRemoved(item: AdListVo): Boolean = item.onError

/**
 * A package name that is empty counts as not installed without asking the package manager; an
 * unknown package throws NameNotFoundException, which is read as not installed.
 */
fun AdListVo.isInstalled(context: Context): Boolean = pkgName.isNotEmpty() && try {
    context.packageManager.getPackageInfo(pkgName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * True once AdEventHandler has recorded an accepted click for this ad.
 */
fun AdListVo.hasValidClick(context: Context): Boolean = Settings.isUserClicked(context, appId)

/**
 * True once a reward has been recorded in Settings for this ad, even a reward that came with no
 * value.
 */
fun AdListVo.isInstallComplete(context: Context): Boolean = Settings.isUserJoined(context, appId)
