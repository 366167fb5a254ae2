package com.taptap.sdk.compliance.extensions

import android.os.Handler
import android.os.Looper

internal fun dispatchMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
