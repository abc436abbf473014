// Stand-in of Paper's OfflinePlayer: a player the server has seen, online or not.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public class OfflinePlayer {
    private final UUID id;
    private final String name;
    boolean online;

    public OfflinePlayer(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public Player getPlayer() { return online && this instanceof Player p ? p : null; }
}
