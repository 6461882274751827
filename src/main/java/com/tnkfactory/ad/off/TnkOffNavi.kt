/*
 * Shows message dialogs with only an OK button over the activity it was made with.
 */
package com.tnkfactory.ad.off

import android.app.AlertDialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/** The offerwall's navigation: message dialogs over the activity. */
class TnkOffNavi(private val activity: AppCompatActivity) {

    /** Shows message with an OK button; onClose runs when the dialog goes away. */
    fun showDialog(context: Context, message: String, onClose: () -> Unit) {
        // Nothing is shown while the activity is finishing, and in that case onClose never runs.
        if (activity.isFinishing) return
        // onClose runs however the dialog goes away, whether by OK or by back.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClose() }
            .show()
    }
}
