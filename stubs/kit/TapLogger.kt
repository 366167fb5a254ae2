// Stand-in for the TapTap SDK kit's logger: writes to android.util.Log
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    @JvmField
    var enableLog = false

    fun logi(tag: String, message: String) {
        if (enableLog) Log.i(tag, message)
    }

    fun loge(tag: String, message: String = "", throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
