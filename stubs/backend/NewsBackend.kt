// Stand-in for the news back end (api.newsapp.example over http, appmanager.example over http and
// https), which can't be had here. It serves news.json and images/ beside this file on this
// machine; stubs/hosts (-Djdk.net.hosts.file) points the app's host names here, and the JVM trusts
// the certificate that the build makes (-Djavax.net.ssl.trustStore). Tests and the start call start().
package newsbackend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object NewsBackend {
    private val dir = File("stubs/backend")
    /** What the server serves; a test may change it. */
    val data: JsonObject = Gson().fromJson(File(dir, "news.json").readText(), JsonObject::class.java)
    private val news = data.getAsJsonArray("news").map { it.asJsonObject }
    private val pageSize = data.get("pageSize").asInt

    /** Starts the servers once per JVM (Robolectric may load this class more than once). */
    @Synchronized
    fun start() {
        if (System.getProperty("newsbackend.started") != null) return
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, 80), 0)
        http.createContext("/") { serve(it) }
        http.start()
        val https = HttpsServer.create(InetSocketAddress(loopback, 443), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.createContext("/") { serve(it) }
        https.start()
        System.setProperty("newsbackend.started", "true")
    }

    private fun sslContext(): SSLContext {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("backend.keystore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password)
        val context = SSLContext.getInstance("TLS")
        context.init(keyManagers.keyManagers, null, null)
        return context
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val article = news.firstOrNull { URI(it.get("Link").asString).path == path }
        when {
            path == "/manager/getcat" -> reply(exchange, 200, data.get("menu"))
            path == "/baomoimanager/getcat" -> reply(exchange, 200, data.get("categories"))
            path == "/baomoi/getmaster2" -> reply(exchange, 200, page(query["cat"], query["page"]?.toIntOrNull() ?: 1))
            path == "/baomoi/getdetail2" -> {
                val item = news.firstOrNull { it.get("Link").asString == query["link"] && it.has("Html") }
                if (item == null) {
                    reply(exchange, 404, "")
                } else if (item.has("Detail")) {
                    // a test's article whose detail comes back as this page instead of JSON
                    reply(exchange, 200, item.get("Detail").asString)
                } else {
                    val detail = JsonObject()
                    detail.add("Html", item.get("Html"))
                    detail.add("Link_Source", item.get("LinkSource"))
                    reply(exchange, 200, detail)
                }
            }
            path.startsWith("/images/") && File(dir, path).isFile -> reply(exchange, 200, File(dir, path).readBytes(), "image/png")
            // a test's article whose page is this one
            article != null && article.has("Page") -> reply(exchange, 200, article.get("Page").asString)
            // the article page redirects to its mobile address; one without a mobile address is empty
            article != null -> reply(exchange, 200, if (article.has("Mobile"))
                "<html><head><script>window.location.replace(\"${article.get("Mobile").asString}\");</script></head></html>" else "")
            else -> reply(exchange, 404, "")
        }
    }

    /** One page of a category, as NewsModel JSON without the fields that only this server keeps. */
    private fun page(cat: String?, page: Int): JsonArray {
        val result = JsonArray()
        news.filter { it.get("Cat").asString == cat }.drop((page - 1) * pageSize).take(pageSize).forEach { item ->
            val row = item.deepCopy()
            row.remove("Cat")
            row.remove("Mobile")
            row.remove("Html")
            result.add(row)
        }
        return result
    }

    private fun reply(exchange: HttpExchange, code: Int, body: JsonElement) =
            reply(exchange, code, body.toString().toByteArray(), "application/json; charset=utf-8")

    private fun reply(exchange: HttpExchange, code: Int, body: String) = reply(exchange, code, body.toByteArray(), "text/html; charset=utf-8")

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
