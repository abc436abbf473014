/*
 * Posts a win announcement to a Discord webhook as one embed, built from config values, with the
 * winner, loser and amount filled into a description template. Config reads and JSON building
 * happen on the calling thread. Only the HTTP POST runs in an async Bukkit task, and any failure
 * there is just logged.
 */
package jn.willfrydev.xcoinflip.utils

import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

import jn.willfrydev.xcoinflip.XCoinFlip

import org.bukkit.Bukkit

object DiscordWebhook {
    fun sendWinMessage(plugin: XCoinFlip, winner: String, loser: String, amountFormatted: String) {
        val config = plugin.config
        // A missing Discord.Enabled key counts as off, so nothing is sent.
        if (!config.getBoolean("Discord.Enabled", false)) return
        
        val webhookUrl = config.getString("Discord.WebhookURL", "") ?: return
        // An empty URL, or one equal to the exact text compared here, ends the call before any
        // request is made.
        if (webhookUrl.isEmpty() || webhookUrl == "TU_LINK_AQUI") return
        
        val title = config.getString("Discord.Embed.Title", "Victoria")!!
        val color = config.getInt("Discord.Embed.Color", 5832565)
        val descRaw = config.getString("Discord.Embed.Description", "")!!
        
        // Each placeholder is replaced wherever it occurs, e.g. "%winner% beat %loser%" with P1
        // and P2 becomes "P1 beat P2".
        var description = descRaw
            .replace("%winner%", winner)
            .replace("%loser%", loser)
            .replace("%amount%", amountFormatted)
            
        // Escapar characteres que rompen el JSON
        description = description.replace("\"", "\\\"").replace("\n", "\\n")
        
        val jsonPayload = """
            {
              "embeds": [
                {
                  "title": "$title",
                  "description": "$description",
                  "color": $color
                }
              ]
            }
        """.trimIndent()

        // The task captures only finished strings, so it touches no config or game state off the
        // main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
            try {
                val url = URL(webhookUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.addRequestProperty("Content-Type", "application/json")
                connection.addRequestProperty("User-Agent", "xCoinFlip-Plugin")
                connection.doOutput = true
                connection.requestMethod = "POST"
                
                val out = connection.outputStream
                out.write(jsonPayload.toByteArray(StandardCharsets.UTF_8))
                out.flush()
                out.close()
                
                // Fetching the response stream completes the exchange; an error status from
                // Discord throws here and falls into the catch.
                connection.inputStream.close()
                connection.disconnect()
            } catch (e: Exception) {
                plugin.logger.warning("No se pudo enviar el Webhook de Discord: " + e.message)
            }
        })
    }
}
