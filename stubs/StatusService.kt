// Stand-in for the status web service behind Server-Api: pings the named minecraft server.
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.net.InetSocketAddress
import java.net.Socket

fun main() {
    val api = HttpServer.create(InetSocketAddress(8080), 0)
    api.createContext("/mc/query/info/") { exchange ->
        val server = exchange.requestURI.path.substringAfterLast('/')
        val answer = try {
            Socket(server.substringBefore(':'), server.substringAfter(':', "25565").toInt()).use {
                it.soTimeout = 5000
                val start = System.currentTimeMillis()
                it.getOutputStream().write(byteArrayOf(0xFE.toByte(), 1))
                val input = DataInputStream(it.getInputStream())
                input.read()
                val fields = String(CharArray(input.readShort().toInt()) { input.readChar() }).split("\u0000")
                mapOf("ping" to System.currentTimeMillis() - start, "version" to fields[2], "motds" to mapOf("ingame" to fields[3]),
                    "players" to mapOf("online" to fields[4].toInt(), "max" to fields[5].toInt()))
            }
        } catch (e: Exception) {
            mapOf("error" to e.toString())
        }
        val body = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    api.start()
}
