// Stand-in of Vault's Economy, with the economy plug-in's part: balances in memory.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    /**
     * Both methods return a boolean, where Vault's Economy returns an EconomyResponse.
     */
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) return false;
        balances.merge(player.getUniqueId(), -amount, Double::sum);
        return true;
    }

    public boolean depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return false;
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return true;
    }
}
