/*
 * Callback that confirms the wrapped JavaScript dialog result when invoked.
 */
package com.tnkfactory.ad.basic

import android.webkit.JsResult

internal class JsAlertConfirm(
    private val result: JsResult
) : () -> Unit {

    override fun invoke() = result.confirm()

}
