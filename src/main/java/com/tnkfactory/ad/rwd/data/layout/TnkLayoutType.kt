package com.tnkfactory.ad.rwd.data.layout

/** The ad lists whose item class TnkAdConfig.getLayoutInfo gives. */
enum class TnkLayoutType {
    AD_LIST,
    AD_LIST_CPS_MY_FAVORITE,
    AD_LIST_NEWS,
}
