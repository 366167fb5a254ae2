// Stand-in for the anti-addiction service: an HTTP server on loopback that does the real checks
package antiaddiction

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class AntiAddictionService(port: Int = 0) {
    private class Player(var verified: Boolean = false, var age: Int = -1) {
        var month: YearMonth = YearMonth.now()
        var paid = 0
            get() = if (month == YearMonth.now()) field else 0.also { month = YearMonth.now(); field = 0 }
    }

    private class Refusal(val error: String, description: String, val status: Int = 400) : Exception(description)

    private val byToken = ConcurrentHashMap<String, Player>()
    private val byAccount = ConcurrentHashMap<String, Player>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val address get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/", ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.bufferedReader().readText()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val token = exchange.requestHeaders.getFirst("X-TAP-Anti-Addiction-Token").orEmpty()
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        val (status, data) = try {
            200 to answer(route, query, body, token, exchange.requestHeaders.getFirst("Authorization"))
        } catch (e: Refusal) {
            e.status to JSONObject().put("error", e.error).put("error_description", e.message)
        }
        val out = JSONObject().put("success", status == 200).put("data", data).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    private fun answer(route: String, query: Map<String, String>, body: JSONObject, token: String, authorization: String?): JSONObject =
        when (route) {
            "GET /real-name/v1/anti-addiction-token-taptap" -> {
                if (query["client_id"].isNullOrEmpty()) throw Refusal("invalid_request", "client_id is missing")
                val mac = Regex("(\\w+)=\"([^\"]*)\"").findAll(authorization.orEmpty())
                    .associate { it.groupValues[1] to it.groupValues[2] }
                val ts = mac["ts"]?.toLongOrNull()
                if (mac["id"].isNullOrEmpty() || ts == null || mac["mac"].isNullOrEmpty()) {
                    throw Refusal("invalid_request", "MAC authorization is missing", 401)
                }
                if (abs(System.currentTimeMillis() / 1000 - ts) > 300) throw Refusal("invalid_time", "ts is out of range", 401)
                state(byAccount.getOrPut("taptap:" + mac["id"]) { Player() })
            }
            "POST /real-name/v1/anti-addiction-token-upgrade" -> {
                val legacy = body.optString("token")
                if (legacy.isBlank()) throw Refusal("invalid_request", "legacy token is missing")
                state(byAccount.getOrPut("legacy:$legacy") { Player() })
            }
            "GET /real-name/v1/anti-addiction-token" -> state(player(token), token)
            "POST /real-name/v1/anti-addiction-token-manual" -> {
                val player = player(token)
                if (body.optString("name").isBlank()) throw Refusal("invalid_name", "请填写真实姓名")
                val birth = birthDate(body.optString("id_card")) ?: throw Refusal("invalid_id_card", "身份证号码无效")
                player.verified = true
                player.age = Period.between(birth, LocalDate.now()).years
                state(player, token)
            }
            "POST /anti-addiction/v1/heartbeat" -> {
                val adult = player(token).age >= 18
                val remaining = if (adult) LocalTime.MAX.toSecondOfDay() - LocalTime.now().toSecondOfDay() else 0
                JSONObject().put("can_play", adult).put("remain_time", remaining)
            }
            "GET /anti-addiction/v1/payable" -> {
                val player = player(token)
                val amount = query["amount"]?.toIntOrNull() ?: throw Refusal("invalid_request", "amount is missing")
                val (single, monthly) = when {
                    player.age >= 18 -> Int.MAX_VALUE to Int.MAX_VALUE
                    player.age < 8 -> 0 to 0
                    player.age < 16 -> 5000 to 20000
                    else -> 10000 to 40000
                }
                val description = when {
                    amount > single -> "单笔充值金额超过限制"
                    player.paid.toLong() + amount > monthly -> "本月充值金额超过限制"
                    else -> ""
                }
                JSONObject().put("status", description.isEmpty()).put("description", description)
            }
            "POST /anti-addiction/v1/payment-submit" -> {
                val player = player(token)
                player.paid += body.optInt("amount")
                JSONObject().put("month_paid", player.paid)
            }
            else -> throw Refusal("not_found", route, 404)
        }

    private fun player(token: String) = byToken[token] ?: throw Refusal("invalid_token", "防沉迷令牌无效或已过期", 401)

    private fun state(player: Player, token: String = UUID.randomUUID().toString().also { byToken[it] = player }) =
        JSONObject().put("anti_addiction_token", token).put("verified", player.verified).put("age", player.age)

    // GB 11643: 17 digits, then a check digit over their weighted sum; the birth date is digits 7 to 14.
    private fun birthDate(idCard: String): LocalDate? {
        val id = idCard.uppercase()
        if (!Regex("\\d{17}[\\dX]").matches(id)) return null
        val sum = (0 until 17).sumOf { (id[it] - '0') * ((1 shl (17 - it)) % 11) }
        if ("10X98765432"[sum % 11] != id[17]) return null
        val birth = runCatching { LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
        return birth?.takeIf { !it.isAfter(LocalDate.now()) }
    }
}

fun main(args: Array<String>) {
    println(AntiAddictionService(args.firstOrNull()?.toInt() ?: 0).start().address)
}
