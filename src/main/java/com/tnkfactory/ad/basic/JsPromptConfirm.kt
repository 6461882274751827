/*
 * Confirms the wrapped JsResult when invoked, without supplying any prompt text.
 */
package com.tnkfactory.ad.basic

import android.webkit.JsResult

internal class JsPromptConfirm(
    private val result: JsResult
) : () -> Unit {

    override fun invoke() = result.confirm()

}
