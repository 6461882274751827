/*
 * Turns ValueObject answers into ads, placement info and curations, falling back to defaults for
 * fields that are missing.
 */
package com.tnkfactory.ad.repository.rpc.parser

import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.off.data.PlacementPubInfo
import com.tnkfactory.ad.rwd.data.view.AdListCuration
import com.tnkfactory.framework.vo.ValueObject

/** Turns the ad service's answers into ads, pub info and curations. */
object AdListParser {

    /**
     * Any value that is present becomes its text; a missing or null value gives the default.
     */
    private fun ValueObject.str(key: String, default: String = "") = this[key]?.toString() ?: default
    /**
     * Only a Number counts: a missing value, or one of another type such as the text "12", gives
     * 0.
     */
    private fun ValueObject.int(key: String) = (this[key] as? Number)?.toInt() ?: 0

    fun parsePlacementPubInfo(vo: ValueObject) = PlacementPubInfo().apply {
        ad_type = vo.int("ad_type")
        title = vo.str("title")
        more_lbl = vo.str("more_lbl")
        cust_data = vo.str("cust_data")
        ctype_surl = vo.str("ctype_surl")
        pnt_unit = vo.str("pnt_unit")
        plcmt_id = vo.str("plcmt_id")
    }

    /**
     * Keeps the service's order. Each item must be a ValueObject with a numeric app_id, or the
     * cast throws and the whole list fails.
     */
    fun parseAdListItem(list: ValueObject): ArrayList<AdListVo> = ArrayList(list.items.map { item ->
        val vo = item as ValueObject
        AdListVo().apply {
            appId = (vo["app_id"] as Number).toLong()
            app_nm = vo.str("app_nm")
            title = vo.str("title")
            corp_desc = vo.str("corp_desc")
            imgUrl = vo.str("img_url")
            linkUrl = vo.str("link_url")
            pkgName = vo.str("pkg_nm")
            pointAmount = vo.int("pnt_amt")
            org_pnt_amt = vo.int("org_pnt_amt")
            pointUnit = vo.str("pnt_unit")
            prd_price = vo.int("prd_price")
            org_price = vo.int("org_price")
            // Passing the current value as the default keeps N when the service leaves the flag
            // out.
            multiYn = vo.str("multi_yn", multiYn)
            like_yn = vo.str("like_yn", like_yn)
            hideInstalled = vo.str("hide_installed", hideInstalled)
            campaignType = vo.int("cmpn_type")
            adType = vo.int("ad_type")
            cntsType = vo.int("cnts_type")
            viewSec = vo.int("view_sec")
            minOsVer = vo.int("min_os_ver")
        }
    })

    fun parseCuration(list: ValueObject): ArrayList<AdListCuration> = ArrayList(list.items.map { item ->
        val vo = item as ValueObject
        // Each curation keeps its type and its app ids in the service's order; the ids must be
        // numbers.
        AdListCuration(vo.int("crt_type"), ArrayList((vo["app_id_list"] as ValueObject).items.map { (it as Number).toLong() }))
    })
}
