/*
 * Runs a full-screen search over the CPS ads already held in TnkCore.offRepository, switching
 * between a recent-keyword list and a result grid. onCreate wires the views and listeners, then
 * inputMode(true) shows saved keywords and the keyboard. searchItem filters the ads, rebuilds the
 * result adapter, saves the keyword and calls inputMode(false). Recent keywords live in Settings,
 * which saveCpsSearchResultKeyword and removeKeyword rewrite, while arrKeywordHolder mirrors the
 * rows in keywordAdapter. The dialog is its own LifecycleOwner, so lifecycleScope and the LiveData
 * observer are tied to it.
 */
package com.tnkfactory.ad.basic

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tnkfactory.ad.R
import com.tnkfactory.ad.TnkAdAnalytics
import com.tnkfactory.ad.TnkAdConfig
import com.tnkfactory.ad.TnkContext
import com.tnkfactory.ad.off.TnkOffNavi
import com.tnkfactory.ad.rwd.Settings
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.data.layout.TnkLayoutType
import com.tnkfactory.ad.style.DpUtil
import com.tnkfactory.ad.style.ITnkOffAdItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TnkCpsSearchDialog(context: Context) : Dialog(context, R.style.tnk_full_screen_dialog), LifecycleOwner {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * Each view property calls findViewById on every read, so these return views only after
     * setContentView has run in onCreate.
     */
    val comTnkOffRvSearchResult: RecyclerView get() = findViewById(R.id.com_tnk_off_rv_search_result)
    val comTnkOffRvSearchKeyword: RecyclerView get() = findViewById(R.id.com_tnk_off_rv_search_keyword)
    val comTnkOffCpsSearchInput: EditText get() = findViewById(R.id.com_tnk_off_cps_search_input)
    val comTnkOffCpsSearchClear: View get() = findViewById(R.id.com_tnk_off_cps_search_clear)
    val comTnkOffCpsSearchIcon: View get() = findViewById(R.id.com_tnk_off_cps_search_icon)
    val comTnkOffCpsSearchClose: View get() = findViewById(R.id.com_tnk_off_header_close)
    val adapter = GroupAdapter<GroupieViewHolder>()
    val keywordAdapter = GroupAdapter<GroupieViewHolder>()
    val resultHeader = TnkCpsSearchResultHeader()
    val bottomMargin = TnkAdListEmptyItem(DpUtil.dpToPx(20f))

    /**
     * The constructor context must be an AppCompatActivity; any other Context throws
     * ClassCastException when the dialog is built.
     */
    val activity = context as AppCompatActivity
    val mTnkContext = TnkContext(activity)
    /**
     * Holds the keyword rows shown in keywordAdapter; removeKeyword edits this list and then diffs
     * the adapter against it.
     */
    val arrKeywordHolder = arrayListOf<KeywordHolder>()

    init {
        // Moving the registry to STARTED at construction makes observers registered in onCreate
        // active right away.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        this.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Passing true shows the keyword list and the keyboard and reloads keywords from Settings;
     * false shows results and hides the keyboard. Both keyboard calls are posted 100 ms later on
     * the input view.
     */
    fun inputMode(enable: Boolean) {
        if (enable) {
            comTnkOffRvSearchKeyword.visibility = View.VISIBLE
            comTnkOffRvSearchResult.visibility = View.GONE
            // 입력창에 포커스 주기
            comTnkOffCpsSearchInput.postDelayed({
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(comTnkOffCpsSearchInput, InputMethodManager.SHOW_IMPLICIT)
            }, 100)
            // 최근검색어 가져오기
            keywordAdapter.clear()
            // keywordAdapter was just cleared, so with no saved keywords the list stays empty;
            // arrKeywordHolder is replaced only when keywords exist.
            val list = Settings.loadCpsSearchResultKeyword(context)
            if (list.isNotEmpty()) {
                arrKeywordHolder.clear()
                arrKeywordHolder.addAll(list.map { KeywordHolder(it) })
                keywordAdapter.addAll(arrKeywordHolder)
            }
        } else {
            comTnkOffRvSearchKeyword.visibility = View.GONE
            comTnkOffRvSearchResult.visibility = View.VISIBLE
            comTnkOffCpsSearchInput.postDelayed({
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(comTnkOffCpsSearchInput.windowToken, 0)
            }, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_tnk_offerwall_cps_search_dialog)

        comTnkOffRvSearchResult.adapter = adapter
        // Twelve spans combined with Groupie's spanSizeLookup let each item set its own width
        // through its span size.
        comTnkOffRvSearchResult.layoutManager = GridLayoutManager(context, 12, GridLayoutManager.VERTICAL, false).apply {
            adapter.spanCount =12
            spanSizeLookup = adapter.spanSizeLookup
        }

        comTnkOffRvSearchKeyword.adapter = keywordAdapter
        comTnkOffRvSearchKeyword.layoutManager = LinearLayoutManager(context)

        // Enter is handled only on key release; returning true consumes it, and other keys pass
        // through to the EditText.
        comTnkOffCpsSearchInput.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                searchItem(comTnkOffCpsSearchInput.text.toString())
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        comTnkOffCpsSearchClear.setOnClickListener {
            comTnkOffCpsSearchInput.setText("")
            inputMode(true)
        }
        // Only the icon tap logs the analytics event; searching with Enter does not log.
        comTnkOffCpsSearchIcon.setOnClickListener {
            TnkAdAnalytics.logEvent("tnk_ev_search_cps", hashMapOf("item_id" to "cps_search").apply {
                put("item_name", "${comTnkOffCpsSearchInput.text}")
            })
            searchItem(comTnkOffCpsSearchInput.text.toString())
        }
        comTnkOffCpsSearchClose.setOnClickListener {
            dismiss()
        }
        comTnkOffCpsSearchInput.isFocusableInTouchMode = true
        comTnkOffCpsSearchInput.setOnClickListener {
            inputMode(true)
        }
        comTnkOffCpsSearchInput.requestFocus()
        // Posted 500 ms later, after the dialog is shown, so it can enter keyword mode and raise
        // the keyboard.
        comTnkOffCpsSearchInput.postDelayed({
            inputMode(true)
        }, 500)

        // '데이터가 갱신(dataChanged)' 신호가 오는지 감시
        TnkCore.offRepository.dataChanged.observe(this) {
            // 갱신 되었으면 어댑터 새로고침
            if (it) {
                // This only rebinds items already in the adapter; it does not re-run the filtering
                // in searchItem.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /** A dialog stops when it is dismissed: its lifecycle ends, and with it the observer added in onCreate. */
    override fun onStop() {
        super.onStop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * An empty keyword shows a prompt and stops. Otherwise the remote cpsSearch starts on IO,
     * while the adapter is rebuilt at once from the cached adList.
     */
    fun searchItem(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            TnkOffNavi(activity).showDialog(context, "검색어를 입력하세요") {
            }
            return
        }
        // 검색 실행
        lifecycleScope.launch(Dispatchers.IO) {
            TnkCore.cpsSearch(keyword)
        }
        adapter.clear()
        // A keyword that parses as a Long matches only by appId: "12345" keeps ads with appId
        // 12345. Any other keyword throws NumberFormatException and falls back to a substring
        // match on title or corp_desc among adType 4 ads.
        var searchList = try {
            // 앱아이디로 검색했다면 앱아이디 매칭 우선
            val appId = keyword.toLong()
            TnkCore.offRepository.adList.filter { it.appId == appId }
        } catch (e: Exception) {
            TnkCore.offRepository.adList.filter { it.adType == 4 && (it.title.contains(keyword) || it.corp_desc.contains(keyword)) }
        }
        // 결과가 없다면?
        if (searchList.isEmpty()) {
            adapter.add(TnkCpsSearchNotExist(keyword))
            // Recommendations come from the first curation with crt_type 4; without one, the id
            // list is empty and so is recommendList.
            val appIdList = TnkCore.offRepository.curiation.firstOrNull { it.crt_type == 4 }?.app_id_list
                ?: arrayListOf()
            val recommendList = TnkCore.offRepository.adList.filter {
                appIdList.contains(it.appId)
            }
            // 추천 목록은 최대 4개
            searchList = recommendList.subList(0, if (recommendList.size > 3) 4 else recommendList.size)
        } else {
            resultHeader.setKeyword(keyword, searchList.size)
            adapter.add(resultHeader)
        }

        saveCpsSearchResultKeyword(keyword)

        // This is true here only if the recommendations were also empty; the not-exist header then
        // stays above the full adType 4 list.
        if (searchList.isEmpty()) {
            // 검색결과가 없은 경우 목록은 전체 cps 광고 목록을 만들어서 박아둔다.
            searchList = TnkCore.offRepository.adList.filter {
                it.adType == 4
            }
        }
        val itemList = ArrayList<ITnkOffAdItem>()
        // Each ad gets a new instance, made by reflection, of the view class configured for
        // AD_LIST_CPS_MY_FAVORITE, so that class needs an accessible no-argument constructor.
        searchList.forEach { adListVo ->
            val newItem = TnkAdConfig.getLayoutInfo(TnkLayoutType.AD_LIST_CPS_MY_FAVORITE).viewClass
                .java.newInstance() as ITnkOffAdItem
            newItem.onItemInit(mTnkContext, adListVo)
            itemList.add(newItem)
        }
        // Positions are zero-based and follow the search order.
        itemList.forEachIndexed { index, item ->
            item.setPosition(index)
        }
        adapter.addAll(itemList)
        // The bottom margin item is added last, so it always closes the list.
        adapter.add(bottomMargin)
        inputMode(false)
    }

    fun saveCpsSearchResultKeyword(keyword: String) {
        // A search for this exact literal returns without changing the stored keywords.
        if (keyword == "147359123258") return
        // 이전에 저장된 내용이라면 삭제하고
        val keywordList = Settings.loadCpsSearchResultKeyword(context).toMutableList()
        keywordList.removeAll { it == keyword }
        // 가장 잘 보이도록 가장 위로 삽입하되 10개만 유지.
        val sublist = if (keywordList.size > 9) keywordList.subList(0, 9) else keywordList
        // subList is a view over keywordList; copying it keeps the insert from writing through.
        val newList = ArrayList(sublist)
        newList.add(0, keyword)
        Settings.saveCpsSearchResultKeyword(context, newList)
    }

    /**
     * An inner class, so each row can reach the dialog's input field and searchItem; the click
     * handlers are reset on every bind.
     */
    inner class KeywordHolder(val keyword: String) : Item<GroupieViewHolder>() {
        override fun getLayout(): Int = R.layout.com_tnk_offerwall_cps_search_keyword
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.itemView.findViewById<View>(R.id.com_tnk_off_cps_search_remove).setOnClickListener {
                removeKeyword(keyword)
            }
            viewHolder.itemView.apply {
                findViewById<TextView>(R.id.com_tnk_off_cps_search_keyword).text = keyword
                setOnClickListener {
                    // The field is filled first so the input matches the results being shown.
                    comTnkOffCpsSearchInput.setText(keyword)
                    searchItem(keyword)
                }
            }
        }
    }

    /**
     * saveCpsSearchResultKeyword keeps each keyword once, so one remove clears it from storage.
     * update then diffs keywordAdapter against the trimmed holder list, so only that row
     * disappears.
     */
    fun removeKeyword(keyword: String) {
        // 저장소에서 삭제
        val newList = Settings.loadCpsSearchResultKeyword(context)
        newList.remove(keyword)
        Settings.saveCpsSearchResultKeyword(context, newList)
        // 아답터의 아이템을 삭제
        arrKeywordHolder.find { it.keyword == keyword }?.let { arrKeywordHolder.remove(it) }
        keywordAdapter.update(arrKeywordHolder)
    }
}
