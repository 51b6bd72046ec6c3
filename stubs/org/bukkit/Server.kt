// Stand-in for the Bukkit server: enables the plugin that plugin.yml names, then runs the lines typed
// at its console as commands of the console, which holds every permission.
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

fun main() {
    val loader = Thread.currentThread().contextClassLoader
    val description = Yaml().load<Map<String, Any>>(loader.getResourceAsStream("plugin.yml"))
    val plugin = loader.loadClass(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
    plugin.onEnable()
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
