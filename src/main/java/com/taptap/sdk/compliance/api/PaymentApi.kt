package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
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

internal class CheckPaymentSuccessAction(
    private val callback: TapTapCallback<CheckPaymentResult>,
    private val result: CheckPaymentResult
) : () -> Unit {
    override fun invoke() = callback.onSuccess(result)
}

internal class CheckPaymentFailureAction(
    private val error: Throwable,
    private val callback: TapTapCallback<CheckPaymentResult>
) : () -> Unit {
    override fun invoke() = callback.onFail(TapTapException("checkPayment failed, cause=${error.message}"))
}

internal object SubmitPaymentParser : (JsonElement) -> JsonElement {
    override fun invoke(json: JsonElement) = json
}

internal class SubmitPaymentSuccessAction(
    private val callback: TapTapCallback<JsonElement>,
    private val result: JsonElement
) : () -> Unit {
    override fun invoke() = callback.onSuccess(result)
}

internal class SubmitPaymentFailureAction(
    private val error: Throwable,
    private val callback: TapTapCallback<JsonElement>
) : () -> Unit {
    override fun invoke() = callback.onFail(TapTapException("submitPayment failed, cause=${error.message}"))
}
