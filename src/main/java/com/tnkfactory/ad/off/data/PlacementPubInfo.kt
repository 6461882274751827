/*
 * Holds a placement's details as parsed by AdListParser; each text field is empty when the answer
 * leaves it out.
 */
package com.tnkfactory.ad.off.data

/** What the ad service says of a placement. */
class PlacementPubInfo {
    var ad_type: Int = 0
    var title: String = ""
    var more_lbl: String = ""
    var cust_data: String = ""
    /** Address of the campaign type names, absolute or relative to the ad service. */
    var ctype_surl: String = ""
    var pnt_unit: String = ""
    var plcmt_id: String = ""
}
