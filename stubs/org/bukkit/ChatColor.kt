// Stand-in for the Bukkit server API.
package org.bukkit

/**
 * Unlike Bukkit, which lowercases the code letter after §, this stub leaves its case as written.
 */
object ChatColor {
    fun translateAlternateColorCodes(altColorChar: Char, text: String) =
        text.replace(Regex(Regex.escape("$altColorChar") + "(?=[0-9a-fk-orA-FK-OR])"), "§")
}
