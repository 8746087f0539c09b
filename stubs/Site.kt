// Stand-in for the 500px.com web site: an HTTPS server on loopback port 443 serving the files of a
// folder as pages (/photo/123 -> <folder>/photo/123), 404 for the rest. Its key is the
// javax.net.ssl.keyStore; stubs/hosts (-Djdk.net.hosts.file) makes 500px.com reach it.
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class Site(folder: File) {
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)

    init {
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/") { exchange ->
            val page = File(folder, exchange.requestURI.path).takeIf { it.isFile }?.readBytes()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(if (page == null) 404 else 200, page?.size?.toLong() ?: -1)
            page?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}
