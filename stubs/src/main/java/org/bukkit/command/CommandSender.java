// Stand-in of Paper's CommandSender: each message it receives is printed as "[name] text".
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String permission);
    boolean isOp();

    default void sendMessage(String message) { sendMessage(Component.text(message)); }

    @Override
    default void sendMessage(Component message) { Bukkit.getServer().print("[" + getName() + "] " + Server.plain(message)); }
}
