/*
 * Sends the anti-addiction heartbeat for the current play session and passes the parsed
 * CheckPlayResult to a callback. The session id is encoded as JSON and posted with the current
 * user's anti-addiction token in a header. The call runs through the SDK default parser and retry
 * policy, and its outcome goes either to the callback or to the internal notifier.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.request.HeartbeatRequestParams
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer

import org.json.JSONObject

internal suspend fun checkPlayBody(callback: TapTapCallback<CheckPlayResult>) {
    val body = try {
        val format: StringFormat = TapJson.json
        format.encodeToString(
            format.serializersModule.serializer<HeartbeatRequestParams>(),
            HeartbeatRequestParams(sessionId = PlayLogModel.sessionId)
        )
    } catch (e: Exception) {
        // An encoding failure is only logged: body becomes null and the heartbeat is still sent.
        TapLogger.loge("TapJson", throwable = e)
        null
    }

    // With no encoded body, the request carries an empty JSON object rather than being skipped.
    val params = body?.let { JSONObject(it) } ?: JSONObject()

    // When no user is signed in, the token header is sent as an empty string.
    netApi.postJson(
        "/anti-addiction/v1/heartbeat"
    ).also { builder ->
        if (TapComplianceInternal.isTestEnvironment) {
            // 测试环境下，增加测试环境参数
            builder.addQuery("test_mode", "1")
        }
        builder.addBody(params)
        logInfo("TapComplianceApi post: body=$params")
    }.addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        .let { builder ->
            TapHttpCall(
                builder,
                TapHttpParser.SdkDefaultParser(parser = checkPlayParser),
                TapHttpRetry.SdkDefault(builder.backoffHandler)
            )
        }.enqueueResult().onSuccess {
            callback.onSuccess(it)
        }.onFailure { throwable ->
            when {
                // An expired token goes to the internal notifier with code 9001, and the callback
                // gets neither onSuccess nor onFail.
                throwable.isTokenExpired() -> TapComplianceInternal.notifyMessageInternal(9001)
                else -> callback.onFail(TapTapException("checkPlay failed, cause=${throwable.message}"))
            }
        }
}
