/*
 * Handles the /status command, which either checks whether a website answers an HTTP HEAD request
 * or fetches a Minecraft server's status as JSON from a configured API. The lookup methods do not
 * hand their results back for display. Instead they write them into this class's mutable fields,
 * and onCommand reads those fields right after each call. Every message template comes from the
 * plugin config, with {placeholders} replaced and '&' colour codes translated.
 */
package melmevan.status

import com.google.gson.JsonParser

import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender

class Status(val main: Main) : CommandExecutor {

    /**
     * These hold the results of the most recent lookup. They are shared by every sender, because
     * Main registers a single Status instance for the command.
     */
    var siteOnline: Boolean = false
    var ping : Int = 0
    var players: Int = 0
    var maxPlayers: Int = 0
    var motd: String = ""
    var version: String = ""



    /**
     * Dispatches on the number of arguments: none shows help, one reports a missing target or
     * reloads, and two runs a lookup. Other shapes, such as three arguments or an unknown
     * subcommand, send nothing. Every path returns true, so Bukkit never echoes the usage line.
     */
    override fun onCommand(sender: CommandSender, command: Command, commandLabel: String, args: Array<out String>): Boolean {
        if (sender.hasPermission("status.use")) {
            if (args.isEmpty()) {
                sender.sendMessage(colour("&6/status website <website link>"))
                sender.sendMessage(colour("&7Shows whether a website is on or offline"))
                sender.sendMessage("")
                sender.sendMessage(colour("&6/status server <server ip>"))
                sender.sendMessage(colour("&7Shows the status of a minecraft server"))
                return true
            }
            if (args.size == 1) {
                if (args[0].equals("website",true)) {
                    sender.sendMessage(colour("&cPlease specify a website!"))
                    return true
                }
                if (args[0].equals("server",true)) {
                    sender.sendMessage(colour("&cPlease specify a server ip!"))
                    return true
                }
                if (args[0].equals("reload",true)) {
                    if (sender.hasPermission("status.reload")) {
                        // Re-reads config.yml, so later messages use any edited templates and
                        // flags.
                        main.reloadConfig()
                    } else sender.sendMessage(colour(main.config.getString("No-Permission")))
                    return true
                }
            }

            if (args.size == 2) {
                when {
                    args[0].equals("website", true) -> {
                        // The lookup stores its verdict in siteOnline, which the next line reads.
                        website(args[1])

                        if (siteOnline) {
                            sender.sendMessage(colour(main.config.getString("Website-Online").replace("{website}", args[1])))
                        } else sender.sendMessage(colour(main.config.getString("Website-Offline").replace("{website}", args[1])))

                        return true
                    }
                    args[0].equals("server", true) -> {
                        // runCatching catches any exception from the request or the parsing, such
                        // as a bad URL or a non-JSON reply, and shows one generic error instead of
                        // the stats.
                        if (runCatching { server(args[1]) }.isFailure) {
                            sender.sendMessage(colour("&cCould not get the status of ${args[1]}!"))
                            return true
                        }

                        sender.sendMessage("")
                        // Each stat line appears only when its Enabled flag is true in config. A
                        // missing flag reads as false.
                        if (main.config.getBoolean("Server-Ping-Enabled")) {
                            sender.sendMessage(colour(main.config.getString("Server-Ping").replace("{server}", args[1]).replace("{ping}", ping.toString())))
                        }

                        if (main.config.getBoolean("Server-Players-Enabled")) {
                            sender.sendMessage(colour(main.config.getString("Server-Players")).replace("{server}", args[1]).replace("{onlinePlayers}", players.toString()).replace("{maxPlayers}", maxPlayers.toString()))
                        }

                        if (main.config.getBoolean("Server-Motd-Enabled")) {
                            sender.sendMessage(colour(main.config.getString("Server-Motd").replace("{motd}", motd)))
                        }

                        if (main.config.getBoolean("Server-Version-Enabled")) {
                            sender.sendMessage(colour(main.config.getString("Server-Version").replace("{server}", args[1]).replace("{version}", version)))
                        }
                        sender.sendMessage("")

                        return true
                    }
                }
            }
        } else sender.sendMessage(colour(main.config.getString("No-Permission")))
        return true
    }

    private fun colour(text: String): String = ChatColor.translateAlternateColorCodes('&', text)

    private fun website(website: String) : Boolean {
        var websiteUrl = website
        if (!websiteUrl.startsWith("http")) websiteUrl = "http://$websiteUrl"
        return try {
            val conn = URL(websiteUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            conn.connectTimeout = 30000 //set timeout to 30 seconds
            conn.readTimeout = 30000
            // Any status below 400 counts as online, so redirects pass. For example, 301 means
            // online and 404 means offline. The returned value is stricter and is true only for
            // 200.
            siteOnline = conn.responseCode < 400
            (conn.responseCode == HttpURLConnection.HTTP_OK)
        } catch (e: Exception) {
            // Timeouts, unknown hosts and malformed URLs all end up here and count as offline.
            siteOnline = false
            false
        }
    }

    fun server(server: String) {
        // The address is appended directly to the configured API base. For example, a base ending
        // in a slash plus play.host gives base/play.host.
        val url = URL(main.config.getString("Server-Api") + server)

        val request = url.openConnection() as HttpURLConnection
        request.requestMethod = "GET"
        request.setRequestProperty("User_Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")

        request.connect()

        val jp = JsonParser()
        // The whole body is parsed as one JSON tree, and use closes the reader afterwards.
        val root = InputStreamReader(request.content as InputStream).use { jp.parse(it) }

        // An absent key falls back to 0 or an empty string. A key holding the wrong type still
        // throws, and onCommand catches that.
        ping = root.asJsonObject?.get("ping")?.asInt ?: 0

        players = root.asJsonObject?.get("players")?.asJsonObject?.get("online")?.asInt ?: 0
        maxPlayers = root.asJsonObject?.get("players")?.asJsonObject?.get("max")?.asInt ?: 0

        // The motd comes from the nested motds.ingame value rather than from a top-level string.
        motd = root.asJsonObject?.get("motds")?.asJsonObject?.get("ingame")?.asString ?: ""

        version = root.asJsonObject?.get("version")?.asString ?: ""
    }

}
