// Stand-in of Paper's Player: prints what it receives and holds the menu it has open.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends OfflinePlayer implements CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private InventoryView view;

    public Player(UUID id, String name) { super(id, name); }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    @Override
    public void sendActionBar(Component message) { Bukkit.getServer().print("[" + getName() + "|actionbar] " + Server.plain(message)); }

    public InventoryView getOpenInventory() { return view; }

    public void openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(inventory);
    }

    public void closeInventory() {
        if (view == null) return;
        Inventory top = view.getTopInventory();
        // Handlers then see no open menu; in Paper the closing view is still open.
        view = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, top));
    }

    public boolean performCommand(String command) { return Bukkit.getServer().dispatch(this, command); }
}
