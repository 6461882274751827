/*
 * Ties the calling activity to one AdEventHandler, made with this context, which handles clicks in
 * that activity.
 */
package com.tnkfactory.ad

import androidx.appcompat.app.AppCompatActivity
import com.tnkfactory.ad.off.AdEventHandler

/** The calling app's activity and the handler of ad clicks made in it. */
class TnkContext(val activity: AppCompatActivity) {
    val eventHandler = AdEventHandler(this)
}
