/*
 * Serves as the continue button of the SSL error dialog. It tells the handler to go on loading
 * despite the certificate error, or skips that step when the handler is null, and then reports the
 * click to the analytics helper.
 */
package com.bravovel.freshstore.ui.h5webview

import android.content.DialogInterface
import android.webkit.SslErrorHandler

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Continue button listener class.
 */
class SslContinueListener(private val handler: SslErrorHandler?) : DialogInterface.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
         handler?.proceed();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
