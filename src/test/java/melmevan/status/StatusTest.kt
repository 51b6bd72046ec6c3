/*
 * Runs the plugin's /status command in-process against the stub Bukkit API and checks the exact
 * messages sent back. JUnit builds a new StatusTest for each test, so each test gets a freshly
 * enabled Main. clean() then deletes plugins, so the next test starts from the jar's default
 * config. status() passes a fake sender that records every message and grants only the given
 * permissions. The local HTTP server behind port answers every path with whatever body currently
 * holds.
 */
package melmevan.status

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.bukkit.command.CommandSender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatusTest {
    private val main = Main().apply { onEnable() }
    private val config = File("plugins/Status/config.yml")
    private val noPermission = listOf("§cYou do not have permission to do this!")

    private fun status(vararg args: String, permissions: List<String> = listOf("status.use", "status.reload")): List<String> {
        val messages = mutableListOf<String>()
        main.getCommand("status").execute(object : CommandSender {
            override fun sendMessage(message: String) { messages += message }
            override fun hasPermission(name: String) = name in permissions
        }, "status", args)
        return messages
    }

    private var body = ""
    /**
     * Port 0 lets the system pick a free port, and the server starts only when a test first reads
     * port.
     */
    private val port by lazy { HttpServer.create(InetSocketAddress(0), 0).apply {
        createContext("/") {
            it.responseHeaders.add("Content-Type", "application/json")
            // A length of 0 means chunked transfer, so body can be written without knowing its
            // size first.
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(body.toByteArray()) }
        }
        start()
    }.address.port }

    @After
    fun clean() {
        File("plugins").deleteRecursively()
    }

    @Test
    fun start() = assertTrue(config.exists())

    @Test
    fun help() = assertEquals("§6/status website <website link>", status()[0])

    @Test
    fun missingArgument() {
        assertEquals(listOf("§cPlease specify a website!"), status("website"))
        assertEquals(listOf("§cPlease specify a server ip!"), status("server"))
    }

    @Test
    fun website() {
        assertEquals(listOf("§alocalhost:$port §7is online!"), status("website", "localhost:$port"))
    }

    @Test
    fun reload() {
        // The edited file has no effect until a reload by a sender who holds status.reload.
        config.writeText("Website-Offline: 'Down: {website}'")
        assertEquals(noPermission, status("reload", permissions = listOf("status.use")))
        assertTrue(status("reload").isEmpty())
        assertEquals(listOf("Down: localhost:1"), status("website", "localhost:1"))
    }

    @Test
    fun noPermission() = assertEquals(noPermission, status(permissions = listOf()))

    @Test
    fun server() {
        body = """{"ping":7,"players":{"online":2,"max":9},"motds":{"ingame":"Hi"},"version":"1.8"}"""
        config.writeText("Server-Api: http://localhost:$port/\nServer-Version-Enabled: false")
        status("reload")
        assertEquals(listOf("", "§6mc §7ping: §f7ms", "§7Players: §f2/9", "§7Motd: §fHi", ""), status("server", "mc"))
        // An empty object still produces output, with the missing ping shown as 0.
        body = "{}"
        assertEquals("§6mc §7ping: §f0ms", status("server", "mc")[1])
        // Unparseable JSON must give the error message rather than an exception.
        body = "["
        assertEquals(listOf("§cCould not get the status of mc!"), status("server", "mc"))
    }
}
