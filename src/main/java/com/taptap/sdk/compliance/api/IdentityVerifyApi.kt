package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

internal val apiScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

internal object IdentityVerifyApi {
    // Left for a rerun after the service answers invalid_time.
    var tapAuthRequestRetryCount = 1

    fun getTokenWithTapToken(accessToken: AccessToken?, callback: TapTapCallback<IdentityVerifyState>) =
        request(callback) { getTokenWithTapTokenBody(accessToken, callback) }

    fun upgradeToken(callback: TapTapCallback<IdentityVerifyState>) =
        request(callback, IdentityVerifyApiUpgradeTokenClosure(callback))

    fun getIdentityVerifyInfo(callback: TapTapCallback<IdentityVerifyState>) =
        request(callback) { requestIdentityVerifyInfoRemotely(callback) }

    fun submitIdentityVerifyInfo(name: String, idCard: String, callback: TapTapCallback<IdentityVerifyState>) =
        request(callback) { requestIdentityVerifyInfoManually(name, idCard, callback) }

    private fun request(callback: TapTapCallback<IdentityVerifyState>, block: suspend () -> Unit) {
        apiScope.launch {
            try {
                block()
            } catch (e: Exception) {
                dispatchMain { requestIdentityVerifyFailBody(callback, e) }
            }
        }
    }
}

internal val getTokenWithTapTokenParser: (JsonElement) -> IdentityVerifyState = {
    TapJson.json.decodeFromJsonElement(IdentityVerifyState.serializer(), it)
}

internal val upgradeTokenParser = getTokenWithTapTokenParser

// A request's result and failure, posted to the main thread for its callback.
internal class SuccessAction<T>(private val callback: TapTapCallback<T>, private val result: T) : () -> Unit {
    override fun invoke() = callback.onSuccess(result)
}

internal open class FailureAction<T>(
    private val request: String,
    private val callback: TapTapCallback<T>,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() = callback.onFail(TapTapException("$request failed, cause=${error.message}"))
}

internal typealias UpgradeTokenSuccessAction = SuccessAction<IdentityVerifyState>

internal class UpgradeTokenFailureAction(callback: TapTapCallback<IdentityVerifyState>, error: Throwable) :
    FailureAction<IdentityVerifyState>("upgradeToken", callback, error)

internal fun tokenSuccessAction(callback: TapTapCallback<IdentityVerifyState>, state: IdentityVerifyState) =
    callback.onSuccess(state)

// The service's own message (error_description) reaches the callback.
internal fun tokenErrorAction(callback: TapTapCallback<IdentityVerifyState>, error: Throwable) =
    callback.onFail(TapTapException(error.message))

internal val onRemoteIdentityVerifySuccess = ::tokenSuccessAction
internal val onRemoteIdentityVerifyFailure = ::tokenErrorAction
internal val onManualIdentityVerifySuccess = ::tokenSuccessAction
internal val onManualIdentityVerifyFailure = ::tokenErrorAction
