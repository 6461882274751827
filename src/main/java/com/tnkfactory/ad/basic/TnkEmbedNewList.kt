/*
 * A horizontal strip of news ads that acts as its own lifecycle owner, so its coroutines and
 * LiveData observation end with it. Construction inflates the layout and drives the lifecycle
 * state from window attach and detach and from the host activity's destruction. It then either
 * loads news ads on an IO coroutine or, if the shared repository already holds them, shows them at
 * once. Both paths end in addItems, which builds each item through getBasicAdItem on the main
 * thread. getPopular filters and sorts the same news list separately, and adList caches its first
 * result.
 */
package com.tnkfactory.ad.basic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tnkfactory.ad.R
import com.tnkfactory.ad.TnkAdConfig
import com.tnkfactory.ad.TnkContext
import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.off.data.hasValidClick
import com.tnkfactory.ad.off.data.isInstallComplete
import com.tnkfactory.ad.off.data.isInstalled
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.Utils
import com.tnkfactory.ad.rwd.data.layout.TnkLayoutType
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TnkEmbedNewList(private val tnkContext: TnkContext) : LinearLayout(tnkContext.activity), LifecycleOwner {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    val mContext: AppCompatActivity = tnkContext.activity

    lateinit var root: ViewGroup
    lateinit var recyclerview: RecyclerView

    val adapter = GroupAdapter<GroupieViewHolder>()

    init {

        root = LayoutInflater.from(mContext)
            .inflate(R.layout.com_tnk_offerwall_ad_popular_list, this, false) as ViewGroup
        this.addView(root)
        recyclerview = root.findViewById(R.id.com_tnk_off_rv_popular_list)

        // 생명주기 관리
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        // A freshly built view has no parent yet, so this usually takes the listener branch: the
        // first attach moves the state to RESUMED and the listener removes itself.
        if (ViewCompat.isAttachedToWindow(this)) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        } else {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    removeOnAttachStateChangeListener(this)
                    lifecycleRegistry.currentState = Lifecycle.State.RESUMED
                }

                override fun onViewDetachedFromWindow(view: View) {
                }
            })
        }
        // In the usual detached case this moves the state straight from INITIALIZED to CREATED.
        // The listener that drops back to CREATED on detach is registered only when the view is
        // already attached here.
        if (!ViewCompat.isAttachedToWindow(this)) {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        } else {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                }

                override fun onViewDetachedFromWindow(view: View) {
                    removeOnAttachStateChangeListener(this)
                    lifecycleRegistry.currentState = Lifecycle.State.CREATED
                }
            })
        }

        // The activity's end ends this view's lifecycle, which removes the observer below and
        // cancels the view's coroutines.
        mContext.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        })

        recyclerview.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerview.adapter = adapter

        // 뉴스 광고
        if (TnkCore.offRepository.newsList.isEmpty()) {
            // The success callback runs addItems, which switches to the main thread by itself, so
            // updating the adapter is not done from this IO coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                TnkCore.offRepository.loadNewsAdData()
                    .setOnSuccess { list: ArrayList<AdListVo> ->
                        addItems(list)
                    }
                    .setOnError { _: TnkError ->
                        lifecycleScope.launch(Dispatchers.Main) {
                        }
                    }
                    .execute()
            }

            // With this view as owner, values arrive only while its lifecycle is at least STARTED,
            // which is after attach. The observer is removed at DESTROYED.
            TnkCore.offRepository.dataChanged.observe(this) { onDataChanged(this@TnkEmbedNewList, it) }
        } else {
            // A cached list is shown without a load and without observing dataChanged.
            addItems(TnkCore.offRepository.newsList)
        }
    }

    fun addItems(arrListVo: ArrayList<AdListVo>) {
        // Adapter changes must happen on the main thread, and this launch is cancelled once the
        // view's lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val items = arrListVo.map { getBasicAdItem(it) }
                // update diffs the new groups against the current ones, so a repeated call
                // replaces the list instead of appending to it.
                adapter.update(items)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private fun onDataChanged(newList: TnkEmbedNewList, changed: Boolean) {
            if (changed) {
                // Rebinds every shown item without rebuilding the groups, and only when the flag
                // is true.
                newList.adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    /** 현재 광고 목록 */
    val adList: List<AdListVo> by lazy { getPopular() }
    fun getBasicAdItem(adItem: AdListVo) : ITnkOffAdItem {
        // Every news item uses the view class registered for the news list layout.
        val layoutItem = TnkAdConfig.getLayoutInfo(TnkLayoutType.AD_LIST_NEWS)
        return ITnkOffAdItem.newInstance(
            tnkContext,
            layoutItem.viewClass,
            adItem
        )
    }

    /**
     * 사용자의 지면 타겟팅 혹은 일반 타겟팅에 해당하고, 금액이 존재하는 광고목록을 획득한다.
     * - 광고가 설치이면서, 이미 설치된 경우 -> 제외
     */
    fun getPopular() : List<AdListVo> {
        return TnkCore.offRepository.newsList.asSequence()
            .filter { adItem ->
                Utils.checkTargeting(mContext, adItem)
                        && adItem.pointAmount > 0
                        && adItem.onError == false
            }
            .filter { adItem ->
                // 데이터 설치이면서 이미설치되어 있는 건은  더보기 목록에서도 제외한다.
                if(adItem.hideInstalled == "Y" && adItem.isInstalled(mContext) && adItem.hasValidClick(mContext) == false) {
                    // An ad is dropped only when all three hold: hideInstalled is "Y", the app is
                    // installed and no valid click exists.
                    return@filter false // 새로운 광고목록에서도 제외
                } else {
                    return@filter true
                }
            }
            .sortedWith { o1, o2 ->
                // 설치가 완료된 광고요소라면 상단에 노출
                val weight1 = o1.isInstallComplete(mContext)
                val weight2 = o2.isInstallComplete(mContext)
                // Reversed Boolean order puts completed installs first, because true sorts after
                // false. For example, [A not complete, B complete] becomes [B, A]. The sort is
                // stable, so ties keep their repository order.
                weight2.compareTo(weight1)
            }.toList()
    }
}
