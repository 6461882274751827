/*
 * Holds the SDK's shared ad service client and offerwall repository. ServiceTask sends blocking
 * GET requests and wraps every outcome in a ResultState instead of throwing; call also checks the
 * result code in the answer. Request wraps such a call with success and error callbacks that run
 * on the caller's thread. OffRepository loads the ad and news lists through call, replaces the
 * shared lists under a lock, and posts dataChanged.
 */
package com.tnkfactory.ad.rwd

import androidx.lifecycle.MutableLiveData
import com.tnkfactory.ad.TnkError
import com.tnkfactory.ad.off.TnkAdItemRepository
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.repository.rpc.parser.AdListParser
import com.tnkfactory.ad.rwd.data.ResultState
import com.tnkfactory.ad.rwd.data.constants.ErrorCodes
import com.tnkfactory.ad.rwd.data.view.AdListCuration
import com.tnkfactory.framework.vo.ValueObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The SDK's core: the ad service client, the offerwall's ads and the CPS search. */
object TnkCore {

    val serviceTask = ServiceTask()

    val offRepository = OffRepository()

    /** Tells the ad service what the user searched for among the CPS ads. */
    fun cpsSearch(keyword: String) {
        // Blocks the calling thread until the request ends or times out; any failure comes back as
        // an Error.
        serviceTask.request("cps_search", "keyword" to keyword)
    }

    /** The ad service client. Each request is a GET of an address under baseUrl; the answer is JSON. */
    class ServiceTask {

        /** The ad service's address (a setting). */
        @Volatile
        var baseUrl = "http://127.0.0.1:8080/tnk/"

        /** Requests path (absolute, or relative to baseUrl); a transport or server failure is an Error. */
        fun request(path: String, vararg params: Pair<String, Any>): ResultState<ValueObject> = try {
            // Only the values are URL-encoded, while the names go in as given; app_id 5 becomes
            // app_id=5.
            val query = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
            val url = URL(URL(baseUrl.trimEnd('/') + "/"), if (query.isEmpty()) path else "$path?$query")
            val connection = url.openConnection() as HttpURLConnection
            // Connecting and reading each give up after 10 seconds, and a timeout becomes an Error
            // through the catch below.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Any status other than 200 becomes an Error carrying that status, and the body is
                // not read.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    ResultState.Error(TnkError(ErrorCodes.NETWORK_ERROR, "HTTP ${connection.responseCode}"))
                } else {
                    // Any exception from reading or parsing the body ends up in the catch below.
                    ResultState.Success(ValueObject.parse(connection.inputStream.reader().use { it.readText() }))
                }
            } finally {
                // Runs whether or not the answer was read.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Any exception, from a malformed address to a lost connection, becomes a
            // NETWORK_ERROR carrying the exception's message.
            ResultState.Error(TnkError(ErrorCodes.NETWORK_ERROR, e.message))
        }

        /** As request, but an answer whose result.ret_cd is not 0 is an Error with that code and its message. */
        fun call(path: String, vararg params: Pair<String, Any>): ResultState<ValueObject> {
            val rs = request(path, *params)
            // A failed request, or an answer with no result object, comes back unchanged.
            val result = (rs as? ResultState.Success)?.value?.get("result") as? ValueObject ?: return rs
            // A missing ret_cd, or one that is not an Int, counts as 0. For example, ret_cd 3 with
            // no ret_msg gives Error 3 with the message that ErrorCodes has for 3.
            val code = result["ret_cd"] as? Int ?: 0
            return if (code == 0) rs else ResultState.Error(TnkError(code, result["ret_msg"] as? String ?: ErrorCodes.getErrorMessage(code)))
        }

        /**
         * Uses request, so the result code in the answer is not checked here.
         */
        fun getPlacementAdList(placementId: String) = request("placement", "placement_id" to placementId)

        /**
         * Uses call, so a non-zero ret_cd is an Error even when the HTTP request succeeded.
         */
        fun click(appId: Long) = call("click", "app_id" to appId)

        /**
         * Moves the blocking call onto the IO dispatcher, so a coroutine on the main thread can
         * wait for it.
         */
        suspend fun reqeustPayForClick(appId: Long, clickId: Long, cntsType: Int) = withContext(Dispatchers.IO) {
            call("pay_for_click", "app_id" to appId, "click_id" to clickId, "cnts_type" to cntsType)
        }
    }

    /** A request whose answer goes to setOnSuccess or setOnError; execute() runs it on the caller's thread. */
    class Request<T>(private val run: () -> ResultState<T>) {
        /**
         * Both callbacks do nothing until they are set, so an outcome with no callback set is
         * dropped without notice.
         */
        private var onSuccess: (T) -> Unit = {}
        private var onError: (TnkError) -> Unit = {}

        fun setOnSuccess(callback: (T) -> Unit) = apply { onSuccess = callback }
        fun setOnError(callback: (TnkError) -> Unit) = apply { onError = callback }

        /**
         * Each execute runs the request again and then the matching callback, all on the calling
         * thread, which stays blocked until both finish.
         */
        fun execute() = when (val rs = run()) {
            is ResultState.Success -> onSuccess(rs.value)
            is ResultState.Error -> onError(rs.e)
        }
    }

    /** The offerwall's ads, curations and news ads as last loaded from the ad service. */
    class OffRepository {
        /**
         * These getters return the lists held by TnkAdItemRepository, so loads made here change
         * what it holds.
         */
        val adList: ArrayList<AdListVo> get() = TnkAdItemRepository._adList
        val curiation: ArrayList<AdListCuration> get() = TnkAdItemRepository._curation
        /**
         * Unlike adList, this list is kept by the repository itself.
         */
        val newsList = ArrayList<AdListVo>()
        /** Posts true whenever a load changed the lists. */
        val dataChanged = MutableLiveData<Boolean>()

        fun loadAdData() = Request {
            // The curation list is replaced inside load's lock, together with the ads.
            load("ad_list", adList) { vo -> curiation.clear(); curiation.addAll(AdListParser.parseCuration(vo["curation"] as ValueObject)) }
        }

        fun loadNewsAdData() = Request { load("news", newsList) {} }

        /**
         * When the call returns an Error, the lists keep their old contents.
         */
        private fun load(path: String, into: ArrayList<AdListVo>, more: (ValueObject) -> Unit): ResultState<ArrayList<AdListVo>> =
            when (val rs = serviceTask.call(path)) {
                is ResultState.Error -> rs
                is ResultState.Success -> {
                    val list = AdListParser.parseAdListItem(rs.value["ad_list"] as ValueObject)
                    // The answer is parsed before the lock is taken, so the lists are cleared only
                    // once a complete new list exists; the lock keeps two loads from mixing their
                    // items.
                    synchronized(this) {
                        into.clear()
                        into.addAll(list)
                        more(rs.value)
                    }
                    // postValue hands the change to the main thread, so it can be called from the
                    // IO thread; several posts made before it runs reach observers as one.
                    dataChanged.postValue(true)
                    // Returns the newly parsed list rather than the shared one.
                    ResultState.Success(list)
                }
            }
    }
}
