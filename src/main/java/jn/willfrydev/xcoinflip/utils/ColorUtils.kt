/*
 * Turns text with '&' codes and '&#rrggbb' hex colours into Adventure components. The player
 * overloads first fill PlaceholderAPI placeholders, but only when XCoinFlip.hasPAPI is set and a
 * player is given. Otherwise the text is translated as it stands. The list overload does this for
 * each line.
 */
package jn.willfrydev.xcoinflip.utils

import jn.willfrydev.xcoinflip.XCoinFlip
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.entity.Player

object ColorUtils {
    // Códigos '&' y colores hex '&#rrggbb'
    private val serializer = LegacyComponentSerializer.builder().character('&').hexColors().build()

    @JvmStatic
    fun translate(text: String): Component = serializer.deserialize(text)

    // Con PlaceholderAPI activo, se rellenan primero los placeholders del jugador
    fun translate(player: Player?, text: String): Component =
        translate(if (XCoinFlip.hasPAPI && player != null) PlaceholderAPI.setPlaceholders(player, text) else text)

    fun translate(player: Player?, lines: List<String>): List<Component> = lines.map { translate(player, it) }
}
