package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.api.PaymentApi
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import kotlinx.serialization.json.JsonElement

fun interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, *>?)
}

object TapTapCompliance {
    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.callback = callback
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        TapComplianceInternal.startup(activity, userId)
    }

    @JvmStatic
    fun checkPaymentLimit(amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        PaymentApi.checkPayment(amount, callback)
    }

    @JvmStatic
    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>) {
        PaymentApi.submitPayment(amount, callback)
    }
}
