package com.tnkfactory.ad.rwd.data.view

/** A curated group of ads; crt_type 4 holds the recommended CPS ads. */
class AdListCuration(val crt_type: Int, val app_id_list: ArrayList<Long>)
