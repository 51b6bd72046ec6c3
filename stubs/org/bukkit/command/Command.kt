// Stand-in for the Bukkit server API.
package org.bukkit.command

open class Command

class PluginCommand : Command() {
    private lateinit var executor: CommandExecutor

    fun setExecutor(executor: CommandExecutor) {
        this.executor = executor
    }

    /**
     * Unlike Bukkit, this skips the permission and plugin-enabled checks and never sends the usage
     * message.
     */
    fun execute(sender: CommandSender, label: String, args: Array<out String>) = executor.onCommand(sender, this, label, args)
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

interface CommandSender {
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}
