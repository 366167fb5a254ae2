// Stand-in for the TapTap SDK kit's response parser and retry policy
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapHttpError
import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.ConnectException

abstract class TapHttpParser<T> {
    abstract fun parse(body: String): T

    class SdkDefaultParser<T>(private val parser: (JsonElement) -> T) : TapHttpParser<T>() {
        override fun parse(body: String): T {
            val envelope = TapJson.json.parseToJsonElement(body).jsonObject
            val data = envelope["data"] ?: JsonNull
            if (envelope["success"]?.jsonPrimitive?.boolean == true) return parser(data)
            throw TapHttpException.ServerError(TapJson.json.decodeFromJsonElement(TapHttpError.serializer(), data))
        }
    }
}

abstract class TapHttpRetry {
    abstract suspend fun run(request: TapHttpRequest): String

    class SdkDefault(private val backoffHandler: (Int) -> Long) : TapHttpRetry() {
        override suspend fun run(request: TapHttpRequest): String {
            repeat(3) { attempt ->
                try {
                    return request.execute()
                } catch (e: ConnectException) {
                    delay(backoffHandler(attempt))
                }
            }
            return request.execute()
        }
    }
}
