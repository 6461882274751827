package com.tnkfactory.ad

/** One ad of a placement as the app sees it. */
data class TnkPlacementAdItem(
    val app_id: Long,
    val app_nm: String,
    val img_url: String,
    val pnt_amt: Int,
    val org_amt: Int,
    val pnt_unit: String,
    val prd_price: Int,
    val org_prd_price: Int,
    val sale_dc_rate: Int,
    val multi_yn: String,
    val cmpn_type: Int,
    val cmpn_type_name: String,
    val like_yn: String,
)
