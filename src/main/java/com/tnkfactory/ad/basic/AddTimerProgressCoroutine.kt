package com.tnkfactory.ad.basic

import kotlin.jvm.internal.c0_2

internal class AddTimerProgressCoroutine(
    private val dialog: AdDetailNewsDialog,
    private val progress: c0_2,
) {

    /**
     * Writes straight to a view, so it must be called on the main thread.
     */
    fun execute() {
        dialog.progressCircular.progress = progress.a.toInt()
    }

}
