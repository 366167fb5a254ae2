/*
 * Upgrades a locally cached legacy anti-addiction token by posting it to the token-upgrade
 * endpoint, packaged as a suspend function object that the caller invokes. The token pair read
 * from TapComplianceSettings is checked first, then serialized through TapJson into the request
 * body. The current user's access token goes in a header, and the call runs with
 * upgradeTokenParser and the default backoff retry. The outcome is wrapped in a success or failure
 * action and passed to dispatchMain. After a failed upgrade, the cached legacy token is cleared
 * for the current user id.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.request.UpgradeTokenRequestParams
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapComplianceSettings
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer
import org.json.JSONObject
import kotlin.reflect.typeOf

internal class IdentityVerifyApiUpgradeTokenClosure(
    private val callback: TapTapCallback<IdentityVerifyState>
) : suspend () -> Unit {

    override suspend fun invoke() {
        // 先读取本地保存的旧token
        val cacheToken: Pair<String, Int> = TapComplianceSettings.cachedLegacyAccessToken
        // An empty token string or a negative second value fails immediately without any network
        // request, for example ("abc", -1). This path calls callback.onFail directly rather than
        // going through dispatchMain.
        if (cacheToken.first.isEmpty() || cacheToken.second < 0) {
            callback.onFail(TapTapException("legacy token invalid"))
            return
        }
        TapLogger.logi("TapComplianceLog", "has cached v1 token")
        val requestParamEntity = UpgradeTokenRequestParams(cacheToken.first)
        // If serialization throws, the error is logged and body becomes null.
        val body: String? = try {
            val format: StringFormat = TapJson.json
            val serializer = format.serializersModule.serializer(typeOf<UpgradeTokenRequestParams>())
            format.encodeToString(serializer, requestParamEntity)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        val param = netApi.postJson("/real-name/v1/anti-addiction-token-upgrade")
        // The kotlinx JSON text is reparsed into an org.json JSONObject, the form handed to
        // addBody. A null body becomes an empty object, so the request is still sent.
        val bodyJson = if (body != null) JSONObject(body) else JSONObject()
        if (TapComplianceInternal.isTestEnvironment) {
            param.addQuery("test_mode", "1")
        }
        param.addBody(bodyJson)
        logInfo("TapComplianceApi post")
        // With no current user, the header is still added, with an empty value.
        val accessToken = UserModel.currentUser?.accessToken ?: ""
        val request = param.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
        // Parsing goes through upgradeTokenParser, and retries use the request's own
        // backoffHandler.
        TapHttpCall(
            request,
            TapHttpParser.SdkDefaultParser(parser = upgradeTokenParser),
            TapHttpRetry.SdkDefault(request.backoffHandler)
        ).enqueueResult()
            .onSuccess {
                dispatchMain(UpgradeTokenSuccessAction(callback, it))
            }.onFailure {
                dispatchMain(UpgradeTokenFailureAction(callback, it))
                // 升级失败后旧token不再使用
                TapComplianceSettings.clearLegacyCachedToken(TapComplianceInternal.getUserId())
            }
    }
}
