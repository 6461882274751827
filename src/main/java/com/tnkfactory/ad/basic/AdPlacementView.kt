/*
 * Loads one placement's ad list off the main thread, keeps the parsed ads and publisher info, and
 * builds a placement layout view from them when asked. The view is its own LifecycleOwner, with
 * state driven by window attach and detach, and its lifecycleScope runs the load and forwards
 * click events. Calls must come in order: loadAdList sets placementId and fills adList and
 * pubInfo, then showAdList builds view items and a layout, then update prunes removed ads. Load
 * outcomes and clicks reach placementEventListener on the main thread.
 */
package com.tnkfactory.ad.basic

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.tnkfactory.ad.PlacementEventListener
import com.tnkfactory.ad.TnkAdConfig
import com.tnkfactory.ad.TnkAdLayoutConfig
import com.tnkfactory.ad.TnkContext
import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.TnkPlacementAdItem
import com.tnkfactory.ad.off.AdEventHandler
import com.tnkfactory.ad.off.AdEventListener
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.off.data.PlacementPubInfo
import com.tnkfactory.ad.off.data.getCampaignName
import com.tnkfactory.ad.off.data.getDcRate
import com.tnkfactory.ad.off.data.isRemoved
import com.tnkfactory.ad.repository.rpc.parser.AdListParser
import com.tnkfactory.ad.rwd.CampaignType
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.data.ResultState
import com.tnkfactory.ad.rwd.data.constants.ErrorCodes
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.tnkfactory.framework.vo.ValueObject
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("ViewConstructor")
@Keep
class AdPlacementView(private val activity: Activity) : LinearLayout(activity), LifecycleOwner {

    /**
     * Created lazily, on its first use inside init.
     */
    val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    override fun getLifecycle(): Lifecycle {
            return lifecycleRegistry
        }

    var placementId: String? = null

    /**
     * Read once at construction. initView and getBasicAdItem look placementId up in its
     * placementLayout map and fail if the entry is missing or is not a TnkPlacementAdListLayout.
     */
    var layoutConfig: TnkAdLayoutConfig = TnkAdConfig.getLayoutConfig()

    /**
     * Also copied into each new layout by initView, so a value set before or after showAdList
     * reaches the layout.
     */
    var spanCount: Int = 1

    set(value) {
        field = value
        placementViewLayout?.spanCount = value
    }

    /**
     * Forwarded the same way as spanCount.
     */
    var pageRowCount: Int = 0

    set(value) {
        field = value
        placementViewLayout?.pageRowCount = value
    }

    var pubInfo: PlacementPubInfo? = null

    /**
     * Holds the ads from the last successful load; adListViewItem holds the view items showAdList
     * builds from them, later pruned by update.
     */
    val adList = ArrayList<AdListVo>()

    val adListViewItem = ArrayList<ITnkOffAdItem>()

    /**
     * Requires the activity to be an AppCompatActivity. init touches this on construction, so any
     * other activity fails right away with a ClassCastException.
     */
    val tnkContext by lazy {
        TnkContext(activity as AppCompatActivity)
    }

    var placementViewLayout: PlacementViewLayout? = null

    var placementEventListener: PlacementEventListener? = null

    /**
     * Builds a fresh list on every read, so changing the result never touches adList.
     */
    val placementAdList: ArrayList<TnkPlacementAdItem>
        get() {
            return ArrayList<TnkPlacementAdItem>(adList.size).apply {
                adList.forEach { item ->
                    add(item.toTnkPlacementAdItem())
                }
            }
        }

    init {
        // Lifecycle follows the attach state: RESUMED while attached, CREATED once detached
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        // A view built detached is moved by the listener below on each attach and detach.
        if (ViewCompat.isAttachedToWindow(this)) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    lifecycleRegistry.currentState = Lifecycle.State.RESUMED
                }

                override fun onViewDetachedFromWindow(v: View) {
                    lifecycleRegistry.currentState = Lifecycle.State.CREATED
                }
            })
        }

        // When the view is already attached, this listener lowers the state to CREATED on the
        // first detach and then removes itself. A later reattach therefore does not return to
        // RESUMED.
        if (ViewCompat.isAttachedToWindow(this)) {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    removeOnAttachStateChangeListener(this)
                    lifecycleRegistry.currentState = Lifecycle.State.CREATED
                }
            })
        } else {
            // A view built detached ends construction in CREATED, and the listener above later
            // raises it to RESUMED on attach.
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }

        // Click events from the event handler are passed to placementEventListener on the main
        // thread.
        tnkContext.eventHandler.setOnAdEventListener(object : AdEventHandler.OnAdEventListener {
            override fun onClick(adid: String, appName: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    placementEventListener?.didAdItemClicked(adid, appName)
                }
            }
        })
    }

    /**
     * Arguments follow the constructor's positional order. The discount rate and campaign name
     * come from helper functions rather than from fields.
     */
    private fun AdListVo.toTnkPlacementAdItem(): TnkPlacementAdItem {
        return TnkPlacementAdItem(
            appId, app_nm, imgUrl, pointAmount, org_pnt_amt, pointUnit, prd_price, org_price,
            getDcRate(this), multiYn, campaignType, getCampaignName(this), like_yn
        )
    }

    fun getPlacementPubInfo(): PlacementPubInfo? {
        return pubInfo
    }

    /**
     * Each ad becomes one JSON object with snake_case keys. An empty adList yields "[]".
     */
    fun getAdListJson(): String {
        val jsonArray = JSONArray( placementAdList.map {
            JSONObject().apply {
                put("app_id", it.app_id)
                put("app_nm", it.app_nm)
                put("img_url", it.img_url)
                put("pnt_amt", it.pnt_amt)
                put("org_amt", it.org_amt)
                put("pnt_unit", it.pnt_unit)
                put("prd_price", it.prd_price)
                put("org_prd_price", it.org_prd_price)
                put("sale_dc_rate", it.sale_dc_rate)
                put("multi_yn", it.multi_yn)
                put("cmpn_type", it.cmpn_type)
                put("cmpn_type_name", it.cmpn_type_name)
                put("like_yn", it.like_yn)
            }
        }
        )
        return jsonArray.toString()
    }

    /**
     * Returns null until a successful load has set pubInfo.
     */
    fun getPubInfoJson(): String? {
        val jsonObject = JSONObject()
        pubInfo?.let {
            jsonObject.put("ad_type", it.ad_type)
            jsonObject.put("title", it.title)
            jsonObject.put("more_lbl", it.more_lbl)
            jsonObject.put("cust_data", it.cust_data)
            jsonObject.put("ctype_surl", it.ctype_surl)
            jsonObject.put("pnt_unit", it.pnt_unit)
            jsonObject.put("plcmt_id", it.plcmt_id)
            return jsonObject.toString()
        } ?: return null
    }

    /**
     * The layout class is built by reflection and needs a public constructor taking an Activity.
     * The copied pubInfo and listener are snapshots, so later changes to them are not forwarded.
     */
    fun initView(placementId: String): PlacementViewLayout {
        val layout = layoutConfig.placementAdConfig.placementLayout[placementId]!! as TnkAdLayoutConfig.TnkPlacementAdListLayout
        val viewClazz = layout.viewLayout.java

        val viewLayout = viewClazz.getConstructor(Activity::class.java)
            .newInstance(activity) as PlacementViewLayout

        viewLayout.pubInfo = pubInfo
        viewLayout.placementEventListener = placementEventListener
        viewLayout.spanCount = spanCount
        viewLayout.pageRowCount = pageRowCount

        return viewLayout
    }

    /**
     * placementId is stored before the request, so it stays set even when the load fails.
     */
    fun loadAdList(placementId: String) {
        this.placementId = placementId

        lifecycleScope.launch(Dispatchers.IO) {
            val adRs =
                TnkCore.serviceTask.getPlacementAdList(placementId)

            if (adRs is ResultState.Success) {
                try {
                    val rsData: ValueObject = adRs.value

                    // A missing or mistyped "result", "ret_cd", "pub_info" or "ad_list" throws a
                    // ClassCastException, which the outer catch reports through didFailedToLoad.
                    val result = rsData["result"] as ValueObject
                    val retCode = result["ret_cd"] as Int

                    // A non-zero ret_cd logs the message and reports it through didFailedToLoad.
                    if (retCode != 0) {
                        val message = ErrorCodes.getErrorMessage(retCode)
                        Log.d("TNK_AD", message)
                        withContext(Dispatchers.Main) { placementEventListener?.didFailedToLoad(message) }
                        return@launch
                    }

                    // pubInfo is replaced before the ad list, so a parse failure in ad_list leaves
                    // the new pubInfo with the old ads.
                    pubInfo = AdListParser.parsePlacementPubInfo(rsData["pub_info"] as ValueObject)
                    // A new load replaces the items of an earlier one.
                    adList.clear()
                    adList.addAll(AdListParser.parseAdListItem(rsData["ad_list"] as ValueObject))

                    try {
                        // An empty ctype_surl skips the update, and a failure there is only
                        // printed, so the load still succeeds.
                        val ctype = pubInfo?.ctype_surl ?: ""
                        if (!TextUtils.isEmpty(ctype)) CampaignType.updateCampaignType(context, ctype)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Launched as its own coroutine, so the IO coroutine does not wait for the
                    // listener.
                    lifecycleScope.launch(Dispatchers.Main) {
                        placementEventListener?.didAdDataLoaded(placementId, pubInfo?.cust_data ?: "")
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) { placementEventListener?.didFailedToLoad(e.message) }
                }
            } else if (adRs is ResultState.Error) {
                withContext(Dispatchers.Main) {
                    placementEventListener?.didFailedToLoad(adRs.e.message)
                    Log.d("ResultState.Error", "${adRs.e.code} : ${adRs.e.message}")
                }
            } else {
                withContext(Dispatchers.Main) {
                    placementEventListener?.didFailedToLoad("unknown error")
                    Log.d("ResultState.Error", "unknown error")
                }
            }
        }
    }

    fun getBasicAdItem(adItem: AdListVo): ITnkOffAdItem {
        // placementId!! throws if loadAdList has never been called.
        val layoutItem = layoutConfig.placementAdConfig.placementLayout[placementId]!! as TnkAdLayoutConfig.TnkPlacementAdListLayout

        return ITnkOffAdItem.newInstance(tnkContext, layoutItem.viewClass, adItem)
    }

    /**
     * When no ad has the given appId, onResult is never called. For example, an appId of 42 with
     * no matching ad returns silently. onResult receives (true, "success") on completion and
     * (false, message) on error.
     */
    fun onItemClick(appId: Long, onResult: (Boolean, String?) -> Unit) {
        adList.firstOrNull { it.appId == appId }?.let { item ->
            tnkContext.eventHandler.onItemSelected(item, object : AdEventListener {
                override fun onComplete(adItem: AdListVo, isInstalled: Boolean) {
                    onResult(true, "success")
                }

                override fun onError(result: TnkError) {
                    onResult(false, result.message)
                }
            })
        }
    }

    /**
     * Needs placementId from loadAdList. It builds one view item per ad, drops the previous layout
     * view, and creates a new layout that is initialised with this view and then filled. It
     * returns the item count, for example 5 for 5 loaded ads.
     */
    fun showAdList(): Int {
        Log.d("showAdList", "${adList.size}")
        // A second call replaces the earlier items and layout.
        adListViewItem.clear()
        adListViewItem.addAll(adList.map { getBasicAdItem(it) })
        placementViewLayout?.let { removeView(it) }
        placementViewLayout = initView(placementId!!).apply {
            initView(this@AdPlacementView)
            update(adListViewItem)
        }

        return adListViewItem.size
    }

    /**
     * Drops items whose ad isRemoved reports. For example, with 5 items of which 2 are removed,
     * the layout gets the remaining 3 and 3 is returned. If every item is removed, the layout is
     * left untouched, this view becomes GONE, and 0 is returned.
     */
    fun update(): Int {
        adListViewItem.removeAll(adListViewItem.filter {
            isRemoved(it.adItem)
        })

        if (adListViewItem.size > 0) {
            placementViewLayout?.update(adListViewItem)
        } else {
            visibility = GONE
        }

        return adListViewItem.size
    }
}
