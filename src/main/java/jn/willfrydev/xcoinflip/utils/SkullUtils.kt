/*
 * Builds a player-head item textured from a base64 value by putting a new GameProfile holding it
 * into the meta's private profile field.
 */
package jn.willfrydev.xcoinflip.utils

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property

import java.util.UUID

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

object SkullUtils {
    fun getSkullFromBase64(base64: String): ItemStack {
        val head = ItemStack(Material.PLAYER_HEAD)
        val meta = head.itemMeta as? SkullMeta ?: return head
        try {
            // If the runtime meta class lacks this field, the error is printed and a plain head is
            // returned.
            val profileField = meta.javaClass.getDeclaredField("profile")
            profileField.isAccessible = true
            val profile = GameProfile(UUID.randomUUID(), null)
            profile.properties.put("textures", Property("textures", base64))
            profileField.set(meta, profile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Bukkit returns a copy of item meta, so it must be set back.
        head.itemMeta = meta
        return head
    }
}
