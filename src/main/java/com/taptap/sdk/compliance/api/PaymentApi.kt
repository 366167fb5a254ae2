package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

internal object PaymentApi {
    fun checkPayment(amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        apiScope.launch { PaymentApiCheckPaymentClosure(amount, callback).invoke() }
    }

    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>) {
        apiScope.launch { PaymentApiSubmitPaymentClosure(amount, callback).invoke() }
    }
}

internal object CheckPaymentParser : (JsonElement) -> CheckPaymentResult {
    override fun invoke(json: JsonElement) = TapJson.json.decodeFromJsonElement(CheckPaymentResult.serializer(), json)
}

internal typealias CheckPaymentSuccessAction = SuccessAction<CheckPaymentResult>

internal class CheckPaymentFailureAction(error: Throwable, callback: TapTapCallback<CheckPaymentResult>) :
    FailureAction<CheckPaymentResult>("checkPayment", callback, error)

internal object SubmitPaymentParser : (JsonElement) -> JsonElement {
    override fun invoke(json: JsonElement) = json
}

internal typealias SubmitPaymentSuccessAction = SuccessAction<JsonElement>

internal class SubmitPaymentFailureAction(error: Throwable, callback: TapTapCallback<JsonElement>) :
    FailureAction<JsonElement>("submitPayment", callback, error)
