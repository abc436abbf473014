/*
 * Handles the Bukkit events behind the coinflip menus. A click in the listing menu turns a page,
 * starts a chat prompt for creating a game, cancels the player's own game, or joins someone else's
 * game. Clicks and closes in the animation menu are blocked. Two shared sets in the companion
 * object carry state between events: one stops repeat clicks while a join is in progress, and the
 * other marks players whose next chat line is taken as a bet amount. That chat line is then run as
 * a "cf create" command on the main thread.
 */
package jn.willfrydev.xcoinflip.listeners

import java.util.UUID

import jn.willfrydev.xcoinflip.XCoinFlip
import jn.willfrydev.xcoinflip.gui.CoinflipAnimationHolder
import jn.willfrydev.xcoinflip.gui.CoinflipGUI
import jn.willfrydev.xcoinflip.gui.CoinflipHolder
import jn.willfrydev.xcoinflip.models.CoinflipAnimationTask
import jn.willfrydev.xcoinflip.utils.ColorUtils

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.persistence.PersistentDataType

class CoinflipListener(private val plugin: XCoinFlip, private val guiManager: CoinflipGUI) : Listener {

    companion object {
        /**
         * A player's id is added before the database and economy steps of a join or cancel. It is
         * removed on every early exit and after a cancel, so clicks made meanwhile are ignored.
         */
        val activeTransactions = mutableSetOf<UUID>()
        /**
         * An id is added by a click on the create slot, consumed by that player's next chat
         * message, and dropped when the player quits.
         */
        val chatCreatePrompts = mutableSetOf<UUID>()
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val clickedInv = event.clickedInventory ?: return
        val holder = clickedInv.holder

        // The top inventory is checked, not the clicked one, so clicks in the player's own
        // inventory are also cancelled during the animation.
        if (event.view.topInventory.holder is CoinflipAnimationHolder) {
            event.isCancelled = true
            return
        }

        // Every click is cancelled while the listing is open, but only clicks inside the listing
        // itself go on to be handled.
        if (event.view.topInventory.holder !is CoinflipHolder) return
        event.isCancelled = true
        if (holder !is CoinflipHolder) return
        if (activeTransactions.contains(player.uniqueId)) return

        val clickedSlot = event.slot
        val clickedItem = event.currentItem ?: return
        val config = plugin.guiConfig
        
        // Slots are read from the GUI config on each click; the defaults are 48, 49 and 50.
        val slotPrev = config.getInt("GUI.Pagination.ItemPrevious.Slot", 48)
        val slotNext = config.getInt("GUI.Pagination.ItemNext.Slot", 50)
        val slotCreate = config.getInt("GUI.CreateGame.Slot", 49)

        if (clickedSlot == slotPrev) {
            // A slot only acts as a button when it shows an ARROW-type item. The page is never
            // moved below 0, and no upper bound is checked for the next page.
            if (clickedItem.type.name.contains("ARROW") && holder.currentPage > 0) {
                guiManager.open(player, holder.currentPage - 1)
            }
            return
        }

        if (clickedSlot == slotNext) {
            if (clickedItem.type.name.contains("ARROW")) {
                guiManager.open(player, holder.currentPage + 1)
            }
            return
        }

        if (clickedSlot == slotCreate) {
            // The menu is closed so the player can type the amount in chat.
            player.closeInventory()
            chatCreatePrompts.add(player.uniqueId)
            if (plugin.config.contains("Messages.ChatCreatePrompt")) {
                sendConfigMessage(player, "Messages.ChatCreatePrompt")
            } else {
                val prefix = plugin.config.getString("Prefix", "") ?: ""
                player.sendMessage(ColorUtils.translate(player, "$prefix&#e4e4e4¡Escribe en el chat la cantidad que quieres apostar, puedes usar K, M, B y T para abreviar las cantidades!"))
            }
            return
        }

        val meta = clickedItem.itemMeta ?: return
        // Only items tagged with an integer game id count as game entries; any other item is
        // ignored.
        if (!meta.persistentDataContainer.has(guiManager.gameIdKey, PersistentDataType.INTEGER)) return
        val gameId = meta.persistentDataContainer.get(guiManager.gameIdKey, PersistentDataType.INTEGER) ?: return

        // The game is loaded again from the database, so an entry that is still shown but already
        // gone is caught here.
        val game = plugin.dbManager.getGame(gameId)
        if (game == null) {
            sendConfigMessage(player, "Messages.GameNotFound")
            player.closeInventory()
            return
        }

        activeTransactions.add(player.uniqueId)

        if (game.playerUuid == player.uniqueId) {
            // The refund only happens when the delete succeeds, so a game that someone else has
            // just taken is not refunded.
            if (plugin.dbManager.deleteGame(game.id)) {
                plugin.economy?.depositPlayer(player, game.amount)
                sendConfigMessage(player, "Messages.GameCancelled")
            }
            guiManager.open(player, holder.currentPage)
            activeTransactions.remove(player.uniqueId)
            return
        }

        val econ = plugin.economy ?: run {
            player.sendMessage(ColorUtils.translate(player, "&#ff5555Error: El sistema de economía no está disponible."))
            player.closeInventory()
            activeTransactions.remove(player.uniqueId)
            return
        }

        if (!econ.has(player, game.amount)) {
            sendConfigMessage(player, "Messages.NotEnoughMoney")
            player.closeInventory()
            activeTransactions.remove(player.uniqueId)
            return
        }

        // Deleting first acts as the claim. If another player removed the game first, this returns
        // false and no money has been withdrawn yet.
        if (!plugin.dbManager.deleteGame(game.id)) {
            sendConfigMessage(player, "Messages.GameNotFound")
            player.closeInventory()
            activeTransactions.remove(player.uniqueId)
            return
        }
        player.closeInventory()
        econ.withdrawPlayer(player, game.amount)
        val creatorOffline = Bukkit.getOfflinePlayer(game.playerUuid)
        // The creator is passed as an OfflinePlayer because they may not be online. The task
        // starts at once and repeats every 3 ticks.
        CoinflipAnimationTask(plugin, creatorOffline, player, game.amount).runTaskTimer(plugin, 0L, 3L)
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val holder = event.inventory.holder
        if (holder is CoinflipAnimationHolder) {
            // While closing is not allowed, the same inventory is reopened one tick later, after
            // this close has finished.
            if (!holder.canClose) {
                Bukkit.getScheduler().runTaskLater(plugin, Runnable {
                    event.player.openInventory(event.inventory)
                }, 1L)
            }
        }
    }

    @EventHandler
    fun onChat(event: AsyncPlayerChatEvent) {
        val player = event.player
        if (!chatCreatePrompts.contains(player.uniqueId)) return

        // The message is cancelled so the amount is not broadcast. The prompt is removed, so only
        // one chat line is consumed.
        event.isCancelled = true
        chatCreatePrompts.remove(player.uniqueId)

        val amountStr = event.message
        
        if (amountStr.equals("cancelar", ignoreCase = true) || amountStr.equals("cancel", ignoreCase = true)) {
            if (plugin.config.contains("Messages.ChatCreateCancelled")) {
                sendConfigMessage(player, "Messages.ChatCreateCancelled")
            } else {
                val prefix = plugin.config.getString("Prefix", "") ?: ""
                player.sendMessage(ColorUtils.translate(player, "$prefix&#ff5555Creación de juego cancelada."))
            }
            return
        }

        // Ejecutar el comando en el hilo principal de Bukkit para evitar problemas de concurrencia
        Bukkit.getScheduler().runTask(plugin, Runnable {
            // The raw text is passed unchanged, so reading the amount is left to the command.
            player.performCommand("cf create $amountStr")
        })
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        chatCreatePrompts.remove(event.player.uniqueId)
    }

    private fun sendConfigMessage(player: Player, path: String) {
        val config = plugin.config
        val prefix = config.getString("Prefix", "") ?: ""
        // For a list, each line is sent; blank lines are sent without the prefix. A single string
        // that is empty sends nothing. The "&r" after the prefix resets formatting so it does not
        // carry into the message.
        if (config.isList(path)) {
            for (msg in config.getStringList(path)) {
                if (msg.trim().isEmpty()) player.sendMessage("") else player.sendMessage(ColorUtils.translate(player, "$prefix&r$msg"))
            }
        } else {
            val msg = config.getString(path, "") ?: return
            if(msg.isNotEmpty()) player.sendMessage(ColorUtils.translate(player, "$prefix&r$msg"))
        }
    }
}
