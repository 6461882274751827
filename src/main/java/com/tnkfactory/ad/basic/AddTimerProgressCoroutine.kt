/*
 * Copies the shared long progress value, truncated to Int, onto the dialog's circular progress
 * bar.
 */
package com.tnkfactory.ad.basic

import kotlin.jvm.internal.Ref

internal class AddTimerProgressCoroutine(
    private val dialog: AdDetailNewsDialog,
    private val progress: Ref.LongRef,
) {

    fun execute() {
        dialog.progressCircular.progress = progress.element.toInt()
    }

}
