/*
 * Requests a pay-for-click reward for the dialog's ad and reports the outcome back on the dialog.
 * Success records the join, invokes the callback with true and sets pay_yn, while errors show a
 * toast. Text views are updated on the main dispatcher.
 */
package com.tnkfactory.ad.basic

import android.widget.Toast
import com.tnkfactory.ad.rwd.Settings
import com.tnkfactory.ad.rwd.TnkCore
import com.tnkfactory.ad.rwd.data.ResultState
import com.tnkfactory.ad.rwd.data.constants.ErrorCodes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RequestPayForClickCoroutine(
    private val dialog: AdDetailNewsDialog
) {

    suspend fun execute() {
        val result = TnkCore.serviceTask.reqeustPayForClick(dialog.appId, dialog.appId, dialog.cnts_type)
        // Checked after the request, so with no activity the result is discarded and nothing is
        // recorded or shown.
        val activity = dialog.activity ?: return
        when (result) {
            is ResultState.Success -> {
                try {
                    Settings.setUserJoined(activity, dialog.appId, null)
                    dialog.onRequestPayForClick?.invoke(true)
                    dialog.arguments?.putBoolean("pay_yn", true)
                    withContext(Dispatchers.Main) {
                        dialog.tvNewsResult.text = "적립 되었습니다."
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            is ResultState.Error -> {
                // Prefers the exception's own message and falls back to the text looked up by its
                // error code.
                val message = result.e.message ?: ErrorCodes.getErrorMessage(result.e.code)
                withContext(Dispatchers.Main) { // call when exception
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    withContext(Dispatchers.Main) {
                        dialog.tvNewsResult.text = "${message}적립 실패."
                    }
                }
            }
            else -> {}
        }
    }

}
