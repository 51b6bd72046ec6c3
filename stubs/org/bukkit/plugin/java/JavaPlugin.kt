// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.command.PluginCommand
import org.bukkit.configuration.file.FileConfiguration
import org.yaml.snakeyaml.Yaml

open class JavaPlugin {
    private fun resource(name: String) = javaClass.classLoader.getResource(name)!!.readText()
    private val description = Yaml().load<Map<String, Any>>(resource("plugin.yml"))
    private val commands = (description["commands"] as Map<*, *>).keys.associateWith { PluginCommand() }
    private val configFile = File("plugins/${description["name"]}/config.yml")
    var config = loadConfig()
        private set

    private fun loadConfig() = FileConfiguration(
        if (configFile.exists()) Yaml().load(configFile.readText()) else mapOf(), Yaml().load(resource("config.yml")))

    open fun onEnable() {}

    /**
     * An unknown name throws NoSuchElementException here, whereas Bukkit's getCommand returns
     * null.
     */
    fun getCommand(name: String) = commands.getValue(name)

    fun saveDefaultConfig() {
        if (configFile.exists()) return
        configFile.parentFile.mkdirs()
        configFile.writeText(resource("config.yml"))
    }

    fun reloadConfig() {
        config = loadConfig()
    }
}
