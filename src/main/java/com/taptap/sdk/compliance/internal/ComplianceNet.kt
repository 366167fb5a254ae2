package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapHttpClient
import java.net.URL
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// The service's base address; runs and tests point it at the stand-in on loopback.
internal const val SERVER_PROPERTY = "taptap.compliance.server"

private val serverUrl get() = System.getProperty(SERVER_PROPERTY, "https://tds-tapsdk.cn.tapapis.com")

internal val host: String get() = URL(serverUrl).authority

internal val netApi get() = TapHttpClient(serverUrl, mapOf("client_id" to TapComplianceInternal.clientId))

internal fun logInfo(message: String) = TapLogger.logi("TapComplianceLog", message)

internal fun getAuthorization(url: String, method: String, kid: String, macKey: String): String? = try {
    val uri = URL(url)
    val ts = System.currentTimeMillis() / 1000
    val nonce = UUID.randomUUID().toString().take(8)
    val port = if (uri.port == -1) uri.defaultPort else uri.port
    val text = "$ts\n$nonce\n$method\n${uri.file}\n${uri.host}\n$port\n\n"
    val hmac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(macKey.toByteArray(), "HmacSHA1")) }
    val mac = Base64.getEncoder().encodeToString(hmac.doFinal(text.toByteArray()))
    "MAC id=\"$kid\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$mac\""
} catch (e: Exception) {
    TapLogger.loge("TapComplianceLog", "getAuthorization failed", e)
    null
}
