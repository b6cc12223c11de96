/*
 * Stand-in for the two servers the app talks to, which cannot be reached here:
 *  - the app's own server (YSRetrofitClient(1)): agreement links and the pages they name, the
 *    update config, feedback (kept in `feedbacks` and acknowledged);
 *  - the OCR and picture translation service (YSRetrofitClient(2), Baidu AI open platform style):
 *    an access token for the configured key and secret, general text recognition by Debian's
 *    `tesseract` (its lines as words_result), and picture translation as a plain stand-in that
 *    recognizes the text the same way and returns it as source and as translation, since no
 *    served package translates.
 * One com.sun.net.httpserver.HttpServer on the loopback address, on a port it picks. Its data
 * (latest version, OCR key and secret) is server.json beside this file.
 * Test and start code, not part of the app: start(), then pointAppAt(url) inside the app.
 */
package com.rs.scan.flash.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.util.YSMmkvUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object YSStubServer {
    val DEFAULT_DATA = File("stubs/com/rs/scan/flash/server/server.json")

    /** Feedback bodies received, in order. */
    val feedbacks = CopyOnWriteArrayList<String>()

    private val pages = linkedMapOf(
        1 to ("privacy" to "隐私政策"),
        2 to ("user" to "用户协议"),
        7 to ("sdk_list" to "第三方SDK清单"),
        8 to ("detailed_list" to "个人信息收集清单")
    )
    private val gson = Gson()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpServer? = null

    /** Starts the server (stopping a previous one) and returns its base URL, ending in "/". */
    fun start(dataFile: File = DEFAULT_DATA): String {
        stop()
        val data = JsonParser.parseString(dataFile.readText()).asJsonObject
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://${http.address.address.hostAddress}:${http.address.port}/"

        http.createContext("/agreement/config") { ex ->
            val list = pages.map { (type, page) ->
                mapOf("protocolType" to type, "protocolUrl" to "${base}pages/${page.first}.html")
            }
            reply(ex, 200, envelope(200, "ok", list))
        }
        http.createContext("/pages/") { ex ->
            val title = pages.values.firstOrNull { ex.requestURI.path == "/pages/${it.first}.html" }?.second
            if (title == null) reply(ex, 404, "not found", "text/plain")
            else reply(ex, 200, "<html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
                    "<body><h3>$title</h3><p>本页由替身服务器提供。</p></body></html>", "text/html")
        }
        http.createContext("/config/update") { ex ->
            val request = JsonParser.parseString(body(ex).toString(Charsets.UTF_8)).asJsonObject
            val update = data.getAsJsonObject("update")
            if (request.get("configKey")?.asString != update.get("configKey").asString) {
                reply(ex, 200, envelope(404, "no such config", null))
            } else {
                val info = update.deepCopy().apply {
                    remove("configKey"); remove("status")
                    val url = get("downloadUrl").asString
                    if (url.startsWith("/")) addProperty("downloadUrl", base + url.substring(1))
                }
                val bean = mapOf("configValue" to gson.toJson(info), "status" to update.get("status").asInt)
                reply(ex, 200, envelope(200, "ok", bean))
            }
        }
        http.createContext("/feedback") { ex ->
            feedbacks.add(body(ex).toString(Charsets.UTF_8))
            reply(ex, 200, envelope(200, "ok", "感谢您的反馈"))
        }
        http.createContext("/oauth/2.0/token") { ex ->
            val q = query(ex)
            val ocr = data.getAsJsonObject("ocr")
            if (q["grant_type"] == "client_credentials" && q["client_id"] == ocr.get("apiKey").asString &&
                q["client_secret"] == ocr.get("secretKey").asString
            ) {
                // Tokens stay valid until stop() whatever expires_in says, whereas tokens from the
                // Baidu service expire after that many seconds.
                val token = "stub." + UUID.randomUUID()
                tokens.add(token)
                reply(ex, 200, gson.toJson(mapOf("access_token" to token, "expires_in" to 2592000)))
            } else {
                reply(ex, 401, gson.toJson(mapOf("error" to "invalid_client", "error_description" to "unknown client id or secret")))
            }
        }
        // Only the image parameter is read; url and options such as language_type or
        // detect_direction, which the Baidu service accepts, are ignored.
        http.createContext("/rest/2.0/ocr/v1/general_basic") { ex ->
            if (query(ex)["access_token"] !in tokens) return@createContext reply(ex, 200, badToken())
            val form = form(body(ex).toString(Charsets.UTF_8))
            val image = form["image"] ?: return@createContext reply(ex, 200,
                gson.toJson(mapOf("error_code" to 216101, "error_msg" to "param image not exist")))
            val lines = recognize(Base64.getDecoder().decode(image))
            reply(ex, 200, gson.toJson(mapOf(
                "log_id" to System.nanoTime(),
                "words_result_num" to lines.size,
                "words_result" to lines.map { mapOf("words" to it) }
            )))
        }
        http.createContext("/file/2.0/mt/pictrans/v1") { ex ->
            if (query(ex)["access_token"] !in tokens) return@createContext reply(ex, 200, badToken())
            val parts = multipart(ex)
            val image = parts["image"] ?: return@createContext reply(ex, 200,
                gson.toJson(mapOf("error_code" to "69003", "error_msg" to "image is empty")))
            val text = recognize(image).joinToString("\n")
            val from = parts["from"]?.toString(Charsets.UTF_8) ?: "auto"
            val to = parts["to"]?.toString(Charsets.UTF_8) ?: "zh"
            reply(ex, 200, gson.toJson(mapOf(
                "error_code" to "0", "error_msg" to "success",
                "data" to mapOf("from" to from, "to" to to, "sumSrc" to text, "sumDst" to text)
            )))
        }
        http.start()
        server = http
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
        tokens.clear()
    }

    /** Points the app's server settings at baseUrl (needs the app running: YSMmkvUtil). */
    fun pointAppAt(baseUrl: String) {
        YSMmkvUtil.set("app_server_url", baseUrl)
        YSMmkvUtil.set("ocr_server_url", baseUrl)
        YSAppConfig.accessToken = null
    }

    /** Runs the server on its own: prints its base URL and serves until killed. */
    @JvmStatic
    fun main(args: Array<String>) {
        println(start(if (args.isNotEmpty()) File(args[0]) else DEFAULT_DATA))
    }

    /** Text lines that `tesseract <image> stdout` reads in the image. */
    private fun recognize(image: ByteArray): List<String> {
        val file = File.createTempFile("ocr", ".img")
        try {
            file.writeBytes(image)
            // Without an -l option tesseract reads English only, while the Baidu service reads
            // mixed Chinese and English by default, so Chinese text is not recognized as it would
            // be there.
            val process = ProcessBuilder("tesseract", file.path, "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = process.inputStream.readBytes().toString(Charsets.UTF_8)
            process.waitFor()
            return out.lines().map { it.trim() }.filter { it.isNotEmpty() }
        } finally {
            file.delete()
        }
    }

    private fun badToken() =
        gson.toJson(mapOf("error_code" to 110, "error_msg" to "Access token invalid or no longer valid"))

    private fun envelope(code: Int, msg: String, data: Any?) =
        gson.toJson(JsonObject().apply {
            addProperty("code", code); addProperty("msg", msg); add("data", gson.toJsonTree(data))
        })

    private fun body(ex: HttpExchange): ByteArray = ex.requestBody.use { it.readBytes() }

    private fun query(ex: HttpExchange) = form(ex.requestURI.rawQuery ?: "")

    private fun form(text: String): Map<String, String> = text.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(ex: HttpExchange): Map<String, ByteArray> {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"') ?: return emptyMap()
        // ISO-8859-1 maps each byte to one char, so the binary content survives the split.
        val text = body(ex).toString(Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private fun reply(ex: HttpExchange, status: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
