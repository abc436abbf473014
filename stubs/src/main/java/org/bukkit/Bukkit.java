// Stand-in of Paper's Bukkit: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return new Inventory(holder, size, title); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    /**
     * Fixed values here, where Bukkit reports the running server's name, version and online mode.
     */
    public static String getName() { return "xCoinFlip stand-in"; }
    public static String getVersion() { return "1.0"; }
    public static boolean getOnlineMode() { return false; }
}
