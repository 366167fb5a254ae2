/*
 * Asks the server whether a payment of the given amount is allowed for the current user. A GET
 * request is built with the amount as a query, plus test_mode in test environments and the
 * anti-addiction token header. It runs with CheckPaymentParser and default retry. The result is
 * wrapped in a success or failure action for dispatchMain.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry

internal class PaymentApiCheckPaymentClosure(
    private val amount: Int,
    private val callback: TapTapCallback<CheckPaymentResult>
) : suspend () -> Unit {

    override suspend fun invoke() {
        // The amount is sent as its decimal text, so 600 becomes "600". The map is copied into
        // queries by the loop below.
        val queries = mutableMapOf("amount" to "$amount")
        val param = netApi.get("/anti-addiction/v1/payable")
        for ((key, value) in queries) {
            param.addQuery(key, value)
        }
        if (TapComplianceInternal.isTestEnvironment) {
            param.addQuery("test_mode", "1")
        }
        // A missing current user yields an empty token header instead of skipping the request.
        val accessToken = UserModel.currentUser?.accessToken ?: ""
        val request = param.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
        TapHttpCall(
            request,
            TapHttpParser.SdkDefaultParser(parser = CheckPaymentParser),
            TapHttpRetry.SdkDefault(request.backoffHandler)
        ).enqueueResult().onSuccess {
            dispatchMain(CheckPaymentSuccessAction(callback, it))
        }.onFailure {
            // The failure action takes the error first and the callback second, the reverse of the
            // success action.
            dispatchMain(CheckPaymentFailureAction(it, callback))
        }
    }
}
