// Stand-in for the Bukkit server API: a key missing from the file falls back to the jar's config.yml.
package org.bukkit.configuration.file

class FileConfiguration(private val values: Map<String, Any?>, private val defaults: Map<String, Any?>) {
    private fun get(path: String) = values[path] ?: defaults[path]

    /**
     * A missing key gives the text "null" here, where Bukkit returns null.
     */
    fun getString(path: String) = get(path).toString()

    fun getBoolean(path: String) = get(path) == true

    fun options() = this

    fun copyDefaults(copyDefaults: Boolean) = this
}
