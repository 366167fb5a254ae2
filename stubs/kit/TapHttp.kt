// Stand-in for the TapTap SDK kit's HTTP client: requests sent with HttpURLConnection
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class TapHttpClient(private val baseUrl: String, private val queries: Map<String, String>) {
    fun get(path: String) = TapHttpRequest(URL(URL(baseUrl), path), "GET").also { it.queries += queries }

    fun postJson(path: String) = TapHttpRequest(URL(URL(baseUrl), path), "POST").also { it.queries += queries }
}

class TapHttpRequest(private val url: URL, private val method: String) {
    internal val queries = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()
    private var body: JSONObject? = null
    val backoffHandler: (Int) -> Long = { attempt -> 500L shl attempt }

    fun addQuery(key: String, value: String) = apply { queries[key] = value }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun addBody(json: JSONObject) = apply { body = json }

    internal fun execute(): String {
        val query = queries.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val connection = URL("$url?$query").openConnection() as HttpURLConnection
        connection.requestMethod = method
        headers.forEach(connection::setRequestProperty)
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().use { it.readText() }
    }
}

@Serializable
class TapHttpError(val error: String = "", @SerialName("error_description") val errorDescription: String = "")

sealed class TapHttpException(message: String) : Exception(message) {
    class ServerError(val error: TapHttpError) : TapHttpException(error.errorDescription.ifEmpty { error.error })
}
