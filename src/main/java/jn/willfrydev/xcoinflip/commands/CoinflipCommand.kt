/*
 * Handles the coinflip command by first checking a configurable use permission and then either
 * opening the GUI (passing 0), printing help, reloading the plugin for admins, or creating a game.
 * Game creation parses the stake, checks the configured minimum and the player's balance,
 * withdraws the stake through the plugin economy, and then asks the database manager to record the
 * game. All replies come from the plugin config, with placeholder substitution and a shared
 * prefix. Tab completion suggests subcommands and sample amounts that parseAmount accepts.
 */
package jn.willfrydev.xcoinflip.commands

import jn.willfrydev.xcoinflip.XCoinFlip
import jn.willfrydev.xcoinflip.gui.CoinflipGUI
import jn.willfrydev.xcoinflip.utils.ColorUtils
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

class CoinflipCommand(private val plugin: XCoinFlip, private val guiManager: CoinflipGUI) : CommandExecutor, TabCompleter {

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        val config = plugin.config
        // A value of "default" or "none" turns the permission check off entirely (see the next
        // condition).
        val usePerm = config.getString("Permissions.UseCommand", "default")!!
        val adminPerm = config.getString("Permissions.AdminCommand", "xcoinflip.admin")!!

        if (usePerm != "default" && usePerm != "none" && !sender.hasPermission(usePerm)) {
            sendConfigMessage(sender, "Messages.NoPermission")
            return true
        }

        if (args.isEmpty()) {
            if (sender is Player) guiManager.open(sender, 0) else sender.sendMessage("Solo jugadores pueden abrir el menú.")
            return true
        }

        // This match ignores case, just like the lowercase subcommand matching below.
        if (args[0].equals("help", true)) {
            sendHelpMessage(sender, adminPerm)
            return true
        }

        when (args[0].lowercase()) {
            "menu" -> {
                if (sender is Player) guiManager.open(sender, 0) else sender.sendMessage("Solo jugadores pueden abrir el menú.")
                return true
            }

            "reload" -> {
                if (adminPerm != "default" && adminPerm != "none" && !sender.hasPermission(adminPerm)) {
                    sendConfigMessage(sender, "Messages.NoPermission"); return true
                }
                plugin.reloadPlugin()
                sendConfigMessage(sender, "Messages.Reload")
                return true
            }

            "create" -> {
                // Console and other non-player senders get no reply, because the economy calls
                // below need a Player.
                if (sender !is Player) return true
                if (args.size < 2) {
                    sendConfigMessage(sender, "Messages.UseCreateCommand")
                    return true
                }
                val amount = parseAmount(args[1])
                // Text that cannot be parsed comes back as null, and zero or negative results are
                // rejected too, so "-5k" gives InvalidAmount.
                if (amount == null || amount <= 0) {
                    sendConfigMessage(sender, "Messages.InvalidAmount")
                    return true
                }
                // With the default minimum of 1000, an input of "500" fails and the message shows
                // "1,000", formatted with grouping separators and no decimals.
                val minAmount = config.getDouble("Settings.MinAmount", 1000.0)
                if (amount < minAmount) {
                    sendConfigMessage(sender, "Messages.MinAmount", mapOf("%amount%" to String.format("%,.0f", minAmount)))
                    return true
                }

                val econ = plugin.economy
                if (econ == null) {
                    sender.sendMessage(ColorUtils.translate(sender, "&#ff5555Error: El sistema de economía no está disponible."))
                    return true
                }
                if (!econ.has(sender, amount)) {
                    sendConfigMessage(sender, "Messages.NotEnoughMoney")
                    return true
                }

                // The stake is taken before the database insert, so if createGame returns false
                // the same amount is deposited back to keep the balance unchanged.
                econ.withdrawPlayer(sender, amount)
                if (!plugin.dbManager.createGame(sender.uniqueId, sender.name, amount)) {
                    econ.depositPlayer(sender, amount)
                    sender.sendMessage(ColorUtils.translate(sender, "&#ff5555Error: No se pudo crear el juego."))
                    return true
                }

                sendConfigMessage(sender, "Messages.GameCreated", mapOf("%amount%" to String.format("%,.0f", amount)))

                // The announcement goes to every online player, including the creator, and is
                // colored separately for each recipient.
                if (config.getBoolean("Messages.ActionBar.Enabled", true)) {
                    val rawMsg = config.getString("Messages.ActionBar.CreatedGlobal", "")!!
                        .replace("%player%", sender.name)
                        .replace("%amount%", String.format("%,.0f", amount))

                    // Reset formatting before each hex color code
                    val cleanMsg = rawMsg.replace("&#", "&r&#")
                    for (p in Bukkit.getOnlinePlayers()) {
                        p.sendActionBar(ColorUtils.translate(p, cleanMsg))
                    }
                }
                return true
            }
        }

        // Any unknown subcommand falls through to the help text.
        sendHelpMessage(sender, adminPerm)
        return true
    }

    private fun sendConfigMessage(sender: CommandSender, path: String, placeholders: Map<String, String> = emptyMap()) {
        val config = plugin.config
        val prefix = config.getString("Prefix", "") ?: ""

        // For a list path, each line is sent separately, and blank lines are sent as empty
        // messages without the prefix. For a single-string path, nothing is sent when the value is
        // missing or empty.
        if (config.isList(path)) {
            for (line in config.getStringList(path)) {
                var msg = line
                // Placeholders are replaced in map iteration order, so a value containing another
                // key could be replaced again.
                placeholders.forEach { (k, v) -> msg = msg.replace(k, v) }

                if (msg.trim().isEmpty()) {
                    sender.sendMessage("")
                } else {
                    sender.sendMessage(ColorUtils.translate(sender as? Player, "$prefix&r$msg"))
                }
            }
        } else {
            var msg = config.getString(path, "") ?: return
            if (msg.isEmpty()) return
            placeholders.forEach { (k, v) -> msg = msg.replace(k, v) }
            sender.sendMessage(ColorUtils.translate(sender as? Player, "$prefix&r$msg"))
        }
    }

    private fun sendHelpMessage(sender: CommandSender, adminPerm: String) {
        // Operators always see the admin help, even if they lack the admin permission node.
        val pathToUse = if (sender.hasPermission(adminPerm) || sender.isOp) "Messages.HelpAdmin" else "Messages.HelpPlayer"

        val lines = plugin.config.getStringList(pathToUse)
        for (line in lines) {
            sender.sendMessage(ColorUtils.translate(sender as? Player, line))
        }
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        if (args.size == 1) {
            val adminPerm = plugin.config.getString("Permissions.AdminCommand", "xcoinflip.admin")
            val options = mutableListOf("help", "menu", "create")
            // "reload" is suggested only to senders who hold the admin permission or are op.
            if (sender.hasPermission(adminPerm!!) || sender.isOp) options.add("reload")
            // The prefix match ignores case, so an empty first argument lists every option.
            return options.filter { it.startsWith(args[0], true) }
        }

        if (args.size == 2 && args[0].equals("create", true)) {
            // Each suggestion parses successfully, for example "1,000" becomes 1000.0 and "10k"
            // becomes 10000.0.
            val amounts = listOf("1k", "10k", "50k", "100k", "1m", "10m", "1,000", "5000", "10000")
            return amounts.filter { it.startsWith(args[1], true) }
        }

        return emptyList()
    }

    // Parses amounts like "1,000", "10k", "2.5m"; returns null when not a number
    private fun parseAmount(input: String): Double? {
        // Commas are removed before parsing, so "1,000" becomes "1000". Lowercasing lets "10K"
        // match the suffix checks.
        var str = input.replace(",", "").lowercase()
        var multiplier = 1.0

        // Only one suffix is stripped, so "1km" leaves "1k", which then fails to parse and returns
        // null.
        when {
            str.endsWith("k") -> { multiplier = 1_000.0; str = str.dropLast(1) }
            str.endsWith("m") -> { multiplier = 1_000_000.0; str = str.dropLast(1) }
            str.endsWith("b") -> { multiplier = 1_000_000_000.0; str = str.dropLast(1) }
            str.endsWith("t") -> { multiplier = 1_000_000_000_000.0; str = str.dropLast(1) }
        }

        return try {
            // For example, "2.5m" gives 2.5 × 1,000,000 = 2,500,000.0. A bare "k" leaves an empty
            // string, which throws and returns null.
            str.toDouble() * multiplier
        } catch (e: NumberFormatException) {
            null
        }
    }
}
