/*
 * Asks the server for the current user's verification state without sending any personal data. It
 * makes a GET request with the user's access token in a header and decodes the response into an
 * IdentityVerifyState. The result goes to the remote success or failure handler through
 * dispatchMain.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.decodeFromString

internal suspend fun requestIdentityVerifyInfoRemotely(callback: TapTapCallback<IdentityVerifyState>) {
    val param = netApi.get("/real-name/v1/anti-addiction-token")
    // The test environment is flagged to the server by a query parameter
    if (TapComplianceInternal.isTestEnvironment) {
        param.addQuery("test_mode", "1")
    }
    // Without a current user, the token header is still sent, with an empty value.
    val accessToken = UserModel.currentUser?.accessToken ?: ""
    val request = param.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
    TapHttpCall(
        request,
        TapHttpParser.SdkDefaultParser<IdentityVerifyState> {
            TapJson.json.decodeFromString<IdentityVerifyState>(it.toString())
        },
        TapHttpRetry.SdkDefault(request.backoffHandler)
    )
        .enqueueResult()
        .onSuccess {
            // This follows the same path as the manual request but ends in the remote handlers.
            dispatchMain {
                onRemoteIdentityVerifySuccess(callback, it)
            }
        }
        .onFailure { error ->
            dispatchMain {
                onRemoteIdentityVerifyFailure(callback, error)
            }
        }
}
