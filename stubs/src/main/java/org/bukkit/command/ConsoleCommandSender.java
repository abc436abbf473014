// Stand-in of Paper's ConsoleCommandSender: the console may do everything.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    public String getName() { return "console"; }
    public boolean hasPermission(String permission) { return true; }
    public boolean isOp() { return true; }
}
