/*
 * Submits a payment amount to the server for the current user. The amount is wrapped in a JSON
 * body and sent as a POST with an optional test_mode query and the anti-addiction token header.
 * The call runs with SubmitPaymentParser and default retry. The parsed JsonElement or the error
 * reaches the callback through a success or failure action passed to dispatchMain.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

internal class PaymentApiSubmitPaymentClosure(
    private val amount: Int,
    private val callback: TapTapCallback<JsonElement>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val requestParamEntity = JSONObject().apply {
            put("amount", amount)
        }
        val param = netApi.postJson("anti-addiction/v1/payment-submit")
        // Reparsing the text creates a new JSONObject with the same content, for example
        // {"amount":600}.
        val bodyJson = JSONObject(requestParamEntity.toString())
        if (TapComplianceInternal.isTestEnvironment) {
            param.addQuery("test_mode", "1")
        }
        param.addBody(bodyJson)
        // The full body, including the amount, is written to the log.
        logInfo("TapComplianceApi post: body=$bodyJson")
        // With no current user, the header value is an empty string.
        val accessToken = UserModel.currentUser?.accessToken ?: ""
        val request = param.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
        TapHttpCall(
            request,
            TapHttpParser.SdkDefaultParser(parser = SubmitPaymentParser),
            TapHttpRetry.SdkDefault(request.backoffHandler)
        ).enqueueResult()
            .onSuccess {
                dispatchMain(SubmitPaymentSuccessAction(callback, it))
            }.onFailure {
                // As in the check call, the failure action receives the error before the callback.
                dispatchMain(SubmitPaymentFailureAction(it, callback))
            }
    }
}
