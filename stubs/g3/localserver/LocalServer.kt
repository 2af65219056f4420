/*
 * Stand-in for every server the app talks to (ads control, IP location, catalogues, media): one
 * small HTTP server on 127.0.0.1 that serves a folder of files. The app's URL "https://HOST/PATH"
 * is read as AppConst.SERVER + "HOST/PATH" and answered with the file ROOT/HOST/PATH (query
 * ignored, %2F decoded to "/"; a folder answers with its index.json). In served .json files every
 * "https://" becomes AppConst.SERVER, so links in catalogues lead back here. The start command and the tests start it.
 */
package g3.localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import g3.videoeditor.AppConst
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.Executors

object LocalServer {
    /** System property naming the served folder; default stubs/g3/localserver/server, beside this file (run from the project root). */
    const val KEY_ROOT = "videoeditor.server.root"

    private var server: HttpServer? = null

    /** The folder the server answers from. */
    val root: File
        get() = File(System.getProperty(KEY_ROOT) ?: "stubs/g3/localserver/server").absoluteFile

    /**
     * Starts the server on the port of AppConst.SERVER (once per process; a second call, also from
     * another class loader, finds the port taken by the running one and leaves it). Returns the base URL.
     */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val base = AppConst.SERVER
        if (server == null) {
            try {
                server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(base).port), 0).apply {
                    executor = Executors.newCachedThreadPool { r -> Thread(r, "LocalServer").apply { isDaemon = true } }
                    createContext("/") { exchange -> exchange.use { answer(it) } }
                    start()
                }
            } catch (e: BindException) {
                // already served in this process
            }
        }
        return base
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        var file = File(root, exchange.requestURI.path.trimStart('/'))
        if (file.isDirectory) file = File(file, "index.json")
        val inside = file.canonicalPath.startsWith(root.canonicalPath)
        if (!inside || !file.isFile || exchange.requestMethod !in setOf("GET", "HEAD")) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", contentType(file.name))
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(200, -1)
            return
        }
        // links inside served JSON, written as https://HOST/PATH, point back at this server
        val body = if (file.name.endsWith(".json")) {
            file.readText().replace("https://", AppConst.SERVER).toByteArray()
        } else {
            file.readBytes()
        }
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.', "").lowercase()) {
        "json" -> "application/json; charset=utf-8"
        "txt", "" -> "text/plain; charset=utf-8"
        "gif" -> "image/gif"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "mp3" -> "audio/mpeg"
        "zip" -> "application/zip"
        "ttf", "otf" -> "font/ttf"
        else -> "application/octet-stream"
    }
}
