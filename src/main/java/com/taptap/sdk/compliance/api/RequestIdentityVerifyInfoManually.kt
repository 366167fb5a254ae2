/*
 * Submits a name and id card number entered by hand for identity verification. The two values are
 * serialized into a JSON body and posted with the current user's access token in a header. The
 * response is decoded into an IdentityVerifyState. Only the manual success or failure handler ever
 * sees the outcome, reached through dispatchMain.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.request.IdentityVerifyRequestParams
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.json.JSONObject

internal suspend fun requestIdentityVerifyInfoManually(
    name: String,
    idCard: String,
    callback: TapTapCallback<IdentityVerifyState>
) {
    val params = IdentityVerifyRequestParams(name, idCard)
    // If serializing the parameters throws, the error is logged and the request is still sent,
    // with an empty JSON object as its body.
    val bodyString: String? = try {
        TapJson.json.encodeToString(params)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }
    val param = netApi.postJson("/real-name/v1/anti-addiction-token-manual")
    val body = if (bodyString != null) JSONObject(bodyString) else JSONObject()
    // The test environment is flagged to the server by a query parameter
    if (TapComplianceInternal.isTestEnvironment) {
        param.addQuery("test_mode", "1")
    }
    param.addBody(body)
    // The body holds the user's name and id card number, so it is not written to the log
    logInfo("TapComplianceApi post: body=<redacted>")
    // When there is no current user, the header is still added with an empty string rather than
    // left out.
    val accessToken = UserModel.currentUser?.accessToken ?: ""
    val request = param.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
    TapHttpCall(
        request,
        TapHttpParser.SdkDefaultParser<IdentityVerifyState> {
            // The default parser hands over the response data, and its string form is decoded as
            // an IdentityVerifyState.
            TapJson.json.decodeFromString<IdentityVerifyState>(it.toString())
        },
        TapHttpRetry.SdkDefault(request.backoffHandler)
    )
        .enqueueResult()
        .onSuccess {
            // A decoded state goes to the manual success handler, and any failure, including
            // retries running out, goes to the manual failure handler.
            dispatchMain {
                onManualIdentityVerifySuccess(callback, it)
            }
        }
        .onFailure { error ->
            dispatchMain {
                onManualIdentityVerifyFailure(callback, error)
            }
        }
}
