/*
 * Keeps process-wide ad-list state in a singleton: ads, banners, reward filter, curation and
 * publisher info each pair a backing value with a flow created from it, and two boolean flows that
 * start false track update and loading status.
 */
package com.tnkfactory.ad.off

import com.tnkfactory.ad.TnkRwdFilter
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.rwd.BannerItem
import com.tnkfactory.ad.rwd.PubInfo
import com.tnkfactory.ad.rwd.data.view.AdListCuration

import java.util.ArrayList

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object TnkAdItemRepository {

    val _stateUpdate = MutableStateFlow(false)
    val stateUpdate :StateFlow<Boolean>
        get() = _stateUpdate

    val _isLoading = MutableStateFlow(false)
    val isLoading :StateFlow<Boolean>
        get() = _isLoading


    val _adList : ArrayList<AdListVo> = arrayListOf()
    /**
     * Starts out holding the same list object as _adList and is exposed read-only through adList.
     */
    private val adListFlow = MutableStateFlow(_adList)
    val adList :StateFlow<ArrayList<AdListVo>>
    get() = adListFlow

    val _bannerList : ArrayList<BannerItem> = arrayListOf()
    val bannerList :MutableStateFlow<ArrayList<BannerItem>> = MutableStateFlow(_bannerList)

    /**
     * The flow below captures this value when the object is initialized, so later reassigning
     * _rwdFilter does not change rwdFilter.value.
     */
    var _rwdFilter : TnkRwdFilter = TnkRwdFilter()
    var rwdFilter :MutableStateFlow<TnkRwdFilter> = MutableStateFlow(_rwdFilter)


    var _curation : ArrayList<AdListCuration> = arrayListOf()
    var curation :MutableStateFlow<ArrayList<AdListCuration>> = MutableStateFlow(_curation)

    var _pubInfo : PubInfo = PubInfo()
    var pubInfo :MutableStateFlow<PubInfo> = MutableStateFlow(_pubInfo)

}
