// Stand-in for the Bukkit server: enables the plugin, answers pings on port 25565, runs console commands with every permission.
package org.bukkit

import java.io.DataOutputStream
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.bukkit.command.CommandSender
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

fun main() {
    val loader = Thread.currentThread().contextClassLoader
    val description = Yaml().load<Map<String, Any>>(loader.getResourceAsStream("plugin.yml"))
    val plugin = loader.loadClass(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
    plugin.onEnable()
    thread(isDaemon = true) {
        val server = ServerSocket(25565)
        while (true) server.accept().use {
            if (it.getInputStream().readNBytes(2).contentEquals(byteArrayOf(-2, 1))) {
                // This always sends these fixed values, unlike a real server, which reports its
                // own version, MOTD and player counts.
                val text = "§1\u0000127\u00001.20.4\u0000A Minecraft Server\u00000\u000020"
                DataOutputStream(it.getOutputStream()).run { write(0xFF); writeShort(text.length); writeChars(text) }
            }
        }
    }
    val console = object : CommandSender {
        override fun sendMessage(message: String) = println(message)
        override fun hasPermission(name: String) = true
    }
    for (line in generateSequence(::readLine)) {
        val args = line.trim().removePrefix("/").split(Regex(" +"))
        try {
            plugin.getCommand(args[0]).execute(console, args[0], args.drop(1).toTypedArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
