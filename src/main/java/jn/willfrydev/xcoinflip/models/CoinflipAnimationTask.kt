/*
 * Plays a coin flip between a game's creator and the player joining it, then settles the bet. Each
 * run advances one step, so the task has to be scheduled to repeat. The first `flips` runs show
 * the two players' heads in turn in one slot of a shared inventory. The next run draws the winner
 * with an even chance and deposits twice the stake. It then messages both players, posts the
 * result through DiscordWebhook, removes the joiner from CoinflipListener.activeTransactions and
 * cancels itself.
 */
package jn.willfrydev.xcoinflip.models

import kotlin.random.Random

import jn.willfrydev.xcoinflip.XCoinFlip
import jn.willfrydev.xcoinflip.gui.CoinflipAnimationHolder
import jn.willfrydev.xcoinflip.listeners.CoinflipListener
import jn.willfrydev.xcoinflip.utils.ColorUtils
import jn.willfrydev.xcoinflip.utils.DiscordWebhook

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.scheduler.BukkitRunnable

class CoinflipAnimationTask(
    private val plugin: XCoinFlip,
    private val creator: OfflinePlayer,
    private val joiner: Player,
    private val amount: Double
) : BukkitRunnable() {

    private val config = plugin.animationConfig
    private val holder = CoinflipAnimationHolder()
    /**
     * Both players are shown this one inventory, so they see the same head at each step; its size
     * and title come from animation.yml, and the title gets the joiner's placeholders.
     */
    private val inventory = Bukkit.createInventory(
        holder,
        config.getInt("Animation.Size", 27),
        ColorUtils.translate(joiner, config.getString("Animation.Title", "&#ffd700Lanzando la moneda...")!!)
    )
    private val slot = config.getInt("Animation.Slot", 13)
    private val flips = config.getInt("Animation.Flips", 10)
    private var flip = 0

    /**
     * The holder is given its inventory after construction, because the inventory is built with
     * the holder.
     */
    init {
        holder.setInventory(inventory)
    }

    override fun run() {
        // On the first run the inventory opens for the joiner and, if online, for the creator; an
        // offline creator has a null player and sees nothing.
        if (flip == 0) {
            joiner.openInventory(inventory)
            creator.player?.openInventory(inventory)
        }

        // Cada vuelta muestra la cabeza de un jugador y luego la del otro
        if (flip < flips) {
            // Even steps show the creator and odd steps the joiner: with Flips 10, steps 0 to 9
            // alternate and the eleventh run settles the game.
            inventory.setItem(slot, head(if (flip % 2 == 0) creator else joiner))
            flip++
            return
        }

        // Mitad y mitad
        val creatorWins = Random.nextBoolean()
        val winner = if (creatorWins) creator else joiner
        val loser = if (creatorWins) joiner else creator
        // The prize is both stakes, so a 10,000 bet pays 20,000, printed with thousands grouping
        // and no decimals as 20,000.
        val prize = amount * 2
        val prizeTxt = "%,.0f".format(prize)
        inventory.setItem(slot, head(winner))

        // canClose is set first, so the two closes below are not blocked the way GameTest shows a
        // player's own close is during the animation.
        holder.canClose = true
        joiner.closeInventory()
        creator.player?.closeInventory()

        // With no economy nothing is paid; no stake is withdrawn here.
        plugin.economy?.depositPlayer(winner, prize)
        sendResult(winner.player, "Messages.CoinflipWin", "&#55ff55¡Ganaste &#ffff55\$%amount% &#55ff55contra &#ffffff%opponent%&#55ff55!", loser, prizeTxt)
        sendResult(loser.player, "Messages.CoinflipLose", "&#ff5555Perdiste contra &#ffffff%opponent%&#ff5555, se llevó &#ffff55\$%amount%&#ff5555.", winner, prizeTxt)
        // A player whose name is unknown is sent as an empty string.
        DiscordWebhook.sendWinMessage(plugin, winner.name ?: "", loser.name ?: "", prizeTxt)

        CoinflipListener.activeTransactions.remove(joiner.uniqueId)
        cancel()
    }

    private fun head(player: OfflinePlayer): ItemStack {
        val item = ItemStack(Material.PLAYER_HEAD)
        val meta = item.itemMeta as SkullMeta
        meta.owner = player.name
        // The display name is translated with the joiner's placeholders even when the head is the
        // creator's.
        meta.displayName(ColorUtils.translate(joiner, "&#ffff55${player.name}"))
        item.itemMeta = meta
        return item
    }

    private fun sendResult(player: Player?, path: String, def: String, opponent: OfflinePlayer, prizeTxt: String) {
        // Offline players get no message; the &r after the prefix resets its formatting before the
        // message, in which %amount% and %opponent% are replaced before colour translation.
        if (player == null) return
        val prefix = plugin.config.getString("Prefix", "") ?: ""
        val msg = plugin.config.getString(path, def)!!.replace("%amount%", prizeTxt).replace("%opponent%", opponent.name ?: "")
        player.sendMessage(ColorUtils.translate(player, "$prefix&r$msg"))
    }
}
