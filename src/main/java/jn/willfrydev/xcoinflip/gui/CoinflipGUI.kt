/*
 * Builds the paged chest menu of open games for one player. open reads the layout from guiConfig,
 * reserves the create, previous, next and filler slots, and fills the remaining slots, in index
 * order, with the current page of games from DatabaseManager. Each game item stores its id in
 * persistent data under gameIdKey, so a clicked item identifies its game. The CoinflipHolder
 * records the page actually shown. Fixed items come from config paths through placeStaticItem, and
 * all their texts pass through ColorUtils for the viewing player.
 */
package jn.willfrydev.xcoinflip.gui

import jn.willfrydev.xcoinflip.XCoinFlip
import jn.willfrydev.xcoinflip.database.DatabaseManager
import jn.willfrydev.xcoinflip.models.CoinflipGame
import jn.willfrydev.xcoinflip.utils.ColorUtils
import jn.willfrydev.xcoinflip.utils.SkullUtils
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.persistence.PersistentDataType

class CoinflipGUI(private val plugin: XCoinFlip, private val dbManager: DatabaseManager) {

    /**
     * Public, so whoever reads a clicked item can look up the game id with this same key.
     */
    val gameIdKey = NamespacedKey(plugin, "coinflip_game_id")

    fun open(player: Player, currentPage: Int = 0) {
        val guiConfig = plugin.guiConfig
        val size = guiConfig.getInt("GUI.Size", 36)

        // Título traducido con colores
        val titleRaw = guiConfig.getString("GUI.Title") ?: "Coinflip"
        val title = ColorUtils.translate(player, titleRaw)

        val createSlot = guiConfig.getInt("GUI.CreateGame.Slot", 31)
        val prevSlot = guiConfig.getInt("GUI.Pagination.ItemPrevious.Slot", 30)
        val nextSlot = guiConfig.getInt("GUI.Pagination.ItemNext.Slot", 32)

        val fillerSlotsConfig = if (guiConfig.getBoolean("GUI.Filler.Enabled", false)) {
            guiConfig.getIntegerList("GUI.Filler.Slots")
        } else {
            emptyList()
        }

        // Separación dinámica de slots
        val reservedSlots = mutableListOf(createSlot, prevSlot, nextSlot).apply { addAll(fillerSlotsConfig) }
        // With size 36, reserved slots 31, 30 and 32, and no filler, the game slots are 0–29 and
        // 33–35, which gives 33 per page; duplicates or out-of-range reserved slots change
        // nothing.
        val gameSlots = (0 until size).filterNot { it in reservedSlots }
        val itemsPerPage = gameSlots.size

        val holder = CoinflipHolder(currentPage)
        val gui = Bukkit.createInventory(holder, size, title)
        holder.setInventory(gui)

        val games = dbManager.getActiveGames()

        // Paginación Segura (Evita div por cero o páginas negativas si borran juegos)
        val totalPages = if (games.isEmpty() || itemsPerPage == 0) 1 else ((games.size - 1) / itemsPerPage) + 1
        // A request for page 5 out of 3 shows page 2, and -1 shows page 0; the clamped value goes
        // into the holder so that the previous and next buttons are relative to the page actually
        // shown.
        val safePage = currentPage.coerceIn(0, maxOf(0, totalPages - 1))
        holder.currentPage = safePage

        val hasPrevious = safePage > 0
        val hasNext = safePage < totalPages - 1

        // 1. Llenamos los Fillers usando los slots calculados de manera segura
        if (guiConfig.getBoolean("GUI.Filler.Enabled", false)) {
            // Fillers go first, so the create and pagination items placed after them overwrite any
            // filler slot they share.
            fillerSlotsConfig.forEach { slot ->
                placeStaticItem(player, gui, "GUI.Filler", slot)
            }
        }

        // 2. Colocamos los items fijos reemplazando o por encima de Fillers
        placeStaticItem(player, gui, "GUI.CreateGame", createSlot)

        // On the first page the previous slot gets the disabled filler instead of the button, and
        // the next slot does the same on the last page.
        if (hasPrevious) {
            placeStaticItem(player, gui, "GUI.Pagination.ItemPrevious", prevSlot)
        } else {
            placeStaticItem(player, gui, "GUI.Pagination.DisabledFiller", prevSlot)
        }

        if (hasNext) {
            placeStaticItem(player, gui, "GUI.Pagination.ItemNext", nextSlot)
        } else {
            placeStaticItem(player, gui, "GUI.Pagination.DisabledFiller", nextSlot)
        }

        // 3. Renderizado de juegos
        if (games.isEmpty()) {
            val emptySlot = guiConfig.getInt("GUI.EmptyState.Slot", 13)
            placeStaticItem(player, gui, "GUI.EmptyState", emptySlot)
        } else {
            // Page 2 with 33 per page and 70 games gives indexes 66 to 70, which is four items in
            // the first four game slots; with zero game slots this range is empty.
            val startIndex = safePage * itemsPerPage
            val endIndex = minOf(startIndex + itemsPerPage, games.size)
            val pageItems = games.subList(startIndex, endIndex)

            pageItems.forEachIndexed { index, game ->
                val slot = gameSlots[index]
                if (slot < size) {
                    gui.setItem(slot, createActiveGameItem(player, game))
                }
            }
        }

        player.openInventory(gui)
    }

    /**
     * Picks the icon from the ActiveGameItem.Material setting. "%player_head%" gives a head owned
     * by the game's creator name. A "basehead-" prefix passes the rest to SkullUtils. Any other
     * value is used as a Material name, with PAPER if it is unknown.
     */
    private fun createActiveGameItem(player: Player, game: CoinflipGame): ItemStack {
        val config = plugin.guiConfig
        val materialStr = config.getString("GUI.ActiveGameItem.Material", "%player_head%") ?: "%player_head%"
        val item: ItemStack
        val meta: ItemMeta?

        when {
            materialStr.equals("%player_head%", ignoreCase = true) -> {
                item = ItemStack(Material.PLAYER_HEAD)
                val skullMeta = item.itemMeta as SkullMeta
                skullMeta.owner = game.playerName
                meta = skullMeta
            }
            materialStr.startsWith("basehead-", ignoreCase = true) -> {
                // "basehead-" is 9 characters long, so the texture text starts at index 9.
                val base64 = materialStr.substring(9)
                item = SkullUtils.getSkullFromBase64(base64)
                meta = item.itemMeta
            }
            else -> {
                val mat = try { Material.valueOf(materialStr.uppercase()) } catch (e: Exception) { Material.PAPER }
                item = ItemStack(mat)
                meta = item.itemMeta
            }
        }

        if (meta != null) {
            val nameRaw = config.getString("GUI.ActiveGameItem.Name", "&#f0f0f0Juego &#404040\u2794 &#55ff55%player%")!!
            val nameParsed = nameRaw.replace("%player%", game.playerName)
            meta.displayName(ColorUtils.translate(player, nameParsed))

            // The creator of the game sees the cancel action, and every other viewer sees the play
            // action.
            val actionRaw = if (player.uniqueId == game.playerUuid) {
                config.getString("GUI.ActiveGameItem.ActionCancel", "&#ff5555\u2794 \u00a1Click para cancelar!")!!
            } else {
                config.getString("GUI.ActiveGameItem.ActionPlay", "&#ffff55\u2794 \u00a1Click para jugar!")!!
            }

            // Grouped with no decimals in the JVM default locale, for example 1234567.8 becomes
            // "1,234,568".
            val amountTxt = "%,.0f".format(game.amount)

            // A missing or empty Lore list falls back to this built-in lore.
            val loreRaw = config.getStringList("GUI.ActiveGameItem.Lore").ifEmpty {
                listOf("&#8a8a8a\u25aa Cantidad: &#55ff55\$%amount%", "", "%action%")
            }

            val loreParsed = loreRaw.map {
                it.replace("%amount%", amountTxt)
                    .replace("%action%", actionRaw)
            }

            meta.lore(ColorUtils.translate(player, loreParsed))

            // Guardamos el ID del juego en el item
            meta.persistentDataContainer.set(gameIdKey, PersistentDataType.INTEGER, game.id)
            // Bukkit's itemMeta getter returns a copy, so the name, lore and id only take effect
            // once the meta is assigned back.
            item.itemMeta = meta
        }

        return item
    }

    // Coloca un item configurado en el slot indicado por slotOverride
    private fun placeStaticItem(player: Player, gui: Inventory, configPath: String, slotOverride: Int) {
        val config = plugin.guiConfig
        val matStr = config.getString("$configPath.Material")
        // With no Material set, the method returns and places nothing; an unknown name falls back
        // to a red glass pane.
        val mat = try { Material.valueOf(matStr?.uppercase() ?: return) } catch (e: Exception) { Material.RED_STAINED_GLASS_PANE }

        // Slots outside the inventory, such as a negative value or a configured slot beyond Size,
        // are skipped silently.
        if (slotOverride < 0 || slotOverride >= gui.size) return

        // The default single space gives the item a blank visible name.
        val name = config.getString("$configPath.Name", " ")!!
        val lore = config.getStringList("$configPath.Lore")
        val base64 = config.getString("$configPath.Base64")

        // The Base64 texture is used only when the material is PLAYER_HEAD and a texture is set;
        // otherwise it is a plain item of that material.
        if (mat == Material.PLAYER_HEAD && !base64.isNullOrEmpty()) {
            val skullItem = SkullUtils.getSkullFromBase64(base64)
            val skullMeta = skullItem.itemMeta
            skullMeta?.displayName(ColorUtils.translate(player, name))
            if (lore.isNotEmpty()) skullMeta?.lore(ColorUtils.translate(player, lore))
            skullItem.itemMeta = skullMeta
            gui.setItem(slotOverride, skullItem)
        } else {
            val item = ItemStack(mat)
            val meta = item.itemMeta
            if (meta != null) {
                meta.displayName(ColorUtils.translate(player, name))
                if (lore.isNotEmpty()) meta.lore(ColorUtils.translate(player, lore))
                item.itemMeta = meta
            }
            gui.setItem(slotOverride, item)
        }
    }
}
