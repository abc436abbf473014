// Stand-in of PlaceholderAPI: fills %player_name%.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    public static String setPlaceholders(OfflinePlayer player, String text) {
        // Only %player_name% is filled, unlike PlaceholderAPI, which fills every registered
        // placeholder.
        return player == null ? text : text.replace("%player_name%", player.getName());
    }
}
