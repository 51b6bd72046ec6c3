/*
 * Bukkit plugin entry point that registers the status command and writes default config.
 */
package melmevan.status

import org.bukkit.plugin.java.JavaPlugin

class Main : JavaPlugin() {

    override fun onEnable() {
        super.onEnable()

        getCommand("status").setExecutor(Status(this))
        config.options().copyDefaults(true)
        saveDefaultConfig()
    }

}
