/*
 * Shows a news ad's link in a WebView inside a dialog fragment and counts the reading time.
 * newInstance packs the ad's id, content type, link and view_sec into the arguments, and the
 * getters read them back from there, so they survive the fragment being recreated. onCreateView
 * loads the page and starts a timer that reports progress on every tick and asks for the reward
 * once the time has run out. Alert, confirm and prompt dialogs from the page are answered through
 * native dialogs.
 */
package com.tnkfactory.ad.basic

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.tnkfactory.ad.R
import com.tnkfactory.ad.off.data.AdListVo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A news ad's page. The reader is rewarded once the page has been open for the ad's view_sec
 * seconds; progressCircular shows the time gone by and tvNewsResult the reward's outcome.
 */
class AdDetailNewsDialog : DialogFragment() {

    val appId: Long get() = requireArguments().getLong("app_id")
    val cnts_type: Int get() = requireArguments().getInt("cnts_type")

    /** Told whether the reward was paid. */
    var onRequestPayForClick: ((Boolean) -> Unit)? = BooleanIgnoreLambda()

    lateinit var tvNewsResult: TextView
    lateinit var progressCircular: ProgressBar
    lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.com_tnk_offerwall_news_detail, container, false)
        tvNewsResult = view.findViewById(R.id.com_tnk_off_news_result)
        progressCircular = view.findViewById(R.id.com_tnk_off_news_progress)
        webView = view.findViewById(R.id.com_tnk_off_news_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // Routes the page's alert, confirm and prompt dialogs to ask; an alert has only OK, and
        // both its OK and its dismissal confirm.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult) =
                ask(message, JsAlertConfirm(result), JsAlertConfirm(result), false)

            override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult) =
                ask(message, JsAlertConfirm(result), JsCancelAction(result), true)

            override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult) =
                ask(message, JsPromptConfirm(result), JsCancelAction(result), true)
        }
        // A missing link argument loads an empty address.
        webView.loadUrl(requireArguments().getString("link_url", ""))
        // The timer starts along with the view, not when the page finishes loading.
        startTimer()
        return view
    }

    /** Answers a page dialog: OK runs ok, Cancel or back runs cancel. */
    private fun ask(message: String?, ok: () -> Unit, cancel: () -> Unit, withCancel: Boolean): Boolean {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> ok() }
            .apply { if (withCancel) setNegativeButton(android.R.string.cancel) { _, _ -> cancel() } }
            .setOnCancelListener { cancel() }
            .show()
        // Returning true tells the WebView that this code shows the dialog and will confirm or
        // cancel result, so the page waits until one of them runs.
        return true
    }

    private fun startTimer() {
        // Reading time in milliseconds: a view_sec of 5 gives 5000. A view_sec of 0 or less skips
        // the loop and asks for the reward at once.
        val total = requireArguments().getInt("view_sec") * 1000L
        // One holder is shared by every progress update, and its value is overwritten on each
        // tick.
        val progress = Ref.LongRef()
        // Runs in the fragment's lifecycle scope, so closing the dialog before the time is up
        // cancels the timer and no reward is asked for.
        lifecycleScope.launch {
            var elapsed = 0L
            while (elapsed < total) {
                delay(TICK_MS)
                elapsed += TICK_MS
                // Percent done: with a total of 5000, the first tick gives 100 * 100 / 5000 = 2
                // and the last gives 100. Because total is a whole number of seconds and ticks are
                // 100 ms, elapsed meets total exactly.
                progress.element = elapsed * 100 / total
                AddTimerProgressCoroutine(this@AdDetailNewsDialog, progress).execute()
            }
            // Runs once, after the last tick.
            RequestPayForClickCoroutine(this@AdDetailNewsDialog).execute()
        }
    }

    companion object {
        private const val TICK_MS = 100L

        /**
         * The ad's fields go into the arguments Bundle, where the getters and the timer read them.
         */
        fun newInstance(item: AdListVo) = AdDetailNewsDialog().apply {
            arguments = Bundle().apply {
                putLong("app_id", item.appId)
                putInt("cnts_type", item.cntsType)
                putString("link_url", item.linkUrl)
                putInt("view_sec", item.viewSec)
            }
        }
    }
}
