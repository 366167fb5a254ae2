/*
 * Exchanges a TapTap login access token for an anti-addiction token and reports the resulting
 * identity verification state on the main thread. The access token is first checked locally and
 * then used to MAC-sign a GET request. The reply goes through the SDK default parser and retry
 * policy. A server rejection for an invalid signature time triggers a bounded retry, whose budget
 * is kept in IdentityVerifyApi.tapAuthRequestRetryCount.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.getAuthorization
import com.taptap.sdk.compliance.internal.host
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.TapLoginModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.login.AccessToken

internal suspend fun getTokenWithTapTokenBody(
    accessToken: AccessToken?,
    callback: TapTapCallback<IdentityVerifyState>
) {
    // A token that fails the local check ends the call before any signing or network work.
    if (!TapLoginModel.checkAccessTokenLocally(accessToken)) {
        callback.onFail(TapTapException("no valid access token found"))
        return
    }

    val headers = accessToken?.let { token ->
        val pathWithQuery = "https://${host}/real-name/v1/anti-addiction-token-taptap?client_id=${TapComplianceInternal.clientId}"

        // The signature covers this full URL, the GET method, and the token's kid and macKey. If
        // it yields null, no Authorization header is added and the request is sent unsigned.
        getAuthorization(pathWithQuery, "GET", token.kid, token.macKey)?.let {
            mutableMapOf(
                "Authorization" to it
            )
        }
    } ?: mutableMapOf()

    netApi.get(
        "/real-name/v1/anti-addiction-token-taptap"
    ).also { builder ->
        headers.forEach {
            builder.addHeader(it.key, it.value)
        }
        if (TapComplianceInternal.isTestEnvironment) {
            // 测试环境下，增加测试环境参数
            builder.addQuery("test_mode", "1")
        }
    }.addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        .let { builder ->
            TapHttpCall(
                builder,
                TapHttpParser.SdkDefaultParser(parser = getTokenWithTapTokenParser),
                TapHttpRetry.SdkDefault(builder.backoffHandler)
            )
        }.enqueueResult().onSuccess { token ->
            dispatchMain {
                tokenSuccessAction(callback, token)
            }
        }.onFailure { throwable ->
            when {
                // 签名时间校验失败时重新发起请求
                throwable is TapHttpException.ServerError
                        && throwable.error.error == "invalid_time"
                        && IdentityVerifyApi.tapAuthRequestRetryCount > 0 -> {
                    // Each invalid_time retry spends one unit of the budget. With a budget of 1,
                    // the first such error retries once and a second one falls through to the
                    // error path. The return exits the whole function, so the error action is
                    // skipped for the retried attempt.
                    IdentityVerifyApi.tapAuthRequestRetryCount -= 1
                    IdentityVerifyApi.getTokenWithTapToken(accessToken, callback)
                    return
                }
                else -> {
                    // Any other failure, or an exhausted budget, restores the budget to 1 before
                    // the error is reported.
                    IdentityVerifyApi.tapAuthRequestRetryCount = 1
                }
            }
            dispatchMain {
                tokenErrorAction(callback, throwable)
            }
        }
}
